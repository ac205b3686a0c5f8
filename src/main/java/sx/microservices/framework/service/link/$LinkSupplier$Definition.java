package sx.microservices.framework.service.link;

import io.micronaut.context.AbstractInitializableBeanDefinition;
import io.micronaut.context.AbstractInitializableBeanDefinition.MethodOrFieldReference;
import io.micronaut.context.AbstractInitializableBeanDefinition.MethodReference;
import io.micronaut.context.BeanContext;
import io.micronaut.context.BeanResolutionContext;
import io.micronaut.core.annotation.AnnotationUtil;
import io.micronaut.core.annotation.Generated;
import io.micronaut.core.type.Argument;
import io.micronaut.inject.BeanDefinition;
import io.micronaut.inject.BeanFactory;
import io.micronaut.inject.annotation.DefaultAnnotationMetadata;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;

import sx.microservices.framework.service.configurator.impl.LinkConfigurator;

/**
 * Bean definition for builtin bean {@link sx.microservices.framework.service.link.LinkSupplier}
 * <p>
 * This class is generated at compile time and should not be edited directly.
 */
@Generated
class $LinkSupplier$Definition extends AbstractInitializableBeanDefinition<LinkSupplier> implements BeanFactory<LinkSupplier> {
  private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR = new AbstractInitializableBeanDefinition.MethodReference(
    LinkSupplier.class,
    "<init>",
    new Argument[] { Argument.of(LinkConfigurator.class,"configurator") },
    new DefaultAnnotationMetadata(
        (Map) AnnotationUtil.mapOf("javax.inject.Inject", Collections.EMPTY_MAP),
        Collections.EMPTY_MAP,
        Collections.EMPTY_MAP,
        (Map) AnnotationUtil.mapOf("javax.inject.Inject", Collections.EMPTY_MAP),
        Collections.EMPTY_MAP,
        false,
        true
    ),
    false
  );


  public $LinkSupplier$Definition() {
    this(LinkSupplier.class, $CONSTRUCTOR);
  }

  /**
   * @param beanType  The bean type
   * @param constructor The constructor
   */
  protected $LinkSupplier$Definition(Class beanType,
      AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
    super(beanType, constructor, $LinkSupplier$Definition$Reference.$ANNOTATION_METADATA, null, null, null, null, null, Optional.of("javax.inject.Singleton"), false, false, false, true, false,false, false, false);
  }

  @Override
  public LinkSupplier build(BeanResolutionContext beanResolutionContext, BeanContext beanContext,
      BeanDefinition<LinkSupplier> beanDefinition) {
    return (LinkSupplier) injectBean(beanResolutionContext, beanContext, new LinkSupplier((LinkConfigurator) getBeanForConstructorArgument(beanResolutionContext, beanContext, 0, null)));
  }

  @Override
  protected Object injectBean(BeanResolutionContext resolution, BeanContext context, Object bean) {
    return super.injectBean(resolution,context,bean);
  }
}
