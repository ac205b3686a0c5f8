package sx.microservices.framework.storage.query.filter.operators;

import io.micronaut.context.AbstractInitializableBeanDefinitionReference;
import io.micronaut.core.annotation.AnnotationMetadata;
import io.micronaut.core.annotation.AnnotationUtil;
import io.micronaut.core.annotation.Generated;
import io.micronaut.inject.BeanDefinition;
import io.micronaut.inject.annotation.DefaultAnnotationMetadata;

/**
 * A bean definition reference for the {@link InRsqlOperator} type.
 */
@Generated(service = "io.micronaut.inject.BeanDefinitionReference")
public final class $InRsqlOperator$Definition$Reference extends AbstractInitializableBeanDefinitionReference {
    public static final AnnotationMetadata $ANNOTATION_METADATA = new DefaultAnnotationMetadata((java.util.Map)AnnotationUtil.mapOf("javax.inject.Singleton", java.util.Collections.EMPTY_MAP),(java.util.Map)AnnotationUtil.mapOf("javax.inject.Scope", java.util.Collections.EMPTY_MAP),(java.util.Map)AnnotationUtil.mapOf("javax.inject.Scope", java.util.Collections.EMPTY_MAP),(java.util.Map)AnnotationUtil.mapOf("javax.inject.Singleton", java.util.Collections.EMPTY_MAP),(java.util.Map)AnnotationUtil.mapOf("javax.inject.Scope", AnnotationUtil.internListOf(new Object[]{
             "javax.inject.Singleton",
     })),false,true);

    /**
    * Default constructor.
    */
    public $InRsqlOperator$Definition$Reference() {
        super("sx.microservices.framework.storage.query.filter.operators.InRsqlOperator", "sx.microservices.framework.storage.query.filter.operators.$InRsqlOperator$Definition", $ANNOTATION_METADATA,false,false,false,false,true,false,false,false);
    }

    public BeanDefinition load() {
        return new $InRsqlOperator$Definition();
    }

    public Class getBeanDefinitionType() {
        return $InRsqlOperator$Definition.class;
    }

    public Class getBeanType() {
        return InRsqlOperator.class;
    }
}
