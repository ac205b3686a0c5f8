package sx.microservices.framework.config.repository;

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

/**
 * Reference for $RegistryRepositoryConfig$Definition
 */
@Generated(
        service = "io.micronaut.inject.BeanDefinitionReference"
  )
public final class $RegistryRepositoryConfig$Definition$Reference extends AbstractInitializableBeanDefinitionReference {
  public static final AnnotationMetadata $ANNOTATION_METADATA;

  static {
    DefaultAnnotationMetadata.registerAnnotationDefaults($micronaut_load_class_value_0(), AnnotationUtil.mapOf("cliPrefix", ArrayUtils.EMPTY_OBJECT_ARRAY, "excludes", ArrayUtils.EMPTY_OBJECT_ARRAY, "includes", ArrayUtils.EMPTY_OBJECT_ARRAY));
    DefaultAnnotationMetadata.registerAnnotationDefaults($micronaut_load_class_value_1(), AnnotationUtil.mapOf("excludes", ArrayUtils.EMPTY_OBJECT_ARRAY, "includes", ArrayUtils.EMPTY_OBJECT_ARRAY));
    Map declaredAnnotations = AnnotationUtil.mapOf("io.micronaut.context.annotation.ConfigurationProperties", AnnotationUtil.mapOf("value", "registry.repository"), "io.micronaut.context.annotation.ConfigurationReader", AnnotationUtil.mapOf("prefix", "registry.repository"));
    Map declaredStereotypes = AnnotationUtil.mapOf("io.micronaut.context.annotation.ConfigurationReader", AnnotationUtil.mapOf("value", "registry.repository"), "javax.inject.Scope", Collections.EMPTY_MAP, "javax.inject.Singleton", Collections.EMPTY_MAP);
    Map allStereotypes = AnnotationUtil.mapOf("io.micronaut.context.annotation.ConfigurationReader", AnnotationUtil.mapOf("value", "registry.repository"), "javax.inject.Scope", Collections.EMPTY_MAP, "javax.inject.Singleton", Collections.EMPTY_MAP);
    Map allAnnotations = AnnotationUtil.mapOf("io.micronaut.context.annotation.ConfigurationProperties", AnnotationUtil.mapOf("value", "registry.repository"), "io.micronaut.context.annotation.ConfigurationReader", AnnotationUtil.mapOf("prefix", "registry.repository"));
    Map annotationsByStereotype = AnnotationUtil.mapOf("io.micronaut.context.annotation.ConfigurationReader", AnnotationUtil.internListOf("io.micronaut.context.annotation.ConfigurationProperties"), "javax.inject.Scope", AnnotationUtil.internListOf("javax.inject.Singleton"), "javax.inject.Singleton", AnnotationUtil.internListOf("io.micronaut.context.annotation.ConfigurationProperties"));
    $ANNOTATION_METADATA = new DefaultAnnotationMetadata(declaredAnnotations, declaredStereotypes, allStereotypes, allAnnotations, annotationsByStereotype, false, true);
  }

  static AnnotationClassValue $micronaut_load_class_value_0() {
    try {
      return new AnnotationClassValue(ConfigurationProperties.class);
    } catch (Throwable e) {
      return new AnnotationClassValue("io.micronaut.context.annotation.ConfigurationProperties");
    }
  }

  static AnnotationClassValue $micronaut_load_class_value_1() {
    try {
      return new AnnotationClassValue(ConfigurationReader.class);
    } catch (Throwable e) {
      return new AnnotationClassValue("io.micronaut.context.annotation.ConfigurationReader");
    }
  }

  public $RegistryRepositoryConfig$Definition$Reference() {
    super("sx.microservices.framework.config.repository.RegistryRepositoryConfig", "sx.microservices.framework.config.repository.$RegistryRepositoryConfig$Definition", $ANNOTATION_METADATA, false, false, false, false, true, true, false, false);
  }

  public BeanDefinition load() {
    return new $RegistryRepositoryConfig$Definition();
  }

  public Class getBeanDefinitionType() {
    return $RegistryRepositoryConfig$Definition.class;
  }

  public Class getBeanType() {
    return RegistryRepositoryConfig.class;
  }
}
