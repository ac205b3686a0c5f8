package sx.microservices.framework.storage.query.filter.operators;

import io.micronaut.context.AbstractInitializableBeanDefinition;
import io.micronaut.context.AbstractInitializableBeanDefinition.MethodOrFieldReference;
import io.micronaut.context.AbstractInitializableBeanDefinition.MethodReference;
import io.micronaut.context.BeanContext;
import io.micronaut.context.BeanResolutionContext;
import io.micronaut.core.annotation.AnnotationUtil;
import io.micronaut.core.annotation.Generated;
import io.micronaut.core.type.Argument;
import io.micronaut.inject.BeanDefinition;
import io.micronaut.inject.BeanFactory;
import io.micronaut.inject.annotation.DefaultAnnotationMetadata;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;

import sx.microservices.framework.config.storage.RegistryStorageConfig;

/**
 * Bean definition for {@link NotLikeRsqlOperator}.
 *
 */
@Generated
class $NotLikeRsqlOperator$Definition extends AbstractInitializableBeanDefinition<NotLikeRsqlOperator> implements BeanFactory<NotLikeRsqlOperator> {

    private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR = new AbstractInitializableBeanDefinition.MethodReference(
            NotLikeRsqlOperator.class,
            "<init>",
            new Argument[]{
                    Argument.of(RegistryStorageConfig.class,"storageConfig")
            },
            new DefaultAnnotationMetadata(
                    (Map)AnnotationUtil.mapOf("javax.inject.Inject", Collections.EMPTY_MAP),
                    Collections.EMPTY_MAP,
                    Collections.EMPTY_MAP,
                    (Map)AnnotationUtil.mapOf("javax.inject.Inject", Collections.EMPTY_MAP),
                    Collections.EMPTY_MAP, false, 
                    true),
            false
        );

    /**
     * The produce method for bean {@link sx.microservices.framework.storage.query.filter.operators.NotLikeRsqlOperator}.
     * 
     *
     * @param resolutionContext The resolution context
     * @param context The BeanContext
     * @param definition The BeanDefinition
     */
    public NotLikeRsqlOperator build(BeanResolutionContext resolutionContext, BeanContext context, BeanDefinition<NotLikeRsqlOperator> definition) {
        return (NotLikeRsqlOperator) injectBean(resolutionContext, context, new NotLikeRsqlOperator((RegistryStorageConfig) super.getBeanForConstructorArgument(resolutionContext, context, 0, null)));
    }
    @Override
    protected Object injectBean(BeanResolutionContext resolutionContext, BeanContext context, Object bean) {
        NotLikeRsqlOperator $instance = (NotLikeRsqlOperator) bean;
        return super.injectBean(resolutionContext, context, $instance);
    }

    /**
     * Default constructor.
     */
    public $NotLikeRsqlOperator$Definition() {
        this(NotLikeRsqlOperator.class, $CONSTRUCTOR);
    }

    /**
     * Constructor used by subclasses.
     *
     * @param beanType The bean type
     * @param constructor The constructor
     */
    protected $NotLikeRsqlOperator$Definition(Class beanType, AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
        super(beanType, constructor, $NotLikeRsqlOperator$Definition$Reference.$ANNOTATION_METADATA, null, null, null, null, null, Optional.of("javax.inject.Singleton"), false, false, false, true, false, false, false, false);
    }
}
