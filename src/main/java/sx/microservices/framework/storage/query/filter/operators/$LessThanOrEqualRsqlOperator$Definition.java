package sx.microservices.framework.storage.query.filter.operators;

import io.micronaut.context.AbstractInitializableBeanDefinition;
import io.micronaut.context.AbstractInitializableBeanDefinition.MethodOrFieldReference;
import io.micronaut.context.AbstractInitializableBeanDefinition.MethodReference;
import io.micronaut.context.BeanContext;
import io.micronaut.context.BeanResolutionContext;
import io.micronaut.core.annotation.Generated;
import io.micronaut.inject.BeanDefinition;
import io.micronaut.inject.BeanFactory;

import java.util.Optional;

/**
 * Bean definition and factory for the {@link LessThanOrEqualRsqlOperator} type.
 */
@Generated
@SuppressWarnings({"unchecked", "rawtypes"})
class $LessThanOrEqualRsqlOperator$Definition extends AbstractInitializableBeanDefinition<LessThanOrEqualRsqlOperator> implements BeanFactory<LessThanOrEqualRsqlOperator>{
    private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR =
            new AbstractInitializableBeanDefinition.MethodReference(
                    LessThanOrEqualRsqlOperator.class,
                    "<init>" // method name
                    ,null,null,
                        false
            );

    public LessThanOrEqualRsqlOperator build(BeanResolutionContext resolutionContext, BeanContext context, BeanDefinition<LessThanOrEqualRsqlOperator> definition) {
        final LessThanOrEqualRsqlOperator instance = new LessThanOrEqualRsqlOperator();
        return (LessThanOrEqualRsqlOperator)this.injectBean(resolutionContext,context,instance);
    }

    @Override
    protected Object injectBean(BeanResolutionContext resolutionContext, BeanContext context, Object bean) {
    return super.injectBean(resolutionContext, context, bean);
    }

    public $LessThanOrEqualRsqlOperator$Definition() {
        this(LessThanOrEqualRsqlOperator.class, $CONSTRUCTOR);
    }

    protected $LessThanOrEqualRsqlOperator$Definition(Class<LessThanOrEqualRsqlOperator> beanType, AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
        super(beanType, constructor, $LessThanOrEqualRsqlOperator$Definition$Reference.$ANNOTATION_METADATA,null,null,null,null,null, Optional.of("javax.inject.Singleton"),false,false,false,true,false,false,false,false);
    }
}
