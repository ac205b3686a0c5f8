package sx.microservices.framework.config.validation;

import io.micronaut.context.AbstractInitializableBeanDefinition;
import io.micronaut.context.AbstractInitializableBeanDefinition.MethodOrFieldReference;
import io.micronaut.context.AbstractInitializableBeanDefinition.MethodReference;
import io.micronaut.context.BeanContext;
import io.micronaut.context.BeanResolutionContext;
import io.micronaut.core.annotation.AnnotationUtil;
import io.micronaut.core.annotation.AnnotationValue;
import io.micronaut.core.annotation.Generated;
import io.micronaut.core.type.Argument;
import io.micronaut.inject.BeanDefinition;
import io.micronaut.inject.BeanFactory;
import io.micronaut.inject.annotation.AnnotationMetadataSupport;
import io.micronaut.inject.annotation.DefaultAnnotationMetadata;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

@Generated
class $RegistryValidationAvroConfig$Definition extends AbstractInitializableBeanDefinition<RegistryValidationAvroConfig> implements BeanFactory<RegistryValidationAvroConfig> {
   private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR = new AbstractInitializableBeanDefinition.MethodReference(RegistryValidationAvroConfig.class, "<init>", null, null, false);
   private static final Map PROPERTY_DEFAULTS = AnnotationMetadataSupport.getDefaultValues("io.micronaut.context.annotation.Property");
   private static final AbstractInitializableBeanDefinition.MethodReference[] $INJECTION_METHODS = new AbstractInitializableBeanDefinition.MethodReference[]{new AbstractInitializableBeanDefinition.MethodReference(RegistryValidationAvroConfig.class, "setEnabled", new Argument[]{Argument.of(Boolean.TYPE, "enabled")}, new DefaultAnnotationMetadata((Map)AnnotationUtil.mapOf("io.micronaut.context.annotation.PropertySource", AnnotationUtil.mapOf("value", new AnnotationValue[]{new AnnotationValue("io.micronaut.context.annotation.Property", (Map)AnnotationUtil.mapOf("name", "registry.validation.avro.enabled"), PROPERTY_DEFAULTS)})), Collections.EMPTY_MAP, Collections.EMPTY_MAP, (Map)AnnotationUtil.mapOf("io.micronaut.context.annotation.PropertySource", AnnotationUtil.mapOf("value", new AnnotationValue[]{new AnnotationValue("io.micronaut.context.annotation.Property", (Map)AnnotationUtil.mapOf("name", "registry.validation.avro.enabled"), PROPERTY_DEFAULTS)})), Collections.EMPTY_MAP, false, true), false), new AbstractInitializableBeanDefinition.MethodReference(RegistryValidationAvroConfig.class, "setSchemaStrictByDefault", new Argument[]{Argument.of(Boolean.TYPE, "schemaStrictByDefault")}, new DefaultAnnotationMetadata((Map)AnnotationUtil.mapOf("io.micronaut.context.annotation.PropertySource", AnnotationUtil.mapOf("value", new AnnotationValue[]{new AnnotationValue("io.micronaut.context.annotation.Property", (Map)AnnotationUtil.mapOf("name", "registry.validation.avro.schema-strict-by-default"), PROPERTY_DEFAULTS)})), Collections.EMPTY_MAP, Collections.EMPTY_MAP, (Map)AnnotationUtil.mapOf("io.micronaut.context.annotation.PropertySource", AnnotationUtil.mapOf("value", new AnnotationValue[]{new AnnotationValue("io.micronaut.context.annotation.Property", (Map)AnnotationUtil.mapOf("name", "registry.validation.avro.schema-strict-by-default"), PROPERTY_DEFAULTS)})), Collections.EMPTY_MAP, false, true), false)};

   public RegistryValidationAvroConfig build(BeanResolutionContext resolutionContext, BeanContext context, BeanDefinition<RegistryValidationAvroConfig> definition) {
      RegistryValidationAvroConfig config = new RegistryValidationAvroConfig();
      return (RegistryValidationAvroConfig)this.injectBean(resolutionContext, context, config);
   }

   @Override
   protected Object injectBean(BeanResolutionContext resolutionContext, BeanContext context, Object bean) {
      if (this.containsProperties(resolutionContext, context)) {
         RegistryValidationAvroConfig config = (RegistryValidationAvroConfig)bean;
         Optional ignore = this.getValueForPath(resolutionContext, context, Argument.of(Set.class, "ignore", null, new Argument[]{Argument.ofTypeVariable(String.class, "E")}), "registry.validation.avro.schemas.ignore");
         if (ignore.isPresent()) {
            try {
               config.getSchemas().setIgnore((Set)ignore.get());
            } catch (NoSuchMethodError e) {
            }
         }

         Optional exclude = this.getValueForPath(resolutionContext, context, Argument.of(Set.class, "exclude", null, new Argument[]{Argument.ofTypeVariable(String.class, "E")}), "registry.validation.avro.schemas.exclude");
         if (exclude.isPresent()) {
            try {
               config.getSchemas().setExclude((Set)exclude.get());
            } catch (NoSuchMethodError e) {
            }
         }

         Optional only = this.getValueForPath(resolutionContext, context, Argument.of(Set.class, "only", null, new Argument[]{Argument.ofTypeVariable(String.class, "E")}), "registry.validation.avro.schemas.only");
         if (only.isPresent()) {
            try {
               config.getSchemas().setOnly((Set)only.get());
            } catch (NoSuchMethodError e) {
            }
         }

         if (this.containsPropertyValue(resolutionContext, context, "registry.validation.avro.enabled")) {
            config.setEnabled((Boolean)super.getPropertyValueForSetter(resolutionContext, context, "setEnabled", $INJECTION_METHODS[0].arguments[0], "registry.validation.avro.enabled", null));
         }

         if (this.containsPropertyValue(resolutionContext, context, "registry.validation.avro.schema-strict-by-default")) {
            config.setSchemaStrictByDefault((Boolean)super.getPropertyValueForSetter(resolutionContext, context, "setSchemaStrictByDefault", $INJECTION_METHODS[1].arguments[0], "registry.validation.avro.schema-strict-by-default", null));
         }
      }

      return super.injectBean(resolutionContext, context, bean);
   }

   public $RegistryValidationAvroConfig$Definition() {
      this(RegistryValidationAvroConfig.class, $CONSTRUCTOR);
   }

   protected $RegistryValidationAvroConfig$Definition(Class beanType, AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
      super(beanType, constructor, $RegistryValidationAvroConfig$Definition$Reference.$ANNOTATION_METADATA, $INJECTION_METHODS, null, null, null, null, Optional.of("javax.inject.Singleton"), false, false, false, true, false, true, false, false);
   }
}
