package sx.microservices.framework.service.schema.extension.logicaltype;

import io.micronaut.context.AbstractInitializableBeanDefinition;
import io.micronaut.context.BeanContext;
import io.micronaut.context.BeanResolutionContext;
import io.micronaut.core.annotation.Generated;
import io.micronaut.inject.BeanDefinition;
import io.micronaut.inject.BeanFactory;

import java.util.Optional;

/**
 * Ahead of Time Bean Definition for sx.microservices.framework.service.schema.extension.logicaltype.DateIso8601LogicalType
 */
@Generated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
class $DateIso8601LogicalType$Definition extends AbstractInitializableBeanDefinition<DateIso8601LogicalType> implements BeanFactory<DateIso8601LogicalType> {
    private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR = new AbstractInitializableBeanDefinition.MethodReference(
            DateIso8601LogicalType.class, "<init>", null, null, false
    );

    @Override
    public DateIso8601LogicalType build(BeanResolutionContext resolutionContext, BeanContext context, BeanDefinition<DateIso8601LogicalType> definition) {
        return (DateIso8601LogicalType) injectBean(resolutionContext, context, new DateIso8601LogicalType());
    }

    @Override
    protected Object injectBean(BeanResolutionContext resolutionContext, BeanContext context, Object bean) {
        DateIso8601LogicalType target = (DateIso8601LogicalType) bean;
        return super.injectBean(resolutionContext, context, target);
    }

    public $DateIso8601LogicalType$Definition() {
        this(DateIso8601LogicalType.class, $CONSTRUCTOR);
    }

    protected $DateIso8601LogicalType$Definition(Class<DateIso8601LogicalType> beanType,
            AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
        super(beanType, constructor, $DateIso8601LogicalType$Definition$Reference.$ANNOTATION_METADATA,
        	null,
        	null,
        	null,
        	null,
        	null,
        	Optional.of("javax.inject.Singleton"), false, false, false, true, false, false, false, false);
    }
}
