package sx.microservices.framework.config.storage;

import io.micronaut.context.AbstractInitializableBeanDefinitionReference;
import io.micronaut.context.annotation.ConfigurationProperties;
import io.micronaut.context.annotation.ConfigurationReader;
import io.micronaut.core.annotation.AnnotationClassValue;
import io.micronaut.core.annotation.AnnotationMetadata;
import io.micronaut.core.annotation.AnnotationUtil;
import io.micronaut.core.annotation.Generated;
import io.micronaut.core.util.ArrayUtils;
import io.micronaut.inject.BeanDefinition;
import io.micronaut.inject.annotation.DefaultAnnotationMetadata;

import java.util.Collections;
import java.util.Map;

@Generated(
   service = "io.micronaut.inject.BeanDefinitionReference"
)
public final class $RegistryStoragePagingConfig$Definition$Reference extends AbstractInitializableBeanDefinitionReference {
   public static final AnnotationMetadata $ANNOTATION_METADATA;

   static AnnotationClassValue loadConfigurationPropertiesClass() {
      try {
         return new AnnotationClassValue(ConfigurationProperties.class);
      } catch (Throwable e) {
         return new AnnotationClassValue("io.micronaut.context.annotation.ConfigurationProperties");
      }
   }

   static AnnotationClassValue loadConfigurationReaderClass() {
      try {
         return new AnnotationClassValue(ConfigurationReader.class);
      } catch (Throwable e) {
         return new AnnotationClassValue("io.micronaut.context.annotation.ConfigurationReader");
      }
   }

   public $RegistryStoragePagingConfig$Definition$Reference() {
      super("sx.microservices.framework.config.storage.RegistryStoragePagingConfig", "sx.microservices.framework.config.storage.$RegistryStoragePagingConfig$Definition", $ANNOTATION_METADATA, false, false, false, false, true, true, false, false);
   }

   public BeanDefinition load() {
      return new $RegistryStoragePagingConfig$Definition();
   }

   public Class getBeanDefinitionType() {
      return $RegistryStoragePagingConfig$Definition.class;
   }

   public Class getBeanType() {
      return RegistryStoragePagingConfig.class;
   }

   static {
      DefaultAnnotationMetadata.registerAnnotationDefaults(loadConfigurationPropertiesClass(), AnnotationUtil.mapOf(new Object[]{"cliPrefix", ArrayUtils.EMPTY_OBJECT_ARRAY, "excludes", ArrayUtils.EMPTY_OBJECT_ARRAY, "includes", ArrayUtils.EMPTY_OBJECT_ARRAY}));
      DefaultAnnotationMetadata.registerAnnotationDefaults(loadConfigurationReaderClass(), AnnotationUtil.mapOf(new Object[]{"excludes", ArrayUtils.EMPTY_OBJECT_ARRAY, "includes", ArrayUtils.EMPTY_OBJECT_ARRAY}));
      $ANNOTATION_METADATA = new DefaultAnnotationMetadata((Map)AnnotationUtil.mapOf(new Object[]{"io.micronaut.context.annotation.ConfigurationProperties", AnnotationUtil.mapOf(new Object[]{"value", "registry.storage.paging"}), "io.micronaut.context.annotation.ConfigurationReader", AnnotationUtil.mapOf(new Object[]{"prefix", "registry.storage.paging"})}), (Map)AnnotationUtil.mapOf(new Object[]{"io.micronaut.context.annotation.ConfigurationReader", AnnotationUtil.mapOf(new Object[]{"value", "registry.storage.paging"}), "javax.inject.Scope", Collections.EMPTY_MAP, "javax.inject.Singleton", Collections.EMPTY_MAP}), (Map)AnnotationUtil.mapOf(new Object[]{"io.micronaut.context.annotation.ConfigurationReader", AnnotationUtil.mapOf(new Object[]{"value", "registry.storage.paging"}), "javax.inject.Scope", Collections.EMPTY_MAP, "javax.inject.Singleton", Collections.EMPTY_MAP}), (Map)AnnotationUtil.mapOf(new Object[]{"io.micronaut.context.annotation.ConfigurationProperties", AnnotationUtil.mapOf(new Object[]{"value", "registry.storage.paging"}), "io.micronaut.context.annotation.ConfigurationReader", AnnotationUtil.mapOf(new Object[]{"prefix", "registry.storage.paging"})}), (Map)AnnotationUtil.mapOf(new Object[]{"io.micronaut.context.annotation.ConfigurationReader", AnnotationUtil.internListOf(new Object[]{"io.micronaut.context.annotation.ConfigurationProperties"}), "javax.inject.Scope", AnnotationUtil.internListOf(new Object[]{"javax.inject.Singleton"}), "javax.inject.Singleton", AnnotationUtil.internListOf(new Object[]{"io.micronaut.context.annotation.ConfigurationProperties"})}), false, true);
   }
}
