package sx.microservices.framework.service.schema.impl;

import io.micronaut.context.AbstractInitializableBeanDefinitionReference;
import io.micronaut.core.annotation.AnnotationMetadata;
import io.micronaut.core.annotation.AnnotationUtil;
import io.micronaut.core.annotation.Generated;
import io.micronaut.inject.BeanDefinition;
import io.micronaut.inject.annotation.DefaultAnnotationMetadata;

import java.util.Collections;
import java.util.Map;

/**
* A reference class used to lookup the bean definition class.
*
* @see sx.microservices.framework.service.schema.impl.EmbeddedAvroSchemaManager
* @Generated
*/
@Generated(
    service = "io.micronaut.inject.BeanDefinitionReference"
)
public final class $EmbeddedAvroSchemaManager$Definition$Reference extends AbstractInitializableBeanDefinitionReference {
  public static final AnnotationMetadata $ANNOTATION_METADATA = new io.micronaut.inject.annotation.DefaultAnnotationMetadata(
    (Map) AnnotationUtil.mapOf(
      "javax.inject.Singleton", Collections.EMPTY_MAP
    ),
    (Map) AnnotationUtil.mapOf(
      "javax.inject.Scope", Collections.EMPTY_MAP
    ),
    (Map) AnnotationUtil.mapOf(
      "javax.inject.Scope", Collections.EMPTY_MAP
    ),
    (Map) AnnotationUtil.mapOf(
      "javax.inject.Singleton", Collections.EMPTY_MAP
    ),
    (Map) AnnotationUtil.mapOf(
      "javax.inject.Scope", AnnotationUtil.internListOf("javax.inject.Singleton")
    ),
    false,
    true
  );

  public $EmbeddedAvroSchemaManager$Definition$Reference() {
    super("sx.microservices.framework.service.schema.impl.EmbeddedAvroSchemaManager", "sx.microservices.framework.service.schema.impl.$EmbeddedAvroSchemaManager$Definition", $ANNOTATION_METADATA, false, false, false, false, true, false, false, false);
  }

  @Override
  public BeanDefinition load() {
    return new $EmbeddedAvroSchemaManager$Definition();
  }

  @SuppressWarnings("unchecked")
  @Override
  public Class getBeanDefinitionType() {
    return $EmbeddedAvroSchemaManager$Definition.class;
  }

  @SuppressWarnings("unchecked")
  @Override
  public Class getBeanType() {
    return EmbeddedAvroSchemaManager.class;
  }
}
