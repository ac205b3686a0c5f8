package sx.microservices.framework.storage.query.filter.operators;

import io.micronaut.context.AbstractInitializableBeanDefinitionReference;
import io.micronaut.core.annotation.AnnotationMetadata;
import io.micronaut.core.annotation.AnnotationUtil;
import io.micronaut.core.annotation.Generated;
import io.micronaut.inject.BeanDefinition;
import io.micronaut.inject.annotation.DefaultAnnotationMetadata;

import java.util.Collections;
import java.util.Map;

/**
 * Bean definition reference for {@link NotEqualRsqlOperator}.
 *
 */
@Generated(service = "io.micronaut.inject.BeanDefinitionReference")
public final class $NotEqualRsqlOperator$Definition$Reference extends AbstractInitializableBeanDefinitionReference {

    public static final AnnotationMetadata $ANNOTATION_METADATA = new DefaultAnnotationMetadata(
            (Map)AnnotationUtil.mapOf("javax.inject.Singleton", Collections.EMPTY_MAP),
            (Map)AnnotationUtil.mapOf("javax.inject.Scope", Collections.EMPTY_MAP),
            (Map)AnnotationUtil.mapOf("javax.inject.Scope", Collections.EMPTY_MAP),
            (Map)AnnotationUtil.mapOf("javax.inject.Singleton", Collections.EMPTY_MAP),
            (Map)AnnotationUtil.mapOf("javax.inject.Scope", io.micronaut.core.annotation.AnnotationUtil.internListOf(new Object[]{"javax.inject.Singleton"})),
            false, 
            true);

    /**
     * Default constructor.
     */
    public $NotEqualRsqlOperator$Definition$Reference() {
        super("sx.microservices.framework.storage.query.filter.operators.NotEqualRsqlOperator", "sx.microservices.framework.storage.query.filter.operators.$NotEqualRsqlOperator$Definition", $ANNOTATION_METADATA, false, false, false, false, true, false, false, false);
    }

    /**
     * @return The bean definition
     */
    public BeanDefinition load(){
        return new $NotEqualRsqlOperator$Definition();
    }

    /**
     * @return The definition type.
     */
    public Class getBeanDefinitionType(){
        return $NotEqualRsqlOperator$Definition.class;
    }

    /**
     * @return The bean type.
     */
    public Class getBeanType(){
        return NotEqualRsqlOperator.class;
    }

}
