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
 * Bean definition for {@link NotInRsqlOperator}.
 *
 */
@Generated
class $NotInRsqlOperator$Definition extends AbstractInitializableBeanDefinition<NotInRsqlOperator> implements BeanFactory<NotInRsqlOperator> {

    private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR = new AbstractInitializableBeanDefinition.MethodReference(
            NotInRsqlOperator.class,
            "<init>",
            null,
            null,
            false
        );

    /**
     * The produce method for bean {@link sx.microservices.framework.storage.query.filter.operators.NotInRsqlOperator}.
     * 
     *
     * @param resolutionContext The resolution context
     * @param context The BeanContext
     * @param definition The BeanDefinition
     */
    public NotInRsqlOperator build(BeanResolutionContext resolutionContext, BeanContext context, BeanDefinition<NotInRsqlOperator> definition) {
        return (NotInRsqlOperator) injectBean(resolutionContext, context, new NotInRsqlOperator());
    }
    @Override
    protected Object injectBean(BeanResolutionContext resolutionContext, BeanContext context, Object bean) {
        NotInRsqlOperator $instance = (NotInRsqlOperator) bean;
        return super.injectBean(resolutionContext, context, $instance);
    }

    /**
     * Default constructor.
     */
    public $NotInRsqlOperator$Definition() {
        this(NotInRsqlOperator.class, $CONSTRUCTOR);
    }

    /**
     * Constructor used by subclasses.
     *
     * @param beanType The bean type
     * @param constructor The constructor
     */
    protected $NotInRsqlOperator$Definition(Class beanType, AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
        super(beanType, constructor, $NotInRsqlOperator$Definition$Reference.$ANNOTATION_METADATA, null, null, null, null, null, Optional.of("javax.inject.Singleton"), false, false, false, true, false, false, false, false);
    }
}
