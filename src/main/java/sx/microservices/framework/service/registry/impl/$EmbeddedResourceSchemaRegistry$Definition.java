package sx.microservices.framework.service.registry.impl;

import io.micronaut.context.AbstractInitializableBeanDefinition;
import io.micronaut.context.AbstractInitializableBeanDefinition.MethodOrFieldReference;
import io.micronaut.context.AbstractInitializableBeanDefinition.MethodReference;
import io.micronaut.context.BeanContext;
import io.micronaut.context.BeanResolutionContext;
import io.micronaut.core.annotation.AnnotationUtil;
import io.micronaut.core.annotation.Generated;
import io.micronaut.core.type.Argument;
import io.micronaut.core.type.TypeVariableResolver;
import io.micronaut.inject.BeanDefinition;
import io.micronaut.inject.BeanFactory;
import io.micronaut.inject.annotation.DefaultAnnotationMetadata;

import java.util.Collections;
import java.util.Map;
import java.util.List;
import java.util.Optional;

import sx.microservices.framework.service.configurator.SchemaConfigurator;
import sx.microservices.framework.service.schema.SchemaManager;

@Generated
class $EmbeddedResourceSchemaRegistry$Definition extends AbstractInitializableBeanDefinition<EmbeddedResourceSchemaRegistry> implements BeanFactory<EmbeddedResourceSchemaRegistry> {
  private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR = new AbstractInitializableBeanDefinition.MethodReference(EmbeddedResourceSchemaRegistry.class, "<init>", new Argument[]{Argument.of(SchemaManager.class, "schemaManager"),
      Argument.of(List.class, "configurators", null, new Argument[]{Argument.ofTypeVariable(SchemaConfigurator.class, "E")})},
      new DefaultAnnotationMetadata((Map) AnnotationUtil.mapOf("javax.inject.Inject",Collections.EMPTY_MAP),Collections.EMPTY_MAP,Collections.EMPTY_MAP,(Map) AnnotationUtil.mapOf("javax.inject.Inject",Collections.EMPTY_MAP),Collections.EMPTY_MAP,false,true), 
      false);

  @Override
  public EmbeddedResourceSchemaRegistry build(BeanResolutionContext context, BeanContext beanContext, BeanDefinition<EmbeddedResourceSchemaRegistry> definition) {
    final EmbeddedResourceSchemaRegistry $instance = new EmbeddedResourceSchemaRegistry((SchemaManager) super.getBeanForConstructorArgument(context, beanContext, 0, null),
        (List) super.getBeansOfTypeForConstructorArgument(context, beanContext, 1, ((TypeVariableResolver) ((AbstractInitializableBeanDefinition.MethodReference)$CONSTRUCTOR).arguments[1]).getTypeParameters()[0], null));
    return (EmbeddedResourceSchemaRegistry) injectBean(context,beanContext,$instance);
  }

  @Override
  protected Object injectBean(BeanResolutionContext context, BeanContext beanContext, Object bean) {
    EmbeddedResourceSchemaRegistry $bean = (EmbeddedResourceSchemaRegistry) bean;
    return super.injectBean(context,beanContext,$bean);
  }

  public $EmbeddedResourceSchemaRegistry$Definition() {
    this(EmbeddedResourceSchemaRegistry.class,$CONSTRUCTOR);
  }

  protected $EmbeddedResourceSchemaRegistry$Definition(Class beanType, AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
    super(beanType,constructor,$EmbeddedResourceSchemaRegistry$Definition$Reference.$ANNOTATION_METADATA,null,null,null,null,null,Optional.of("javax.inject.Singleton"),false,false,false,true,false,false,false,false);
  }
}
