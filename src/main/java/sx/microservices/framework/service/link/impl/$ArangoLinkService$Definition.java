package sx.microservices.framework.service.link.impl;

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

import sx.microservices.framework.service.graph.SourceTraversal;
import sx.microservices.framework.service.schema.SchemaManager;
import sx.microservices.framework.storage.expand.Expander;

/**
 * Bean definition for builtin bean {@link sx.microservices.framework.service.link.impl.ArangoLinkService}
 * <p>
 * This class is generated at compile time and should not be edited directly.
 */
@Generated
class $ArangoLinkService$Definition extends AbstractInitializableBeanDefinition<ArangoLinkService> implements BeanFactory<ArangoLinkService> {
  private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR = new AbstractInitializableBeanDefinition.MethodReference(
    ArangoLinkService.class,
    "<init>",
    new Argument[] { Argument.of(SourceTraversal.class,"sourceTraversal"), Argument.of(Expander.class,"expander"), Argument.of(SchemaManager.class,"schemaManager") },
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


  public $ArangoLinkService$Definition() {
    this(ArangoLinkService.class, $CONSTRUCTOR);
  }

  /**
   * @param beanType  The bean type
   * @param constructor The constructor
   */
  protected $ArangoLinkService$Definition(Class beanType,
      AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
    super(beanType, constructor, $ArangoLinkService$Definition$Reference.$ANNOTATION_METADATA, null, null, null, null, null, Optional.of("javax.inject.Singleton"), false, false, false, true, false,false, false, false);
  }

  @Override
  public ArangoLinkService build(BeanResolutionContext beanResolutionContext, BeanContext beanContext,
      BeanDefinition<ArangoLinkService> beanDefinition) {
    return (ArangoLinkService) injectBean(beanResolutionContext, beanContext, new ArangoLinkService((SourceTraversal) getBeanForConstructorArgument(beanResolutionContext, beanContext, 0, null), (Expander) getBeanForConstructorArgument(beanResolutionContext, beanContext, 1, null), (SchemaManager) getBeanForConstructorArgument(beanResolutionContext, beanContext, 2, null)));
  }

  @Override
  protected Object injectBean(BeanResolutionContext resolution, BeanContext context, Object bean) {
    return super.injectBean(resolution,context,bean);
  }
}
