package sx.microservices.framework.service.schema.extension.logicaltype;

import io.micronaut.context.AbstractInitializableBeanDefinition;
import io.micronaut.context.BeanContext;
import io.micronaut.context.BeanResolutionContext;
import io.micronaut.core.annotation.Generated;
import io.micronaut.inject.BeanDefinition;
import io.micronaut.inject.BeanFactory;

import java.util.Optional;

/**
 * Ahead of Time Bean Definition for sx.microservices.framework.service.schema.extension.logicaltype.DateTimeIso8601LogicalType
 */
@Generated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
class $DateTimeIso8601LogicalType$Definition extends AbstractInitializableBeanDefinition<DateTimeIso8601LogicalType> implements BeanFactory<DateTimeIso8601LogicalType> {
    private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR = new AbstractInitializableBeanDefinition.MethodReference(
            DateTimeIso8601LogicalType.class, "<init>", null, null, false
    );

    @Override
    public DateTimeIso8601LogicalType build(BeanResolutionContext resolutionContext, BeanContext context, BeanDefinition<DateTimeIso8601LogicalType> definition) {
        return (DateTimeIso8601LogicalType) injectBean(resolutionContext, context, new DateTimeIso8601LogicalType());
    }

    @Override
    protected Object injectBean(BeanResolutionContext resolutionContext, BeanContext context, Object bean) {
        DateTimeIso8601LogicalType target = (DateTimeIso8601LogicalType) bean;
        return super.injectBean(resolutionContext, context, target);
    }

    public $DateTimeIso8601LogicalType$Definition() {
        this(DateTimeIso8601LogicalType.class, $CONSTRUCTOR);
    }

    protected $DateTimeIso8601LogicalType$Definition(Class<DateTimeIso8601LogicalType> beanType,
            AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
        super(beanType, constructor, $DateTimeIso8601LogicalType$Definition$Reference.$ANNOTATION_METADATA,
        	null,
        	null,
        	null,
        	null,
        	null,
        	Optional.of("javax.inject.Singleton"), false, false, false, true, false, false, false, false);
    }
}
