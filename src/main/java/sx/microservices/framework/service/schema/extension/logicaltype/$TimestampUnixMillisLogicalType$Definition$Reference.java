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
 * Ahead of Time Bean Definition for sx.microservices.framework.service.schema.extension.logicaltype.TimestampUnixMillisLogicalType
 */
@Generated(
        service = "io.micronaut.inject.BeanDefinitionReference"
)
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class $TimestampUnixMillisLogicalType$Definition$Reference extends AbstractInitializableBeanDefinitionReference {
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
    public $TimestampUnixMillisLogicalType$Definition$Reference() {
        super(
        	"sx.microservices.framework.service.schema.extension.logicaltype.TimestampUnixMillisLogicalType",
        	"sx.microservices.framework.service.schema.extension.logicaltype.$TimestampUnixMillisLogicalType$Definition",
        	$ANNOTATION_METADATA, 
        	false, false, false, false, true, false, false, false);
    }

    @Override
    public BeanDefinition load() {
        return new $TimestampUnixMillisLogicalType$Definition();
    }

    @Override
	public Class getBeanDefinitionType() {
        return $TimestampUnixMillisLogicalType$Definition.class;
    }

    @Override
	public Class getBeanType() {
        return TimestampUnixMillisLogicalType.class;
    }
}
