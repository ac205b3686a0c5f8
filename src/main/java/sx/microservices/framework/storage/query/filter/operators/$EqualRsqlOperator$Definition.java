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
 * Bean definition and factory for the {@link EqualRsqlOperator} type.
 */
@Generated
@SuppressWarnings({"unchecked", "rawtypes"})
class $EqualRsqlOperator$Definition extends AbstractInitializableBeanDefinition<EqualRsqlOperator> implements BeanFactory<EqualRsqlOperator>{
    private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR =
            new AbstractInitializableBeanDefinition.MethodReference(
                    EqualRsqlOperator.class,
                    "<init>" // method name
                    ,null,null,
                        false
            );

    public EqualRsqlOperator build(BeanResolutionContext resolutionContext, BeanContext context, BeanDefinition<EqualRsqlOperator> definition) {
        final EqualRsqlOperator instance = new EqualRsqlOperator();
        return (EqualRsqlOperator)this.injectBean(resolutionContext,context,instance);
    }

    @Override
    protected Object injectBean(BeanResolutionContext resolutionContext, BeanContext context, Object bean) {
    return super.injectBean(resolutionContext, context, bean);
    }

    public $EqualRsqlOperator$Definition() {
        this(EqualRsqlOperator.class, $CONSTRUCTOR);
    }

    protected $EqualRsqlOperator$Definition(Class<EqualRsqlOperator> beanType, AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
        super(beanType, constructor, $EqualRsqlOperator$Definition$Reference.$ANNOTATION_METADATA,null,null,null,null,null, Optional.of("javax.inject.Singleton"),false,false,false,true,false,false,false,false);
    }
}
