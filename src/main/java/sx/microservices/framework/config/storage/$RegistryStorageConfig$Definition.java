package sx.microservices.framework.config.storage;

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
class $RegistryStorageConfig$Definition extends AbstractInitializableBeanDefinition<RegistryStorageConfig> implements BeanFactory<RegistryStorageConfig> {
   private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR;
   private static final AbstractInitializableBeanDefinition.MethodReference[] $INJECTION_METHODS;

   public RegistryStorageConfig build(BeanResolutionContext resolutionContext, BeanContext beanContext, BeanDefinition<RegistryStorageConfig> definition) {
      return (RegistryStorageConfig)this.injectBean(resolutionContext, beanContext, new RegistryStorageConfig((RegistryStoragePagingConfig)super.getBeanForConstructorArgument(resolutionContext, beanContext, 0, null), (RegistryStorageOperatorsConfig)super.getBeanForConstructorArgument(resolutionContext, beanContext, 1, null)));
   }

   @Override
   protected Object injectBean(BeanResolutionContext resolutionContext, BeanContext beanContext, Object bean) {
      if (this.containsProperties(resolutionContext, beanContext)) {
         RegistryStorageConfig config = (RegistryStorageConfig)bean;
         Optional value = this.getValueForPath(resolutionContext, beanContext, Argument.of(Boolean.TYPE, "enabled"), "registry.storage.transaction.enabled");
         if (value.isPresent()) {
            try {
               config.getTransaction().setEnabled((Boolean)value.get());
            } catch (NoSuchMethodError e) {
               ;
            }
         }

         value = this.getValueForPath(resolutionContext, beanContext, Argument.of(Boolean.TYPE, "enabled-by-default"), "registry.storage.preserve-link-values.enabled-by-default");
         if (value.isPresent()) {
            try {
               config.getPreserveLinkValues().setEnabledByDefault((Boolean)value.get());
            } catch (NoSuchMethodError e) {
               ;
            }
         }

         value = this.getValueForPath(resolutionContext, beanContext, Argument.of(Set.class, "exclude", null, new Argument[]{Argument.ofTypeVariable(String.class, "E")}), "registry.storage.preserve-link-values.exclude");
         if (value.isPresent()) {
            try {
               config.getPreserveLinkValues().setExclude((Set)value.get());
            } catch (NoSuchMethodError e) {
               ;
            }
         }

         value = this.getValueForPath(resolutionContext, beanContext, Argument.of(Set.class, "only", null, new Argument[]{Argument.ofTypeVariable(String.class, "E")}), "registry.storage.preserve-link-values.only");
         if (value.isPresent()) {
            try {
               config.getPreserveLinkValues().setOnly((Set)value.get());
            } catch (NoSuchMethodError e) {
               ;
            }
         }

         if (this.containsPropertyValue(resolutionContext, beanContext, "registry.storage.legacy-edge-id-enabled")) {
            config.setLegacyEdgeIdEnabled((Boolean)super.getPropertyValueForSetter(resolutionContext, beanContext, "setLegacyEdgeIdEnabled", $INJECTION_METHODS[0].arguments[0], "registry.storage.legacy-edge-id-enabled", (String)null));
         }
      }

      return super.injectBean(resolutionContext, beanContext, bean);
   }

   public $RegistryStorageConfig$Definition() {
      this(RegistryStorageConfig.class, $CONSTRUCTOR);
   }

   protected $RegistryStorageConfig$Definition(Class beanType, AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
      super(beanType, constructor, $RegistryStorageConfig$Definition$Reference.$ANNOTATION_METADATA, $INJECTION_METHODS, null, null, null, null, Optional.of("javax.inject.Singleton"), false, false, false, true, false, true, false, false);
   }

   static {
      $INJECTION_METHODS = new AbstractInitializableBeanDefinition.MethodReference[]{new AbstractInitializableBeanDefinition.MethodReference(RegistryStorageConfig.class, "setLegacyEdgeIdEnabled", new Argument[]{Argument.of(Boolean.TYPE, "legacyEdgeIdEnabled")}, new DefaultAnnotationMetadata((Map)AnnotationUtil.mapOf(new Object[]{"io.micronaut.context.annotation.PropertySource", AnnotationUtil.mapOf(new Object[]{"value", new AnnotationValue[]{new AnnotationValue("io.micronaut.context.annotation.Property", (Map)AnnotationUtil.mapOf(new Object[]{"name", "registry.storage.legacy-edge-id-enabled"}), AnnotationMetadataSupport.getDefaultValues("io.micronaut.context.annotation.Property"))}})}), Collections.EMPTY_MAP, Collections.EMPTY_MAP, (Map)AnnotationUtil.mapOf(new Object[]{"io.micronaut.context.annotation.PropertySource", AnnotationUtil.mapOf(new Object[]{"value", new AnnotationValue[]{new AnnotationValue("io.micronaut.context.annotation.Property", (Map)AnnotationUtil.mapOf(new Object[]{"name", "registry.storage.legacy-edge-id-enabled"}), AnnotationMetadataSupport.getDefaultValues("io.micronaut.context.annotation.Property"))}})}), Collections.EMPTY_MAP, false, true), false)};
      $CONSTRUCTOR = new AbstractInitializableBeanDefinition.MethodReference(RegistryStorageConfig.class, "<init>", new Argument[]{Argument.of(RegistryStoragePagingConfig.class, "paging"), Argument.of(RegistryStorageOperatorsConfig.class, "operators")}, new DefaultAnnotationMetadata((Map)AnnotationUtil.mapOf(new Object[]{"javax.inject.Inject", Collections.EMPTY_MAP}), Collections.EMPTY_MAP, Collections.EMPTY_MAP, (Map)AnnotationUtil.mapOf(new Object[]{"javax.inject.Inject", Collections.EMPTY_MAP}), Collections.EMPTY_MAP, false, true), false);
   }
}
