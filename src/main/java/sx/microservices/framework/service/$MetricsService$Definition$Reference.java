package sx.microservices.framework.service;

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
public final class $MetricsService$Definition$Reference extends AbstractInitializableBeanDefinitionReference {
    public static final AnnotationMetadata $ANNOTATION_METADATA = new DefaultAnnotationMetadata((Map)AnnotationUtil.mapOf("javax.inject.Singleton", Collections.EMPTY_MAP),(Map)AnnotationUtil.mapOf("javax.inject.Scope", Collections.EMPTY_MAP),(Map)AnnotationUtil.mapOf("javax.inject.Scope", Collections.EMPTY_MAP),(Map)AnnotationUtil.mapOf("javax.inject.Singleton", Collections.EMPTY_MAP),(Map)AnnotationUtil.mapOf("javax.inject.Scope", AnnotationUtil.internListOf(new Object[]{"javax.inject.Singleton"})),false,true);

    /**
     * Constructor.
     */
    public $MetricsService$Definition$Reference() {
        super("sx.microservices.framework.service.MetricsService","sx.microservices.framework.service.$MetricsService$Definition",$ANNOTATION_METADATA,false,false,false,false,true,false,false,false);
    }

    @Override
    public BeanDefinition load() {
        return new $MetricsService$Definition();
    }

    /**
     * Returns the bean definition type.
     *
     * @return the bean definition type
     */
    @Override
    public Class getBeanDefinitionType() {
        return $MetricsService$Definition.class;
    }

    /**
     * Returns the type of the bean to be defined.
     * @return The actual bean type
     */
    @Override
    public Class getBeanType() {
        return sx.microservices.framework.service.MetricsService.class;
    }
}
