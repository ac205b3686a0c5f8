package sx.microservices.framework.service.graph.impl;

import io.micronaut.context.AbstractInitializableBeanDefinitionReference;
import io.micronaut.core.annotation.AnnotationMetadata;
import io.micronaut.core.annotation.AnnotationUtil;
import io.micronaut.core.annotation.Generated;
import io.micronaut.inject.BeanDefinition;
import io.micronaut.inject.annotation.DefaultAnnotationMetadata;

import java.util.Collections;
import java.util.Map;

/**
 * A reference to a bean definition.
 *
 */
@Generated(service = "io.micronaut.inject.BeanDefinitionReference")
public final class $EdgeGraphSourceTraversal$Definition$Reference extends AbstractInitializableBeanDefinitionReference {
    public static final AnnotationMetadata $ANNOTATION_METADATA = new DefaultAnnotationMetadata((Map) AnnotationUtil.mapOf("javax.inject.Singleton", Collections.EMPTY_MAP), (Map) AnnotationUtil.mapOf("javax.inject.Scope", Collections.EMPTY_MAP), (Map) AnnotationUtil.mapOf("javax.inject.Scope", Collections.EMPTY_MAP), (Map) AnnotationUtil.mapOf("javax.inject.Singleton", Collections.EMPTY_MAP), (Map) AnnotationUtil.mapOf("javax.inject.Scope",AnnotationUtil.internListOf("javax.inject.Singleton")), false, true);

    public $EdgeGraphSourceTraversal$Definition$Reference() {
        super("sx.microservices.framework.service.graph.impl.EdgeGraphSourceTraversal", "sx.microservices.framework.service.graph.impl.$EdgeGraphSourceTraversal$Definition", $ANNOTATION_METADATA, false, false, false, false, true, false, false, false);
    }

    @Override
    public BeanDefinition load() {
        return new $EdgeGraphSourceTraversal$Definition();
    }

    @Override
    public Class getBeanDefinitionType() {
        return $EdgeGraphSourceTraversal$Definition.class;
    }

    @Override
    public Class getBeanType() {
        return EdgeGraphSourceTraversal.class;
    }
}
