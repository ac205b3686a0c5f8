package sx.microservices.framework.repository;

import io.micronaut.context.AbstractInitializableBeanDefinitionReference;
import io.micronaut.core.annotation.AnnotationMetadata;
import io.micronaut.core.annotation.AnnotationUtil;
import io.micronaut.core.annotation.Generated;
import io.micronaut.inject.BeanDefinition;
import io.micronaut.inject.annotation.DefaultAnnotationMetadata;

import java.util.Collections;

@Generated(
    service = "io.micronaut.inject.BeanDefinitionReference"
)
public final class $EdgeRepository$Definition$Reference extends AbstractInitializableBeanDefinitionReference {
    public static final AnnotationMetadata $ANNOTATION_METADATA;

    public $EdgeRepository$Definition$Reference() {
        super("sx.microservices.framework.repository.EdgeRepository", "sx.microservices.framework.repository.$EdgeRepository$Definition", $EdgeRepository$Definition$Reference.$ANNOTATION_METADATA, false, false, false, false, true, false, false, false);
    }

    public BeanDefinition load() {
        return new $EdgeRepository$Definition();
    }

    public Class getBeanDefinitionType() {
        return $EdgeRepository$Definition.class;
    }

    public Class getBeanType() {
        return EdgeRepository.class;
    }

    static {
        java.util.Map declaredAnnotations = AnnotationUtil.mapOf("javax.inject.Singleton", Collections.EMPTY_MAP);
        java.util.Map declaredStereotypes = AnnotationUtil.mapOf("javax.inject.Scope", (Object)Collections.EMPTY_MAP);
        java.util.Map allStereotypes = AnnotationUtil.mapOf("javax.inject.Scope", (Object)Collections.EMPTY_MAP);
        java.util.Map allAnnotations = AnnotationUtil.mapOf("javax.inject.Singleton", (Object)Collections.EMPTY_MAP);
        java.util.Map annotationsByStereotype = AnnotationUtil.mapOf("javax.inject.Scope", (Object)AnnotationUtil.internListOf(new Object[]{"javax.inject.Singleton"}));
        $ANNOTATION_METADATA = new DefaultAnnotationMetadata(declaredAnnotations, declaredStereotypes, allStereotypes, allAnnotations, annotationsByStereotype, false, true);
    }
}
