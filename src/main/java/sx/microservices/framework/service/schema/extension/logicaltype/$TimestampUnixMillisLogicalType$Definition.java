package sx.microservices.framework.service.schema.extension.logicaltype;

import io.micronaut.context.AbstractInitializableBeanDefinition;
import io.micronaut.context.BeanContext;
import io.micronaut.context.BeanResolutionContext;
import io.micronaut.core.annotation.Generated;
import io.micronaut.inject.BeanDefinition;
import io.micronaut.inject.BeanFactory;

import java.util.Optional;

/**
 * Ahead of Time Bean Definition for sx.microservices.framework.service.schema.extension.logicaltype.TimestampUnixMillisLogicalType
 */
@Generated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
class $TimestampUnixMillisLogicalType$Definition extends AbstractInitializableBeanDefinition<TimestampUnixMillisLogicalType> implements BeanFactory<TimestampUnixMillisLogicalType> {
    private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR = new AbstractInitializableBeanDefinition.MethodReference(
            TimestampUnixMillisLogicalType.class, "<init>", null, null, false
    );

    @Override
    public TimestampUnixMillisLogicalType build(BeanResolutionContext resolutionContext, BeanContext context, BeanDefinition<TimestampUnixMillisLogicalType> definition) {
        return (TimestampUnixMillisLogicalType) injectBean(resolutionContext, context, new TimestampUnixMillisLogicalType());
    }

    @Override
    protected Object injectBean(BeanResolutionContext resolutionContext, BeanContext context, Object bean) {
        TimestampUnixMillisLogicalType target = (TimestampUnixMillisLogicalType) bean;
        return super.injectBean(resolutionContext, context, target);
    }

    public $TimestampUnixMillisLogicalType$Definition() {
        this(TimestampUnixMillisLogicalType.class, $CONSTRUCTOR);
    }

    protected $TimestampUnixMillisLogicalType$Definition(Class<TimestampUnixMillisLogicalType> beanType,
            AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
        super(beanType, constructor, $TimestampUnixMillisLogicalType$Definition$Reference.$ANNOTATION_METADATA,
        	null,
        	null,
        	null,
        	null,
        	null,
        	Optional.of("javax.inject.Singleton"), false, false, false, true, false, false, false, false);
    }
}
