package sx.microservices.framework.service.schema.extension;

import io.micronaut.context.AbstractInitializableBeanDefinitionReference;
import io.micronaut.core.annotation.AnnotationMetadata;
import io.micronaut.core.annotation.AnnotationUtil;
import io.micronaut.core.annotation.Generated;
import io.micronaut.inject.BeanDefinition;
import io.micronaut.inject.annotation.DefaultAnnotationMetadata;

import java.util.Collections;
import java.util.Map;

/**
 * Reference bean definition for {@link SchemaExtensionRegistry}.
 *
 */
@Generated(
        service = "io.micronaut.inject.BeanDefinitionReference"
)
public final class $SchemaExtensionRegistry$Definition$Reference extends AbstractInitializableBeanDefinitionReference {
   public static final AnnotationMetadata $ANNOTATION_METADATA = new DefaultAnnotationMetadata(
        (Map) AnnotationUtil.mapOf("javax.inject.Singleton", Collections.EMPTY_MAP),
            (Map) AnnotationUtil.mapOf("javax.inject.Scope", Collections.EMPTY_MAP),
            (Map) AnnotationUtil.mapOf("javax.inject.Scope", Collections.EMPTY_MAP),
            (Map) AnnotationUtil.mapOf("javax.inject.Singleton", Collections.EMPTY_MAP),
            (Map) AnnotationUtil.mapOf("javax.inject.Scope", AnnotationUtil.internListOf("javax.inject.Singleton")),
            false,
            true
    );

      public $SchemaExtensionRegistry$Definition$Reference() {
        super("sx.microservices.framework.service.schema.extension.SchemaExtensionRegistry", "sx.microservices.framework.service.schema.extension.$SchemaExtensionRegistry$Definition", $ANNOTATION_METADATA, false, false, false, false, true, false, false, false);
    }

      @Override
      public BeanDefinition load() {
      return new $SchemaExtensionRegistry$Definition();
    }

      @Override
      public Class getBeanDefinitionType() {
      return $SchemaExtensionRegistry$Definition.class;
    }

      @Override
      public Class getBeanType() {
      return  SchemaExtensionRegistry.class;
    }
}
