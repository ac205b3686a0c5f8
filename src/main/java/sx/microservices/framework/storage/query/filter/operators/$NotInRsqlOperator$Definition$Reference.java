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
 * Bean definition reference for {@link NotInRsqlOperator}.
 *
 */
@Generated(service = "io.micronaut.inject.BeanDefinitionReference")
public final class $NotInRsqlOperator$Definition$Reference extends AbstractInitializableBeanDefinitionReference {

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
    public $NotInRsqlOperator$Definition$Reference() {
        super("sx.microservices.framework.storage.query.filter.operators.NotInRsqlOperator", "sx.microservices.framework.storage.query.filter.operators.$NotInRsqlOperator$Definition", $ANNOTATION_METADATA, false, false, false, false, true, false, false, false);
    }

    /**
     * @return The bean definition
     */
    public BeanDefinition load(){
        return new $NotInRsqlOperator$Definition();
    }

    /**
     * @return The definition type.
     */
    public Class getBeanDefinitionType(){
        return $NotInRsqlOperator$Definition.class;
    }

    /**
     * @return The bean type.
     */
    public Class getBeanType(){
        return NotInRsqlOperator.class;
    }

}
