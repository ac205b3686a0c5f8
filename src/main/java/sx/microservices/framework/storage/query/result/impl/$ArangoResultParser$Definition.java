package sx.microservices.framework.storage.query.result.impl;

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
 * $ArangoResultParser$Definition - Compiled BeanFactory definition for sx.microservices.framework.storage.query.result.impl.ArangoResultParser
 */
@Generated
class $ArangoResultParser$Definition extends AbstractInitializableBeanDefinition<ArangoResultParser> implements BeanFactory<ArangoResultParser> {
  private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR = new AbstractInitializableBeanDefinition.MethodReference(ArangoResultParser.class, "<init>", null, null, false);

  @Override
  public ArangoResultParser build(BeanResolutionContext resolutionContext, BeanContext context,
      BeanDefinition<ArangoResultParser> definition) {
    return (ArangoResultParser)injectBean(resolutionContext, context, new ArangoResultParser());
  }

  @Override
  protected Object injectBean(BeanResolutionContext resolutionContext, BeanContext context, Object bean) {
    return super.injectBean(resolutionContext, context, bean);
  }

  public $ArangoResultParser$Definition() {
    this(ArangoResultParser.class, $CONSTRUCTOR);
  }

  /**
   * @param beanType The bean type
   * @param constructor The constructor reference
   */
  protected $ArangoResultParser$Definition(Class beanType,
      AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
    super(beanType, constructor, $ArangoResultParser$Definition$Reference.$ANNOTATION_METADATA, null, null, null, null, null, Optional.of("javax.inject.Singleton"), false, false, false, true, false, false, false, false);
  }
}
