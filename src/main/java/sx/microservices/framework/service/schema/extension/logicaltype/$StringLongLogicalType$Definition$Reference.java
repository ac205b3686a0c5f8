package sx.microservices.framework.service.schema.extension.logicaltype;

import io.micronaut.context.AbstractInitializableBeanDefinitionReference;
import io.micronaut.core.annotation.AnnotationMetadata;
import io.micronaut.core.annotation.AnnotationUtil;
import io.micronaut.core.annotation.Generated;
import io.micronaut.inject.BeanDefinition;
import io.micronaut.inject.annotation.DefaultAnnotationMetadata;

import java.util.Collections;
import java.util.Map;

/**
 * Ahead of Time Bean Definition for sx.microservices.framework.service.schema.extension.logicaltype.StringLongLogicalType
 */
@Generated(
        service = "io.micronaut.inject.BeanDefinitionReference"
)
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class $StringLongLogicalType$Definition$Reference extends AbstractInitializableBeanDefinitionReference {
    public static final AnnotationMetadata $ANNOTATION_METADATA;

    static {

        $ANNOTATION_METADATA = new DefaultAnnotationMetadata(
                (Map) AnnotationUtil.mapOf("javax.inject.Singleton", Collections.EMPTY_MAP), 
                (Map) AnnotationUtil.mapOf("javax.inject.Scope", Collections.EMPTY_MAP), 
                (Map) AnnotationUtil.mapOf("javax.inject.Scope", Collections.EMPTY_MAP), 
                (Map) AnnotationUtil.mapOf("javax.inject.Singleton", Collections.EMPTY_MAP), 
                (Map) AnnotationUtil.mapOf("javax.inject.Scope", AnnotationUtil.internListOf(
                        "javax.inject.Singleton")
                 ), false, true);

    }

    /**
     * Default constructor 
     */
    public $StringLongLogicalType$Definition$Reference() {
        super(
        	"sx.microservices.framework.service.schema.extension.logicaltype.StringLongLogicalType",
        	"sx.microservices.framework.service.schema.extension.logicaltype.$StringLongLogicalType$Definition",
        	$ANNOTATION_METADATA, 
        	false, false, false, false, true, false, false, false);
    }

    @Override
    public BeanDefinition load() {
        return new $StringLongLogicalType$Definition();
    }

    @Override
	public Class getBeanDefinitionType() {
        return $StringLongLogicalType$Definition.class;
    }

    @Override
	public Class getBeanType() {
        return StringLongLogicalType.class;
    }
}
