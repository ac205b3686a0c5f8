package sx.microservices.framework.config.validation;

import io.micronaut.context.AbstractInitializableBeanDefinition;
import io.micronaut.context.AbstractInitializableBeanDefinition.MethodOrFieldReference;
import io.micronaut.context.AbstractInitializableBeanDefinition.MethodReference;
import io.micronaut.context.BeanContext;
import io.micronaut.context.BeanResolutionContext;
import io.micronaut.core.annotation.Generated;
import io.micronaut.core.type.Argument;
import io.micronaut.inject.BeanDefinition;
import io.micronaut.inject.BeanFactory;

import java.util.Optional;
import java.util.Set;

@Generated
class $RegistryValidationStorageConfig$Definition extends AbstractInitializableBeanDefinition<RegistryValidationStorageConfig> implements BeanFactory<RegistryValidationStorageConfig> {
   private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR = new AbstractInitializableBeanDefinition.MethodReference(RegistryValidationStorageConfig.class, "<init>", new Argument[]{Argument.of(RegistryValidationAvroConfig.class, "avro")}, null, false);

   public RegistryValidationStorageConfig build(BeanResolutionContext resolutionContext, BeanContext context, BeanDefinition<RegistryValidationStorageConfig> definition) {
      RegistryValidationStorageConfig config = new RegistryValidationStorageConfig((RegistryValidationAvroConfig)super.getBeanForConstructorArgument(resolutionContext, context, 0, null));
      return (RegistryValidationStorageConfig)this.injectBean(resolutionContext, context, config);
   }

   @Override
   protected Object injectBean(BeanResolutionContext resolutionContext, BeanContext context, Object bean) {
      if (this.containsProperties(resolutionContext, context)) {
         RegistryValidationStorageConfig config = (RegistryValidationStorageConfig)bean;
         Optional value = this.getValueForPath(resolutionContext, context, Argument.of(Boolean.TYPE, "enabled-by-default"), "registry.validation.storage.modified.update.enabled-by-default");
         if (value.isPresent()) {
            try {
               config.getModifiedUpdate().setEnabledByDefault((Boolean)value.get());
            } catch (NoSuchMethodError e) {
            }
         }

         value = this.getValueForPath(resolutionContext, context, Argument.of(Set.class, "exclude", null, new Argument[]{Argument.ofTypeVariable(String.class, "E")}), "registry.validation.storage.modified.update.exclude");
         if (value.isPresent()) {
            try {
               config.getModifiedUpdate().setExclude((Set)value.get());
            } catch (NoSuchMethodError e) {
            }
         }

         value = this.getValueForPath(resolutionContext, context, Argument.of(Set.class, "only", null, new Argument[]{Argument.ofTypeVariable(String.class, "E")}), "registry.validation.storage.modified.update.only");
         if (value.isPresent()) {
            try {
               config.getModifiedUpdate().setOnly((Set)value.get());
            } catch (NoSuchMethodError e) {
            }
         }

         value = this.getValueForPath(resolutionContext, context, Argument.of(Boolean.TYPE, "enabled-by-default"), "registry.validation.storage.modified.save.enabled-by-default");
         if (value.isPresent()) {
            try {
               config.getModifiedSave().setEnabledByDefault((Boolean)value.get());
            } catch (NoSuchMethodError e) {
            }
         }

         value = this.getValueForPath(resolutionContext, context, Argument.of(Set.class, "exclude", null, new Argument[]{Argument.ofTypeVariable(String.class, "E")}), "registry.validation.storage.modified.save.exclude");
         if (value.isPresent()) {
            try {
               config.getModifiedSave().setExclude((Set)value.get());
            } catch (NoSuchMethodError e) {
            }
         }

         value = this.getValueForPath(resolutionContext, context, Argument.of(Set.class, "only", null, new Argument[]{Argument.ofTypeVariable(String.class, "E")}), "registry.validation.storage.modified.save.only");
         if (value.isPresent()) {
            try {
               config.getModifiedSave().setOnly((Set)value.get());
            } catch (NoSuchMethodError e) {
            }
         }

         value = this.getValueForPath(resolutionContext, context, Argument.of(Boolean.TYPE, "enabled-by-default"), "registry.validation.storage.modified.unlink.enabled-by-default");
         if (value.isPresent()) {
            try {
               config.getModifiedUnlink().setEnabledByDefault((Boolean)value.get());
            } catch (NoSuchMethodError e) {
            }
         }

         value = this.getValueForPath(resolutionContext, context, Argument.of(Set.class, "exclude", null, new Argument[]{Argument.ofTypeVariable(String.class, "E")}), "registry.validation.storage.modified.unlink.exclude");
         if (value.isPresent()) {
            try {
               config.getModifiedUnlink().setExclude((Set)value.get());
            } catch (NoSuchMethodError e) {
            }
         }

         value = this.getValueForPath(resolutionContext, context, Argument.of(Set.class, "only", null, new Argument[]{Argument.ofTypeVariable(String.class, "E")}), "registry.validation.storage.modified.unlink.only");
         if (value.isPresent()) {
            try {
               config.getModifiedUnlink().setOnly((Set)value.get());
            } catch (NoSuchMethodError e) {
            }
         }

         value = this.getValueForPath(resolutionContext, context, Argument.of(Boolean.TYPE, "enabled-by-default"), "registry.validation.storage.link-inbound.enabled-by-default");
         if (value.isPresent()) {
            try {
               config.getLinkInbound().setEnabledByDefault((Boolean)value.get());
            } catch (NoSuchMethodError e) {
            }
         }

         value = this.getValueForPath(resolutionContext, context, Argument.of(Set.class, "exclude", null, new Argument[]{Argument.ofTypeVariable(String.class, "E")}), "registry.validation.storage.link-inbound.exclude");
         if (value.isPresent()) {
            try {
               config.getLinkInbound().setExclude((Set)value.get());
            } catch (NoSuchMethodError e) {
            }
         }

         value = this.getValueForPath(resolutionContext, context, Argument.of(Set.class, "only", null, new Argument[]{Argument.ofTypeVariable(String.class, "E")}), "registry.validation.storage.link-inbound.only");
         if (value.isPresent()) {
            try {
               config.getLinkInbound().setOnly((Set)value.get());
            } catch (NoSuchMethodError e) {
            }
         }
      }

      return super.injectBean(resolutionContext, context, bean);
   }

   public $RegistryValidationStorageConfig$Definition() {
      this(RegistryValidationStorageConfig.class, $CONSTRUCTOR);
   }

   protected $RegistryValidationStorageConfig$Definition(Class beanType, AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
      super(beanType, constructor, $RegistryValidationStorageConfig$Definition$Reference.$ANNOTATION_METADATA, null, null, null, null, null, Optional.of("javax.inject.Singleton"), false, false, false, true, false, true, false, false);
   }
}
