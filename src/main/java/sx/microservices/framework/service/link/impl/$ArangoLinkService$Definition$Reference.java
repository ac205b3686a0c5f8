package sx.microservices.framework.service.link.impl;

import io.micronaut.context.AbstractInitializableBeanDefinitionReference;
import io.micronaut.core.annotation.AnnotationMetadata;
import io.micronaut.core.annotation.AnnotationUtil;
import io.micronaut.core.annotation.Generated;
import io.micronaut.inject.BeanDefinition;
import io.micronaut.inject.annotation.DefaultAnnotationMetadata;

import java.util.Collections;
import java.util.Map;

/**
 * Bean definition for builtin bean {@link sx.microservices.framework.service.link.impl.ArangoLinkService}
 * <p>
 * This class is generated at compile time and should not be edited directly.
 */
@Generated(service = "io.micronaut.inject.BeanDefinitionReference")
public final class $ArangoLinkService$Definition$Reference extends AbstractInitializableBeanDefinitionReference {

  /**
   * Annotation metadata for bean definition {@link sx.microservices.framework.service.link.impl.ArangoLinkService}
   */
  public static final AnnotationMetadata $ANNOTATION_METADATA = new DefaultAnnotationMetadata(
        (Map) AnnotationUtil.mapOf("javax.inject.Singleton", Collections.EMPTY_MAP),
        (Map) AnnotationUtil.mapOf("javax.inject.Scope", Collections.EMPTY_MAP),
        (Map) AnnotationUtil.mapOf("javax.inject.Scope", Collections.EMPTY_MAP),
        (Map) AnnotationUtil.mapOf("javax.inject.Singleton", Collections.EMPTY_MAP),
        (Map) AnnotationUtil.mapOf("javax.inject.Scope", AnnotationUtil.internListOf(new Object[] {"javax.inject.Singleton"})),
        false,
        true
    );

  public $ArangoLinkService$Definition$Reference() {
    super("sx.microservices.framework.service.link.impl.ArangoLinkService", "sx.microservices.framework.service.link.impl.$ArangoLinkService$Definition", $ANNOTATION_METADATA, false, false, false, false, true, false, false, false);
  }

  @Override
  public BeanDefinition load() {
    return new $ArangoLinkService$Definition();
  }

  @Override
  public Class getBeanDefinitionType() {
    return $ArangoLinkService$Definition.class;
  }

  @Override
  public Class getBeanType() {
    return ArangoLinkService.class;
  }
}
