package sx.microservices.framework.storage.handler.impl;

import io.micronaut.context.AbstractInitializableBeanDefinitionReference;
import io.micronaut.core.annotation.AnnotationMetadata;
import io.micronaut.core.annotation.AnnotationUtil;
import io.micronaut.core.annotation.AnnotationValue;
import io.micronaut.core.annotation.Generated;
import io.micronaut.inject.BeanDefinition;
import io.micronaut.inject.annotation.AnnotationMetadataSupport;
import io.micronaut.inject.annotation.DefaultAnnotationMetadata;

import java.util.Collections;
import java.util.Map;

/**
* Bean definition reference for bean: TransactionStartHandler
**/
@Generated(service = "io.micronaut.inject.BeanDefinitionReference")
public final class $TransactionStartHandler$Definition$Reference extends AbstractInitializableBeanDefinitionReference {
  public static final AnnotationMetadata $ANNOTATION_METADATA = new DefaultAnnotationMetadata((Map) AnnotationUtil.mapOf("io.micronaut.context.annotation.Requirements", AnnotationUtil.mapOf("value", new AnnotationValue[] {new AnnotationValue("io.micronaut.context.annotation.Requires", AnnotationUtil.mapOf("defaultValue", "true", "property", "registry.storage.transaction.enabled", "value", "true"), AnnotationMetadataSupport.getDefaultValues("io.micronaut.context.annotation.Requires"))}), "javax.inject.Singleton", Collections.EMPTY_MAP), (Map) AnnotationUtil.mapOf("javax.inject.Scope", Collections.EMPTY_MAP), (Map) AnnotationUtil.mapOf("javax.inject.Scope", Collections.EMPTY_MAP), (Map) AnnotationUtil.mapOf("io.micronaut.context.annotation.Requirements", AnnotationUtil.mapOf("value", new AnnotationValue[] {new AnnotationValue("io.micronaut.context.annotation.Requires", AnnotationUtil.mapOf("defaultValue", "true", "property", "registry.storage.transaction.enabled", "value", "true"), AnnotationMetadataSupport.getDefaultValues("io.micronaut.context.annotation.Requires"))}), "javax.inject.Singleton", Collections.EMPTY_MAP), (Map) AnnotationUtil.mapOf("javax.inject.Scope", AnnotationUtil.internListOf("javax.inject.Singleton")), false, true);

  public $TransactionStartHandler$Definition$Reference() {
    super("sx.microservices.framework.storage.handler.impl.TransactionStartHandler", "sx.microservices.framework.storage.handler.impl.$TransactionStartHandler$Definition", $ANNOTATION_METADATA, false, false, true, false, true, false, false, false);
  }

  public BeanDefinition load() {
    return new $TransactionStartHandler$Definition();
  }

  public Class getBeanDefinitionType() {
    return $TransactionStartHandler$Definition.class;
  }

  public Class getBeanType() {
    return TransactionStartHandler.class;
  }
}
