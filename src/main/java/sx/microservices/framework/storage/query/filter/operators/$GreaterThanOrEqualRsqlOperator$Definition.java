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
 * Bean definition and factory for the {@link GreaterThanOrEqualRsqlOperator} type.
 */
@Generated
@SuppressWarnings({"unchecked", "rawtypes"})
class $GreaterThanOrEqualRsqlOperator$Definition extends AbstractInitializableBeanDefinition<GreaterThanOrEqualRsqlOperator> implements BeanFactory<GreaterThanOrEqualRsqlOperator>{
    private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR =
            new AbstractInitializableBeanDefinition.MethodReference(
                    GreaterThanOrEqualRsqlOperator.class,
                    "<init>" // method name
                    ,null,null,
                        false
            );

    public GreaterThanOrEqualRsqlOperator build(BeanResolutionContext resolutionContext, BeanContext context, BeanDefinition<GreaterThanOrEqualRsqlOperator> definition) {
        final GreaterThanOrEqualRsqlOperator instance = new GreaterThanOrEqualRsqlOperator();
        return (GreaterThanOrEqualRsqlOperator)this.injectBean(resolutionContext,context,instance);
    }

    @Override
    protected Object injectBean(BeanResolutionContext resolutionContext, BeanContext context, Object bean) {
    return super.injectBean(resolutionContext, context, bean);
    }

    public $GreaterThanOrEqualRsqlOperator$Definition() {
        this(GreaterThanOrEqualRsqlOperator.class, $CONSTRUCTOR);
    }

    protected $GreaterThanOrEqualRsqlOperator$Definition(Class<GreaterThanOrEqualRsqlOperator> beanType, AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
        super(beanType, constructor, $GreaterThanOrEqualRsqlOperator$Definition$Reference.$ANNOTATION_METADATA,null,null,null,null,null, Optional.of("javax.inject.Singleton"),false,false,false,true,false,false,false,false);
    }
}
