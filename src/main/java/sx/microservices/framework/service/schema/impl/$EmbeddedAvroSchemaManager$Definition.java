package sx.microservices.framework.service.schema.impl;

import com.fasterxml.jackson.databind.ObjectMapper;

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
import java.util.List;
import java.util.Map;
import java.util.Optional;

import sx.microservices.framework.service.schema.SchemaMutator;
import sx.microservices.framework.service.schema.extension.SchemaExtensionRegistry;

/**
* Bean Factory class used to define and configure the {@link sx.microservices.framework.service.schema.impl.EmbeddedAvroSchemaManager} bean and carry out any dependency injection.
*
* @see sx.microservices.framework.service.schema.impl.EmbeddedAvroSchemaManager
* @Generated
*/
@Generated
class $EmbeddedAvroSchemaManager$Definition extends AbstractInitializableBeanDefinition<EmbeddedAvroSchemaManager> implements BeanFactory<EmbeddedAvroSchemaManager> {
  private static final io.micronaut.context.AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR = new io.micronaut.context.AbstractInitializableBeanDefinition.MethodReference(EmbeddedAvroSchemaManager.class,"<init>",new Argument[]{Argument.of(List.class,"mutators",null, new Argument[] {Argument.ofTypeVariable(SchemaMutator.class,"E")}),Argument.of(ObjectMapper.class,"mapper"),Argument.of(SchemaExtensionRegistry.class,"schemaExtensionRegistry")},new io.micronaut.inject.annotation.DefaultAnnotationMetadata(
  (Map) AnnotationUtil.mapOf("javax.inject.Inject", Collections.EMPTY_MAP),
  Collections.EMPTY_MAP,
  Collections.EMPTY_MAP,
  (Map) AnnotationUtil.mapOf("javax.inject.Inject", Collections.EMPTY_MAP),
  Collections.EMPTY_MAP,
  false,
  true
),false);

  @Override
  @SuppressWarnings({"unchecked"})
  public EmbeddedAvroSchemaManager build(BeanResolutionContext resolutionContext, BeanContext context,
      BeanDefinition<EmbeddedAvroSchemaManager> beanDefinition) {
    EmbeddedAvroSchemaManager $instance = (EmbeddedAvroSchemaManager) injectBean(resolutionContext,context,new EmbeddedAvroSchemaManager((List)super.getBeansOfTypeForConstructorArgument(resolutionContext,context,0,((TypeVariableResolver) ((AbstractInitializableBeanDefinition.MethodReference) $CONSTRUCTOR).arguments[0]).getTypeParameters()[0],null),(ObjectMapper)super.getBeanForConstructorArgument(resolutionContext,context,1,null),(SchemaExtensionRegistry)super.getBeanForConstructorArgument(resolutionContext,context,2,null)));
    return $instance;
  }

  @Override
  protected Object injectBean(BeanResolutionContext resolutionContext, BeanContext context, Object bean) {
    return super.injectBean(resolutionContext,context,bean);
  }

  public $EmbeddedAvroSchemaManager$Definition() {
    this(EmbeddedAvroSchemaManager.class,$CONSTRUCTOR);
  }

  protected $EmbeddedAvroSchemaManager$Definition(Class<EmbeddedAvroSchemaManager> type,
      io.micronaut.context.AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
    super(type,constructor,$EmbeddedAvroSchemaManager$Definition$Reference.$ANNOTATION_METADATA,null,null,null,null,null,Optional.of("javax.inject.Singleton"),false,false,false,true,false,false,false,false);
  }
}
