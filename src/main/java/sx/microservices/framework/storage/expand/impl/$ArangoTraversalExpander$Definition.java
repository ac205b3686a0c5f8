package sx.microservices.framework.storage.expand.impl;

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

import sx.microservices.framework.config.expand.RegistryExpandConfig;
import sx.microservices.framework.service.configurator.impl.LinkConfigurator;
import sx.microservices.framework.service.graph.SourceTraversal;
import sx.microservices.framework.service.graph.Traversal;
import sx.microservices.framework.service.schema.SchemaManager;

/**
 * Definition for bean injection.
 *
 */
@Generated
class $ArangoTraversalExpander$Definition extends AbstractInitializableBeanDefinition<ArangoTraversalExpander> implements BeanFactory<ArangoTraversalExpander>{

    private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR = new AbstractInitializableBeanDefinition.MethodReference(
        sx.microservices.framework.storage.expand.impl.ArangoTraversalExpander.class,
        "<init>",
        new Argument[]{
            Argument.of(SchemaManager.class,"schemaManager"), Argument.of(LinkConfigurator.class,"configurator"), Argument.of(RegistryExpandConfig.class,"expandConfig"), Argument.of(SourceTraversal.class,"sourceTraversal"), Argument.of(Traversal.class,"traversal")        },
        new DefaultAnnotationMetadata((Map) AnnotationUtil.mapOf("javax.inject.Inject", Collections.EMPTY_MAP) ,Collections.EMPTY_MAP ,Collections.EMPTY_MAP ,(Map) AnnotationUtil.mapOf("javax.inject.Inject", Collections.EMPTY_MAP) ,Collections.EMPTY_MAP ,false ,true ), false
    );

    /**
     * Default constructor.
     */
    public $ArangoTraversalExpander$Definition() {
        this(ArangoTraversalExpander.class, $CONSTRUCTOR);
    }

    /**
     * Subclass constructor.
     *
     * @param beanClass The bean type
     * @param constructor The constructor
     */
    @SuppressWarnings("unchecked")
    protected $ArangoTraversalExpander$Definition(Class beanClass, AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
        super(
            beanClass,
            constructor,
            $ArangoTraversalExpander$Definition$Reference.$ANNOTATION_METADATA,
            null,
            null,
            null,
            null,
            null,
            Optional.of("javax.inject.Singleton"),
            false,
            false,
            false,
            true,
            false,
            false,
            false,
            false
        );
    }

    @Override
    public ArangoTraversalExpander build(BeanResolutionContext resolutionContext, BeanContext context, BeanDefinition<ArangoTraversalExpander> definition) {
        ArangoTraversalExpander $instance = new sx.microservices.framework.storage.expand.impl.ArangoTraversalExpander(
                (SchemaManager) super.getBeanForConstructorArgument(resolutionContext, context, 0, null),
                (LinkConfigurator) super.getBeanForConstructorArgument(resolutionContext, context, 1, null),
                (RegistryExpandConfig) super.getBeanForConstructorArgument(resolutionContext, context, 2, null),
                (SourceTraversal) super.getBeanForConstructorArgument(resolutionContext, context, 3, null),
                (Traversal) super.getBeanForConstructorArgument(resolutionContext, context, 4, null)
        );
        return (ArangoTraversalExpander) injectBean(resolutionContext, context, $instance);
    }

    @Override
    protected Object injectBean(BeanResolutionContext resolutionContext, BeanContext context, Object bean) {
        return super.injectBean(resolutionContext, context, bean);
    }
}
