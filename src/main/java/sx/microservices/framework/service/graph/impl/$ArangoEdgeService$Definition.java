package sx.microservices.framework.service.graph.impl;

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

import sx.microservices.framework.config.database.RegistryDatabaseConfig;
import sx.microservices.framework.repository.EdgeRepository;
import sx.microservices.framework.service.schema.SchemaManager;

/**
 * The bean definition for sx.microservices.framework.service.graph.impl.ArangoEdgeService.
 *
 * @see sx.microservices.framework.service.graph.impl.ArangoEdgeService
 */
@Generated
class $ArangoEdgeService$Definition extends AbstractInitializableBeanDefinition<ArangoEdgeService> implements BeanFactory<ArangoEdgeService> {
    private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR = new AbstractInitializableBeanDefinition.MethodReference(ArangoEdgeService.class, "<init>", new Argument[]{Argument.of(RegistryDatabaseConfig.class,"config"),Argument.of(EdgeRepository.class,"repository"),Argument.of(SchemaManager.class,"schemaManager")}, new DefaultAnnotationMetadata((Map) AnnotationUtil.mapOf("javax.inject.Inject", Collections.EMPTY_MAP), Collections.EMPTY_MAP, Collections.EMPTY_MAP, (Map) AnnotationUtil.mapOf("javax.inject.Inject", Collections.EMPTY_MAP), Collections.EMPTY_MAP, false, true), false);

    @Override
    public ArangoEdgeService build(
            BeanResolutionContext resolutionContext,
            BeanContext context,
            BeanDefinition<ArangoEdgeService> definition) {

        ArangoEdgeService $instance = new ArangoEdgeService((RegistryDatabaseConfig) super.getBeanForConstructorArgument(resolutionContext,context,0,null),(EdgeRepository) super.getBeanForConstructorArgument(resolutionContext,context,1,null),(SchemaManager) super.getBeanForConstructorArgument(resolutionContext,context,2,null));
        return (ArangoEdgeService) injectBean(resolutionContext, context, $instance);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Object injectBean(BeanResolutionContext resolutionContext,
                                               BeanContext context,
                                               Object bean) {
        return super.injectBean(resolutionContext,context, bean);
    }

    public $ArangoEdgeService$Definition() {
        this(ArangoEdgeService.class, $CONSTRUCTOR);
    }

    protected $ArangoEdgeService$Definition(Class beanType, AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
        super(beanType, constructor, $ArangoEdgeService$Definition$Reference.$ANNOTATION_METADATA,null,null,null,null,null, Optional.of("javax.inject.Singleton"), false, false, false, true, false, false, false, false);
    }
}
