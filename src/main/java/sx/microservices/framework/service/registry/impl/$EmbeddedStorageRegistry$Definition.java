package sx.microservices.framework.service.registry.impl;

import io.micronaut.context.AbstractInitializableBeanDefinition;
import io.micronaut.context.AbstractInitializableBeanDefinition.MethodOrFieldReference;
import io.micronaut.context.AbstractInitializableBeanDefinition.MethodReference;
import io.micronaut.context.BeanContext;
import io.micronaut.context.BeanResolutionContext;
import io.micronaut.core.annotation.Generated;
import io.micronaut.inject.BeanDefinition;
import io.micronaut.inject.BeanFactory;

import java.util.Optional;

@Generated
class $EmbeddedStorageRegistry$Definition extends AbstractInitializableBeanDefinition<EmbeddedStorageRegistry> implements BeanFactory<EmbeddedStorageRegistry> {
  private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR = new AbstractInitializableBeanDefinition.MethodReference(EmbeddedStorageRegistry.class, "<init>", null, null, false);

  @Override
  public EmbeddedStorageRegistry build(BeanResolutionContext context, BeanContext beanContext, BeanDefinition<EmbeddedStorageRegistry> definition) {
    final EmbeddedStorageRegistry $instance = new EmbeddedStorageRegistry();
    return (EmbeddedStorageRegistry) injectBean(context,beanContext,$instance);
  }

  @Override
  protected Object injectBean(BeanResolutionContext context, BeanContext beanContext, Object bean) {
    EmbeddedStorageRegistry $bean = (EmbeddedStorageRegistry) bean;
    return super.injectBean(context,beanContext,$bean);
  }

  public $EmbeddedStorageRegistry$Definition() {
    this(EmbeddedStorageRegistry.class,$CONSTRUCTOR);
  }

  protected $EmbeddedStorageRegistry$Definition(Class beanType, AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
    super(beanType,constructor,$EmbeddedStorageRegistry$Definition$Reference.$ANNOTATION_METADATA,null,null,null,null,null,Optional.of("javax.inject.Singleton"),false,false,false,true,false,false,false,false);
  }
}
