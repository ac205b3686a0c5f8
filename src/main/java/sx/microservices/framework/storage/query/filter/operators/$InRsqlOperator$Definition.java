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
 * Bean definition and factory for the {@link InRsqlOperator} type.
 */
@Generated
@SuppressWarnings({"unchecked", "rawtypes"})
class $InRsqlOperator$Definition extends AbstractInitializableBeanDefinition<InRsqlOperator> implements BeanFactory<InRsqlOperator>{
    private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR =
            new AbstractInitializableBeanDefinition.MethodReference(
                    InRsqlOperator.class,
                    "<init>" // method name
                    ,null,null,
                        false
            );

    public InRsqlOperator build(BeanResolutionContext resolutionContext, BeanContext context, BeanDefinition<InRsqlOperator> definition) {
        final InRsqlOperator instance = new InRsqlOperator();
        return (InRsqlOperator)this.injectBean(resolutionContext,context,instance);
    }

    @Override
    protected Object injectBean(BeanResolutionContext resolutionContext, BeanContext context, Object bean) {
    return super.injectBean(resolutionContext, context, bean);
    }

    public $InRsqlOperator$Definition() {
        this(InRsqlOperator.class, $CONSTRUCTOR);
    }

    protected $InRsqlOperator$Definition(Class<InRsqlOperator> beanType, AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
        super(beanType, constructor, $InRsqlOperator$Definition$Reference.$ANNOTATION_METADATA,null,null,null,null,null, Optional.of("javax.inject.Singleton"),false,false,false,true,false,false,false,false);
    }
}
