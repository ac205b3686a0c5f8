package sx.microservices.framework.storage.query.limit.impl;

import io.micronaut.context.AbstractInitializableBeanDefinition;
import io.micronaut.context.AbstractInitializableBeanDefinition.MethodOrFieldReference;
import io.micronaut.context.AbstractInitializableBeanDefinition.MethodReference;
import io.micronaut.context.BeanContext;
import io.micronaut.context.BeanResolutionContext;
import io.micronaut.core.annotation.Generated;
import io.micronaut.inject.BeanDefinition;
import io.micronaut.inject.BeanFactory;

import java.util.Optional;

/**
 * $ArangoLimitParser$Definition - Compiled BeanFactory definition for sx.microservices.framework.storage.query.limit.impl.ArangoLimitParser
 */
@Generated
class $ArangoLimitParser$Definition extends AbstractInitializableBeanDefinition<ArangoLimitParser> implements BeanFactory<ArangoLimitParser> {
  private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR = new AbstractInitializableBeanDefinition.MethodReference(ArangoLimitParser.class, "<init>", null, null, false);

  @Override
  public ArangoLimitParser build(BeanResolutionContext resolutionContext, BeanContext context,
      BeanDefinition<ArangoLimitParser> definition) {
    return (ArangoLimitParser)injectBean(resolutionContext, context, new ArangoLimitParser());
  }

  @Override
  protected Object injectBean(BeanResolutionContext resolutionContext, BeanContext context, Object bean) {
    return super.injectBean(resolutionContext, context, bean);
  }

  public $ArangoLimitParser$Definition() {
    this(ArangoLimitParser.class, $CONSTRUCTOR);
  }

  /**
   * @param beanType The bean type
   * @param constructor The constructor reference
   */
  protected $ArangoLimitParser$Definition(Class beanType,
      AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
    super(beanType, constructor, $ArangoLimitParser$Definition$Reference.$ANNOTATION_METADATA, null, null, null, null, null, Optional.of("javax.inject.Singleton"), false, false, false, true, false, false, false, false);
  }
}
