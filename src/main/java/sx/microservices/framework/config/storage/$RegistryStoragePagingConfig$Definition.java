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
class $RegistryStoragePagingConfig$Definition extends AbstractInitializableBeanDefinition<RegistryStoragePagingConfig> implements BeanFactory<RegistryStoragePagingConfig> {
   private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR;
   private static final AbstractInitializableBeanDefinition.MethodReference[] $INJECTION_METHODS;

   public RegistryStoragePagingConfig build(BeanResolutionContext resolutionContext, BeanContext beanContext, BeanDefinition<RegistryStoragePagingConfig> definition) {
      return (RegistryStoragePagingConfig)this.injectBean(resolutionContext, beanContext, new RegistryStoragePagingConfig());
   }

   @Override
   protected Object injectBean(BeanResolutionContext resolutionContext, BeanContext beanContext, Object bean) {
      if (this.containsProperties(resolutionContext, beanContext)) {
         RegistryStoragePagingConfig config = (RegistryStoragePagingConfig)bean;
         Optional value = this.getValueForPath(resolutionContext, beanContext, Argument.of(Boolean.TYPE, "enabled-by-default"), "registry.storage.paging.counter.enabled-by-default");
         if (value.isPresent()) {
            try {
               config.getCounter().setEnabledByDefault((Boolean)value.get());
            } catch (NoSuchMethodError e) {
               ;
            }
         }

         value = this.getValueForPath(resolutionContext, beanContext, Argument.of(Set.class, "exclude", null, new Argument[]{Argument.ofTypeVariable(String.class, "E")}), "registry.storage.paging.counter.exclude");
         if (value.isPresent()) {
            try {
               config.getCounter().setExclude((Set)value.get());
            } catch (NoSuchMethodError e) {
               ;
            }
         }

         value = this.getValueForPath(resolutionContext, beanContext, Argument.of(Set.class, "only", null, new Argument[]{Argument.ofTypeVariable(String.class, "E")}), "registry.storage.paging.counter.only");
         if (value.isPresent()) {
            try {
               config.getCounter().setOnly((Set)value.get());
            } catch (NoSuchMethodError e) {
               ;
            }
         }

         if (this.containsPropertyValue(resolutionContext, beanContext, "registry.storage.paging.per-page-maximum")) {
            config.setPerPageMaximum((Integer)super.getPropertyValueForSetter(resolutionContext, beanContext, "setPerPageMaximum", $INJECTION_METHODS[0].arguments[0], "registry.storage.paging.per-page-maximum", (String)null));
         }
      }

      return super.injectBean(resolutionContext, beanContext, bean);
   }

   public $RegistryStoragePagingConfig$Definition() {
      this(RegistryStoragePagingConfig.class, $CONSTRUCTOR);
   }

   protected $RegistryStoragePagingConfig$Definition(Class beanType, AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
      super(beanType, constructor, $RegistryStoragePagingConfig$Definition$Reference.$ANNOTATION_METADATA, $INJECTION_METHODS, null, null, null, null, Optional.of("javax.inject.Singleton"), false, false, false, true, false, true, false, false);
   }

   static {
      $INJECTION_METHODS = new AbstractInitializableBeanDefinition.MethodReference[]{new AbstractInitializableBeanDefinition.MethodReference(RegistryStoragePagingConfig.class, "setPerPageMaximum", new Argument[]{Argument.of(Integer.TYPE, "perPageMaximum")}, new DefaultAnnotationMetadata((Map)AnnotationUtil.mapOf(new Object[]{"io.micronaut.context.annotation.PropertySource", AnnotationUtil.mapOf(new Object[]{"value", new AnnotationValue[]{new AnnotationValue("io.micronaut.context.annotation.Property", (Map)AnnotationUtil.mapOf(new Object[]{"name", "registry.storage.paging.per-page-maximum"}), AnnotationMetadataSupport.getDefaultValues("io.micronaut.context.annotation.Property"))}})}), Collections.EMPTY_MAP, Collections.EMPTY_MAP, (Map)AnnotationUtil.mapOf(new Object[]{"io.micronaut.context.annotation.PropertySource", AnnotationUtil.mapOf(new Object[]{"value", new AnnotationValue[]{new AnnotationValue("io.micronaut.context.annotation.Property", (Map)AnnotationUtil.mapOf(new Object[]{"name", "registry.storage.paging.per-page-maximum"}), AnnotationMetadataSupport.getDefaultValues("io.micronaut.context.annotation.Property"))}})}), Collections.EMPTY_MAP, false, true), false)};
      $CONSTRUCTOR = new AbstractInitializableBeanDefinition.MethodReference(RegistryStoragePagingConfig.class, "<init>", (Argument[])null, null, false);
   }
}
