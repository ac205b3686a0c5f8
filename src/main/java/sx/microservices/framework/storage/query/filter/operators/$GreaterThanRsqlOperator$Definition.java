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
 * Bean definition and factory for the {@link GreaterThanRsqlOperator} type.
 */
@Generated
@SuppressWarnings({"unchecked", "rawtypes"})
class $GreaterThanRsqlOperator$Definition extends AbstractInitializableBeanDefinition<GreaterThanRsqlOperator> implements BeanFactory<GreaterThanRsqlOperator>{
    private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR =
            new AbstractInitializableBeanDefinition.MethodReference(
                    GreaterThanRsqlOperator.class,
                    "<init>" // method name
                    ,null,null,
                        false
            );

    public GreaterThanRsqlOperator build(BeanResolutionContext resolutionContext, BeanContext context, BeanDefinition<GreaterThanRsqlOperator> definition) {
        final GreaterThanRsqlOperator instance = new GreaterThanRsqlOperator();
        return (GreaterThanRsqlOperator)this.injectBean(resolutionContext,context,instance);
    }

    @Override
    protected Object injectBean(BeanResolutionContext resolutionContext, BeanContext context, Object bean) {
    return super.injectBean(resolutionContext, context, bean);
    }

    public $GreaterThanRsqlOperator$Definition() {
        this(GreaterThanRsqlOperator.class, $CONSTRUCTOR);
    }

    protected $GreaterThanRsqlOperator$Definition(Class<GreaterThanRsqlOperator> beanType, AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
        super(beanType, constructor, $GreaterThanRsqlOperator$Definition$Reference.$ANNOTATION_METADATA,null,null,null,null,null, Optional.of("javax.inject.Singleton"),false,false,false,true,false,false,false,false);
    }
}
