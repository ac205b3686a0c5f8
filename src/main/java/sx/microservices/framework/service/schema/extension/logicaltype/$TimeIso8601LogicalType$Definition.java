package sx.microservices.framework.service.schema.extension.logicaltype;

import io.micronaut.context.AbstractInitializableBeanDefinition;
import io.micronaut.context.BeanContext;
import io.micronaut.context.BeanResolutionContext;
import io.micronaut.core.annotation.Generated;
import io.micronaut.inject.BeanDefinition;
import io.micronaut.inject.BeanFactory;

import java.util.Optional;

/**
 * Ahead of Time Bean Definition for sx.microservices.framework.service.schema.extension.logicaltype.TimeIso8601LogicalType
 */
@Generated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
class $TimeIso8601LogicalType$Definition extends AbstractInitializableBeanDefinition<TimeIso8601LogicalType> implements BeanFactory<TimeIso8601LogicalType> {
    private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR = new AbstractInitializableBeanDefinition.MethodReference(
            TimeIso8601LogicalType.class, "<init>", null, null, false
    );

    @Override
    public TimeIso8601LogicalType build(BeanResolutionContext resolutionContext, BeanContext context, BeanDefinition<TimeIso8601LogicalType> definition) {
        return (TimeIso8601LogicalType) injectBean(resolutionContext, context, new TimeIso8601LogicalType());
    }

    @Override
    protected Object injectBean(BeanResolutionContext resolutionContext, BeanContext context, Object bean) {
        TimeIso8601LogicalType target = (TimeIso8601LogicalType) bean;
        return super.injectBean(resolutionContext, context, target);
    }

    public $TimeIso8601LogicalType$Definition() {
        this(TimeIso8601LogicalType.class, $CONSTRUCTOR);
    }

    protected $TimeIso8601LogicalType$Definition(Class<TimeIso8601LogicalType> beanType,
            AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
        super(beanType, constructor, $TimeIso8601LogicalType$Definition$Reference.$ANNOTATION_METADATA,
        	null,
        	null,
        	null,
        	null,
        	null,
        	Optional.of("javax.inject.Singleton"), false, false, false, true, false, false, false, false);
    }
}
