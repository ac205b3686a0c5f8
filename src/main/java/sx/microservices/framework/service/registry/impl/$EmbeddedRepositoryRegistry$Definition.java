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
class $EmbeddedRepositoryRegistry$Definition extends AbstractInitializableBeanDefinition<EmbeddedRepositoryRegistry> implements BeanFactory<EmbeddedRepositoryRegistry> {
  private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR = new AbstractInitializableBeanDefinition.MethodReference(EmbeddedRepositoryRegistry.class, "<init>", null, null, false);

  @Override
  public EmbeddedRepositoryRegistry build(BeanResolutionContext context, BeanContext beanContext, BeanDefinition<EmbeddedRepositoryRegistry> definition) {
    final EmbeddedRepositoryRegistry $instance = new EmbeddedRepositoryRegistry();
    return (EmbeddedRepositoryRegistry) injectBean(context,beanContext,$instance);
  }

  @Override
  protected Object injectBean(BeanResolutionContext context, BeanContext beanContext, Object bean) {
    EmbeddedRepositoryRegistry $bean = (EmbeddedRepositoryRegistry) bean;
    return super.injectBean(context,beanContext,$bean);
  }

  public $EmbeddedRepositoryRegistry$Definition() {
    this(EmbeddedRepositoryRegistry.class,$CONSTRUCTOR);
  }

  protected $EmbeddedRepositoryRegistry$Definition(Class beanType, AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
    super(beanType,constructor,$EmbeddedRepositoryRegistry$Definition$Reference.$ANNOTATION_METADATA,null,null,null,null,null,Optional.of("javax.inject.Singleton"),false,false,false,true,false,false,false,false);
  }
}
