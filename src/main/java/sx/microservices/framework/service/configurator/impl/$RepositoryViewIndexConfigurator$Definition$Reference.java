package sx.microservices.framework.service.configurator.impl;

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
public final class $RepositoryViewIndexConfigurator$Definition$Reference extends AbstractInitializableBeanDefinitionReference {
    public static final AnnotationMetadata $ANNOTATION_METADATA;

    public $RepositoryViewIndexConfigurator$Definition$Reference() {
        super("sx.microservices.framework.service.configurator.impl.RepositoryViewIndexConfigurator", "sx.microservices.framework.service.configurator.impl.$RepositoryViewIndexConfigurator$Definition", $ANNOTATION_METADATA, false, false, false, false, true, false, false, false);
    }

    public BeanDefinition load() {
        return new $RepositoryViewIndexConfigurator$Definition();
    }

    public Class getBeanDefinitionType() {
        return $RepositoryViewIndexConfigurator$Definition.class;
    }

    public Class getBeanType() {
        return RepositoryViewIndexConfigurator.class;
    }

    static {
        $ANNOTATION_METADATA = new DefaultAnnotationMetadata((Map) AnnotationUtil.mapOf(new Object[]{"javax.inject.Singleton", Collections.EMPTY_MAP}), (Map) AnnotationUtil.mapOf(new Object[]{"javax.inject.Scope", Collections.EMPTY_MAP}), (Map) AnnotationUtil.mapOf(new Object[]{"javax.inject.Scope", Collections.EMPTY_MAP}), (Map) AnnotationUtil.mapOf(new Object[]{"javax.inject.Singleton", Collections.EMPTY_MAP}), (Map) AnnotationUtil.mapOf(new Object[]{"javax.inject.Scope", AnnotationUtil.internListOf(new Object[]{"javax.inject.Singleton"})}), false, true);
    }
}
