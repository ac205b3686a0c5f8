package sx.microservices.framework.service;

import io.micronaut.configuration.arango.ArangoClient;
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

import sx.microservices.framework.config.database.RegistryDatabaseConfig;
import sx.microservices.framework.service.schema.SchemaManager;

/**
 * Builds bean defintion process for instantiation of bean type {@link sx.microservices.framework.service.DocumentHiddenRecoveryService}.
 */
@SuppressWarnings("ALL")
@Generated
 class $DocumentHiddenRecoveryService$Definition extends AbstractInitializableBeanDefinition<DocumentHiddenRecoveryService> implements BeanFactory<DocumentHiddenRecoveryService> {
    private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR = new AbstractInitializableBeanDefinition.MethodReference(DocumentHiddenRecoveryService.class, "<init>",new Argument[]{Argument.of(SchemaManager.class,"schemaManager"),Argument.of(ArangoClient.class,"arangoClient"),Argument.of(RegistryDatabaseConfig.class,"config")},null,false);

    /**
     * Default constructor.
     */
    public $DocumentHiddenRecoveryService$Definition() {
        this(DocumentHiddenRecoveryService.class, $CONSTRUCTOR);
    }

    /**
     * Constructor.
     */
    protected $DocumentHiddenRecoveryService$Definition(Class beanType, AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
        super(beanType,constructor,$DocumentHiddenRecoveryService$Definition$Reference.$ANNOTATION_METADATA,null,null,null,null,null,Optional.of("javax.inject.Singleton"),false,false,false,true,false,false,false,false);
        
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
    public  DocumentHiddenRecoveryService build(BeanResolutionContext resolutionContext, BeanContext context, BeanDefinition<DocumentHiddenRecoveryService> binding) {
        final DocumentHiddenRecoveryService $BEAN = (DocumentHiddenRecoveryService) new DocumentHiddenRecoveryService((SchemaManager) super.getBeanForConstructorArgument(resolutionContext, context, 0, null),(ArangoClient) super.getBeanForConstructorArgument(resolutionContext, context, 1, null),(RegistryDatabaseConfig) super.getBeanForConstructorArgument(resolutionContext, context, 2, null));
            return (DocumentHiddenRecoveryService) injectBean(resolutionContext,context, $BEAN);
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
