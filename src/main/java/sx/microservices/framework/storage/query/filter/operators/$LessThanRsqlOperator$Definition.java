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
 * Bean definition for {@link LessThanRsqlOperator}.
 *
 */
@Generated
class $LessThanRsqlOperator$Definition extends AbstractInitializableBeanDefinition<LessThanRsqlOperator> implements BeanFactory<LessThanRsqlOperator> {

    private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR = new AbstractInitializableBeanDefinition.MethodReference(
            LessThanRsqlOperator.class,
            "<init>",
            null,
            null,
            false
        );

    /**
     * The produce method for bean {@link sx.microservices.framework.storage.query.filter.operators.LessThanRsqlOperator}.
     * 
     *
     * @param resolutionContext The resolution context
     * @param context The BeanContext
     * @param definition The BeanDefinition
     */
    public LessThanRsqlOperator build(BeanResolutionContext resolutionContext, BeanContext context, BeanDefinition<LessThanRsqlOperator> definition) {
        return (LessThanRsqlOperator) injectBean(resolutionContext, context, new LessThanRsqlOperator());
    }
    @Override
    protected Object injectBean(BeanResolutionContext resolutionContext, BeanContext context, Object bean) {
        LessThanRsqlOperator $instance = (LessThanRsqlOperator) bean;
        return super.injectBean(resolutionContext, context, $instance);
    }

    /**
     * Default constructor.
     */
    public $LessThanRsqlOperator$Definition() {
        this(LessThanRsqlOperator.class, $CONSTRUCTOR);
    }

    /**
     * Constructor used by subclasses.
     *
     * @param beanType The bean type
     * @param constructor The constructor
     */
    protected $LessThanRsqlOperator$Definition(Class beanType, AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
        super(beanType, constructor, $LessThanRsqlOperator$Definition$Reference.$ANNOTATION_METADATA, null, null, null, null, null, Optional.of("javax.inject.Singleton"), false, false, false, true, false, false, false, false);
    }
}
