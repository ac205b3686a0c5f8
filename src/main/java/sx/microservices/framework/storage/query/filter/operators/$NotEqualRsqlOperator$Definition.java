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
 * Bean definition for {@link NotEqualRsqlOperator}.
 *
 */
@Generated
class $NotEqualRsqlOperator$Definition extends AbstractInitializableBeanDefinition<NotEqualRsqlOperator> implements BeanFactory<NotEqualRsqlOperator> {

    private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR = new AbstractInitializableBeanDefinition.MethodReference(
            NotEqualRsqlOperator.class,
            "<init>",
            null,
            null,
            false
        );

    /**
     * The produce method for bean {@link sx.microservices.framework.storage.query.filter.operators.NotEqualRsqlOperator}.
     * 
     *
     * @param resolutionContext The resolution context
     * @param context The BeanContext
     * @param definition The BeanDefinition
     */
    public NotEqualRsqlOperator build(BeanResolutionContext resolutionContext, BeanContext context, BeanDefinition<NotEqualRsqlOperator> definition) {
        return (NotEqualRsqlOperator) injectBean(resolutionContext, context, new NotEqualRsqlOperator());
    }
    @Override
    protected Object injectBean(BeanResolutionContext resolutionContext, BeanContext context, Object bean) {
        NotEqualRsqlOperator $instance = (NotEqualRsqlOperator) bean;
        return super.injectBean(resolutionContext, context, $instance);
    }

    /**
     * Default constructor.
     */
    public $NotEqualRsqlOperator$Definition() {
        this(NotEqualRsqlOperator.class, $CONSTRUCTOR);
    }

    /**
     * Constructor used by subclasses.
     *
     * @param beanType The bean type
     * @param constructor The constructor
     */
    protected $NotEqualRsqlOperator$Definition(Class beanType, AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
        super(beanType, constructor, $NotEqualRsqlOperator$Definition$Reference.$ANNOTATION_METADATA, null, null, null, null, null, Optional.of("javax.inject.Singleton"), false, false, false, true, false, false, false, false);
    }
}
