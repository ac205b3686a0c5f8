package sx.microservices.framework.service.schema.extension;

import io.micronaut.context.AbstractInitializableBeanDefinition;
import io.micronaut.context.AbstractInitializableBeanDefinition.MethodOrFieldReference;
import io.micronaut.context.AbstractInitializableBeanDefinition.MethodReference;
import io.micronaut.context.BeanContext;
import io.micronaut.context.BeanResolutionContext;
import io.micronaut.core.annotation.AnnotationMetadata;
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

import org.apache.avro.Conversion;
import org.apache.avro.LogicalType;

/**
 * Bean definition for {@link SchemaExtensionRegistry}.
 */
@Generated
class $SchemaExtensionRegistry$Definition extends AbstractInitializableBeanDefinition<SchemaExtensionRegistry> implements BeanFactory<SchemaExtensionRegistry> {
   private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR = new AbstractInitializableBeanDefinition.MethodReference(
    SchemaExtensionRegistry.class, 
  "<init>", 
  new Argument[]{
    Argument.of(List.class,"customLogicalTypes",(AnnotationMetadata) null, Argument.ofTypeVariable(LogicalType.class, "E")),
      Argument.of(List.class,"conversions",(AnnotationMetadata) null, Argument.ofTypeVariable(Conversion.class, "E", null, Argument.ofTypeVariable(Object.class, "T")))
  },new DefaultAnnotationMetadata(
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

        @SuppressWarnings("unchecked")
    @Override
     public SchemaExtensionRegistry build(BeanResolutionContext resolutionContext, BeanContext context, BeanDefinition<SchemaExtensionRegistry> definition) {
     SchemaExtensionRegistry $instance = (SchemaExtensionRegistry) new SchemaExtensionRegistry((List) super.getBeansOfTypeForConstructorArgument(resolutionContext, context, 0, ((TypeVariableResolver) ((AbstractInitializableBeanDefinition.MethodReference) $CONSTRUCTOR).arguments[0]).getTypeParameters()[0], null),
            (List) super.getBeansOfTypeForConstructorArgument(resolutionContext, context, 1, ((TypeVariableResolver) ((AbstractInitializableBeanDefinition.MethodReference) $CONSTRUCTOR).arguments[1]).getTypeParameters()[0], null));
     return (SchemaExtensionRegistry) injectBean(resolutionContext, context,$instance);
    }
  
   @Override
   @SuppressWarnings({"unchecked", "SuspiciousMethodCalls"})
  protected Object injectBean(BeanResolutionContext resolutionContext, BeanContext context, Object bean) {
    final SchemaExtensionRegistry $instance = (SchemaExtensionRegistry) bean;
    return super.injectBean(resolutionContext, context,$instance);
  }
  

  /**
   * Default constructor carrying annotation metadata for compile-time beans.
   */
   public $SchemaExtensionRegistry$Definition() {
    this(SchemaExtensionRegistry.class, $CONSTRUCTOR);
  }

  /**
   * Constructor carrying annotation metadata and reference to constructor injection point.
   *
   * @param type                The target type
   * @param constructor         The constructor
   */
  protected $SchemaExtensionRegistry$Definition(Class type, AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
    super(type, constructor, $SchemaExtensionRegistry$Definition$Reference.$ANNOTATION_METADATA, null, null, null, null, null, Optional.of("javax.inject.Singleton"), false, false, false, true, false, false, false, false);
  }
  
}
