package sx.microservices.framework.service.schema.impl;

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

import java.util.Map;
import java.util.Optional;

import sx.microservices.framework.service.schema.SchemaMutator;

/**
* Bean Factory class used to define and configure the {@link sx.microservices.framework.service.schema.impl.SystemFieldSchemaMutator} bean and carry out any dependency injection.
*
* @see sx.microservices.framework.service.schema.impl.SystemFieldSchemaMutator
* @Generated
*/
@Generated
class $SystemFieldSchemaMutator$Definition extends AbstractInitializableBeanDefinition<SystemFieldSchemaMutator> implements BeanFactory<SystemFieldSchemaMutator> {
  private static final Map $TYPE_ARGUMENTS=AnnotationUtil.mapOf("java.lang.Comparable", new Argument[] {Argument.of(SchemaMutator.class,"T")});

  private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR = new AbstractInitializableBeanDefinition.MethodReference(SystemFieldSchemaMutator.class,"<init>",null,null,false);

  @Override
  @SuppressWarnings({"unchecked"})
  public SystemFieldSchemaMutator build(BeanResolutionContext resolutionContext, BeanContext context,
      BeanDefinition<SystemFieldSchemaMutator> beanDefinition) {
    SystemFieldSchemaMutator $instance = (SystemFieldSchemaMutator) injectBean(resolutionContext,context,new SystemFieldSchemaMutator());
    return $instance;
  }

  @Override
  protected Object injectBean(BeanResolutionContext resolutionContext, BeanContext context, Object bean) {
    return super.injectBean(resolutionContext,context,bean);
  }

  public $SystemFieldSchemaMutator$Definition() {
    this(SystemFieldSchemaMutator.class,$CONSTRUCTOR);
  }

  protected $SystemFieldSchemaMutator$Definition(Class<SystemFieldSchemaMutator> type,
      io.micronaut.context.AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
    super(type,constructor,$SystemFieldSchemaMutator$Definition$Reference.$ANNOTATION_METADATA,null,null,null,null,$TYPE_ARGUMENTS,Optional.of("javax.inject.Singleton"),false,false,false,true,false,false,false,false);
  }
}
