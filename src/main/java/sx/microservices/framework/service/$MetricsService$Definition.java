package sx.microservices.framework.service;

import io.micrometer.core.instrument.MeterRegistry;
import io.micronaut.context.AbstractInitializableBeanDefinition;
import io.micronaut.context.AbstractInitializableBeanDefinition.MethodOrFieldReference;
import io.micronaut.context.AbstractInitializableBeanDefinition.MethodReference;
import io.micronaut.context.BeanContext;
import io.micronaut.context.BeanResolutionContext;
import io.micronaut.core.annotation.Generated;
import io.micronaut.core.type.Argument;
import io.micronaut.inject.BeanDefinition;
import io.micronaut.inject.BeanFactory;

import java.util.Optional;

/**
 * Builds bean defintion process for instantiation of bean type {@link sx.microservices.framework.service.MetricsService}.
 */
@SuppressWarnings("ALL")
@Generated
 class $MetricsService$Definition extends AbstractInitializableBeanDefinition<MetricsService> implements BeanFactory<MetricsService> {
    private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR = new AbstractInitializableBeanDefinition.MethodReference(MetricsService.class, "<init>",new Argument[]{Argument.of(MeterRegistry.class,"registry")},null,false);

    /**
     * Default constructor.
     */
    public $MetricsService$Definition() {
        this(MetricsService.class, $CONSTRUCTOR);
    }

    /**
     * Constructor.
     */
    protected $MetricsService$Definition(Class beanType, AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
        super(beanType,constructor,$MetricsService$Definition$Reference.$ANNOTATION_METADATA,null,null,null,null,null,Optional.of("javax.inject.Singleton"),false,false,false,true,false,false,false,false);
        
    }

    /**
     * Build the object.
     *
     * @param resolutionContext The resolutionContext
     * @param context The context
     * @param binding The definition
     *
     * @return The built object
     */
    @Override
    @SuppressWarnings("unchecked")
    public  MetricsService build(BeanResolutionContext resolutionContext, BeanContext context, BeanDefinition<MetricsService> binding) {
        final MetricsService $BEAN = (MetricsService) new MetricsService((MeterRegistry) super.getBeanForConstructorArgument(resolutionContext, context, 0, null));
            return (MetricsService) injectBean(resolutionContext,context, $BEAN);
    }

    /**
     * Injects the bean instance.
     *
     * @param resolutionContext The resolutionContext
     * @param context The context
     * @param bean The bean to inject
     *
     * @return The injected bean
     */
    @Override
    protected  Object injectBean(BeanResolutionContext resolutionContext, BeanContext context, Object bean) {
        return super.injectBean(resolutionContext, context, bean);
    }


}
