package sx.microservices.framework.service.link;

import io.micronaut.context.AbstractInitializableBeanDefinitionReference;
import io.micronaut.core.annotation.AnnotationMetadata;
import io.micronaut.core.annotation.AnnotationUtil;
import io.micronaut.core.annotation.Generated;
import io.micronaut.inject.BeanDefinition;
import io.micronaut.inject.annotation.DefaultAnnotationMetadata;

import java.util.Collections;
import java.util.Map;

/**
 * Bean definition for builtin bean {@link sx.microservices.framework.service.link.LinkSupplier}
 * <p>
 * This class is generated at compile time and should not be edited directly.
 */
@Generated(service = "io.micronaut.inject.BeanDefinitionReference")
public final class $LinkSupplier$Definition$Reference extends AbstractInitializableBeanDefinitionReference {

  /**
   * Annotation metadata for bean definition {@link sx.microservices.framework.service.link.LinkSupplier}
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

  public $LinkSupplier$Definition$Reference() {
    super("sx.microservices.framework.service.link.LinkSupplier", "sx.microservices.framework.service.link.$LinkSupplier$Definition", $ANNOTATION_METADATA, false, false, false, false, true, false, false, false);
  }

  @Override
  public BeanDefinition load() {
    return new $LinkSupplier$Definition();
  }

  @Override
  public Class getBeanDefinitionType() {
    return $LinkSupplier$Definition.class;
  }

  @Override
  public Class getBeanType() {
    return LinkSupplier.class;
  }
}
