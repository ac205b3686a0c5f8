package sx.microservices.framework.service.registry.impl;

import io.micronaut.context.AbstractInitializableBeanDefinitionReference;
import io.micronaut.core.annotation.AnnotationMetadata;
import io.micronaut.core.annotation.AnnotationUtil;
import io.micronaut.core.annotation.Generated;
import io.micronaut.inject.BeanDefinition;
import io.micronaut.inject.annotation.DefaultAnnotationMetadata;

import java.util.Collections;
import java.util.Map;

@Generated(
    service = "io.micronaut.inject.BeanDefinitionReference"
)
public final class $EmbeddedStorageRegistry$Definition$Reference extends AbstractInitializableBeanDefinitionReference {
  public static final AnnotationMetadata $ANNOTATION_METADATA = new DefaultAnnotationMetadata((Map) AnnotationUtil.mapOf("javax.inject.Singleton",Collections.EMPTY_MAP),(Map) AnnotationUtil.mapOf("javax.inject.Scope",Collections.EMPTY_MAP),(Map) AnnotationUtil.mapOf("javax.inject.Scope",Collections.EMPTY_MAP),(Map) AnnotationUtil.mapOf("javax.inject.Singleton",Collections.EMPTY_MAP),(Map) AnnotationUtil.mapOf("javax.inject.Scope",AnnotationUtil.internListOf(new Object[] {"javax.inject.Singleton"})),false,true);

  public $EmbeddedStorageRegistry$Definition$Reference() {
    super("sx.microservices.framework.service.registry.impl.EmbeddedStorageRegistry","sx.microservices.framework.service.registry.impl.$EmbeddedStorageRegistry$Definition",$ANNOTATION_METADATA,false,false,false,false,true,false,false,false);
  }

  @Override
  public BeanDefinition load() {
    return new $EmbeddedStorageRegistry$Definition();
  }

  @Override
  public Class getBeanDefinitionType() {
    return $EmbeddedStorageRegistry$Definition.class;
  }

  @Override
  public Class getBeanType() {
    return EmbeddedStorageRegistry.class;
  }
}
