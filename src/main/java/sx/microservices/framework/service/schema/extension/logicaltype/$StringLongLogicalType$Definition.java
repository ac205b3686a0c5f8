package sx.microservices.framework.service.schema.extension.logicaltype;

import io.micronaut.context.AbstractInitializableBeanDefinition;
import io.micronaut.context.BeanContext;
import io.micronaut.context.BeanResolutionContext;
import io.micronaut.core.annotation.Generated;
import io.micronaut.inject.BeanDefinition;
import io.micronaut.inject.BeanFactory;

import java.util.Optional;

/**
 * Ahead of Time Bean Definition for sx.microservices.framework.service.schema.extension.logicaltype.StringLongLogicalType
 */
@Generated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
class $StringLongLogicalType$Definition extends AbstractInitializableBeanDefinition<StringLongLogicalType> implements BeanFactory<StringLongLogicalType> {
    private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR = new AbstractInitializableBeanDefinition.MethodReference(
            StringLongLogicalType.class, "<init>", null, null, false
    );

    @Override
    public StringLongLogicalType build(BeanResolutionContext resolutionContext, BeanContext context, BeanDefinition<StringLongLogicalType> definition) {
        return (StringLongLogicalType) injectBean(resolutionContext, context, new StringLongLogicalType());
    }

    @Override
    protected Object injectBean(BeanResolutionContext resolutionContext, BeanContext context, Object bean) {
        StringLongLogicalType target = (StringLongLogicalType) bean;
        return super.injectBean(resolutionContext, context, target);
    }

    public $StringLongLogicalType$Definition() {
        this(StringLongLogicalType.class, $CONSTRUCTOR);
    }

    protected $StringLongLogicalType$Definition(Class<StringLongLogicalType> beanType,
            AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
        super(beanType, constructor, $StringLongLogicalType$Definition$Reference.$ANNOTATION_METADATA,
        	null,
        	null,
        	null,
        	null,
        	null,
        	Optional.of("javax.inject.Singleton"), false, false, false, true, false, false, false, false);
    }
}
