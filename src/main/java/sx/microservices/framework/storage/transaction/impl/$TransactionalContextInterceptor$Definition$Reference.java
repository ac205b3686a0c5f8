package sx.microservices.framework.storage.transaction.impl;

import io.micronaut.aop.Interceptor;
import io.micronaut.context.AbstractInitializableBeanDefinitionReference;
import io.micronaut.core.annotation.AnnotationClassValue;
import io.micronaut.core.annotation.AnnotationMetadata;
import io.micronaut.core.annotation.AnnotationUtil;
import io.micronaut.core.annotation.AnnotationValue;
import io.micronaut.core.annotation.Generated;
import io.micronaut.core.annotation.Indexed;
import io.micronaut.inject.BeanDefinition;
import io.micronaut.inject.annotation.AnnotationMetadataSupport;
import io.micronaut.inject.annotation.DefaultAnnotationMetadata;

import java.util.Collections;
import java.util.Map;

@Generated(
        service = "io.micronaut.inject.BeanDefinitionReference"
)
public final class $TransactionalContextInterceptor$Definition$Reference extends AbstractInitializableBeanDefinitionReference {
    public static final AnnotationMetadata $ANNOTATION_METADATA;

    static {
        DefaultAnnotationMetadata.registerAnnotationType($micronaut_load_class_value_0());
        Map defaultValues;
        $ANNOTATION_METADATA = new DefaultAnnotationMetadata((Map) AnnotationUtil.mapOf("javax.inject.Singleton", Collections.EMPTY_MAP), (Map) AnnotationUtil.mapOf("javax.inject.Scope", Collections.EMPTY_MAP), (Map) AnnotationUtil.mapOf("javax.inject.Scope", Collections.EMPTY_MAP), (Map) AnnotationUtil.mapOf("io.micronaut.core.annotation.Indexes", AnnotationUtil.mapOf("value", new AnnotationValue[]{new AnnotationValue("io.micronaut.core.annotation.Indexed", AnnotationUtil.mapOf("value", $micronaut_load_class_value_1()), defaultValues = AnnotationMetadataSupport.getDefaultValues("io.micronaut.core.annotation.Indexed"))}), "javax.inject.Singleton", Collections.EMPTY_MAP), (Map) AnnotationUtil.mapOf("javax.inject.Scope", AnnotationUtil.internListOf("javax.inject.Singleton")), false, true);
    }

    static AnnotationClassValue $micronaut_load_class_value_0() {
        try {
            return new AnnotationClassValue(Indexed.class);
        } catch (Throwable e) {
            return new AnnotationClassValue("io.micronaut.core.annotation.Indexed");
        }
    }

    static AnnotationClassValue $micronaut_load_class_value_1() {
        try {
            return new AnnotationClassValue(Interceptor.class);
        } catch (Throwable e) {
            return new AnnotationClassValue("io.micronaut.aop.Interceptor");
        }
    }

    public $TransactionalContextInterceptor$Definition$Reference() {
        super("sx.microservices.framework.storage.transaction.impl.TransactionalContextInterceptor", "sx.microservices.framework.storage.transaction.impl.$TransactionalContextInterceptor$Definition", $ANNOTATION_METADATA, false, false, false, false, true, false, false, false);
    }

    public BeanDefinition load() {
        return new $TransactionalContextInterceptor$Definition();
    }

    public Class getBeanDefinitionType() {
        return $TransactionalContextInterceptor$Definition.class;
    }

    public Class getBeanType() {
        return TransactionalContextInterceptor.class;
    }
}
