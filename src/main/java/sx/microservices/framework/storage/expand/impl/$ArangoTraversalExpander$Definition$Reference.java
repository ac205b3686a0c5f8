package sx.microservices.framework.storage.expand.impl;

import io.micronaut.context.AbstractInitializableBeanDefinitionReference;
import io.micronaut.core.annotation.AnnotationMetadata;
import io.micronaut.core.annotation.AnnotationUtil;
import io.micronaut.core.annotation.Generated;
import io.micronaut.inject.BeanDefinition;
import io.micronaut.inject.annotation.DefaultAnnotationMetadata;

import java.util.Collections;
import java.util.Map;

/**
 * Deferred Bean Reference implementation for Java SPI.
 *
 */
@Generated(
        service = "io.micronaut.inject.BeanDefinitionReference"
)
public final class $ArangoTraversalExpander$Definition$Reference
        extends
        AbstractInitializableBeanDefinitionReference {

    public static final AnnotationMetadata $ANNOTATION_METADATA = new DefaultAnnotationMetadata(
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
                    "javax.inject.Scope", AnnotationUtil.internListOf(
                            (
                                    "javax.inject.Singleton"
                            )
                    )
            ),
            false,
            true
    );

    public $ArangoTraversalExpander$Definition$Reference() {
        super("sx.microservices.framework.storage.expand.impl.ArangoTraversalExpander", "sx.microservices.framework.storage.expand.impl.$ArangoTraversalExpander$Definition", $ANNOTATION_METADATA,false,false,false,false,true,false,false,false);
    }

    @Override
    public BeanDefinition load() {
        return new $ArangoTraversalExpander$Definition();
    }

    @Override
    public Class getBeanDefinitionType() {
        return $ArangoTraversalExpander$Definition.class;
    }

    @Override
    public Class getBeanType() {
        return sx.microservices.framework.storage.expand.impl.ArangoTraversalExpander.class;
    }
}
