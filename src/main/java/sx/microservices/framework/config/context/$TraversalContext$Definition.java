package sx.microservices.framework.config.context;

import io.micronaut.context.AbstractInitializableBeanDefinition;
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

import sx.microservices.framework.config.Executors;
import sx.microservices.framework.config.database.RegistryDatabaseConfig;
import sx.microservices.framework.repository.EdgeRepository;
import sx.microservices.framework.service.MetricsService;
import sx.microservices.framework.service.link.LinkSupplier;
import sx.microservices.framework.service.registry.RepositoryRegistry;
import sx.microservices.framework.service.schema.SchemaManager;
import sx.microservices.framework.storage.query.filter.FilterParser;
import sx.microservices.framework.storage.query.limit.LimitParser;
import sx.microservices.framework.storage.query.result.ResultParser;
import sx.microservices.framework.storage.query.sorting.SortParser;

@Generated
class $TraversalContext$Definition extends AbstractInitializableBeanDefinition<TraversalContext> implements BeanFactory<TraversalContext> {
    
    
    private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR = new AbstractInitializableBeanDefinition.MethodReference(
        TraversalContext.class, "<init>", new Argument[]{Argument.of(SchemaManager.class,"schemaManager"),Argument.of(RegistryDatabaseConfig.class,"databaseConfig"),Argument.of(RepositoryRegistry.class,"repositoryRegistry"),Argument.of(EdgeRepository.class,"edgeRepository"),Argument.of(FilterParser.class,"filterParser"),Argument.of(SortParser.class,"sortParser"),Argument.of(LimitParser.class,"limitParser"),Argument.of(ResultParser.class,"resultParser"),Argument.of(LinkSupplier.class,"linkSupplier"),Argument.of(Executors.class,"executors"),Argument.of(MetricsService.class,"metricsService")},
        new DefaultAnnotationMetadata((Map)AnnotationUtil.mapOf("javax.inject.Inject", Collections.EMPTY_MAP),Collections.EMPTY_MAP,
        Collections.EMPTY_MAP,
        (Map)AnnotationUtil.mapOf("javax.inject.Inject", Collections.EMPTY_MAP),Collections.EMPTY_MAP,
        false,
        true
        ),false);
    @Override()
    public TraversalContext build(BeanResolutionContext resolutionContext, BeanContext context, BeanDefinition<TraversalContext> definition) {
        // constructor arguments are resolved by their index in $CONSTRUCTOR
        final TraversalContext bean = new TraversalContext((SchemaManager) super.getBeanForConstructorArgument(resolutionContext, context, 0, null),
        (RegistryDatabaseConfig) super.getBeanForConstructorArgument(resolutionContext, context, 1, null),
        (RepositoryRegistry) super.getBeanForConstructorArgument(resolutionContext, context, 2, null),
        (EdgeRepository) super.getBeanForConstructorArgument(resolutionContext, context, 3, null),
        (FilterParser) super.getBeanForConstructorArgument(resolutionContext, context, 4, null),
        (SortParser) super.getBeanForConstructorArgument(resolutionContext, context, 5, null),
        (LimitParser) super.getBeanForConstructorArgument(resolutionContext, context, 6, null),
        (ResultParser) super.getBeanForConstructorArgument(resolutionContext, context, 7, null),
        (LinkSupplier) super.getBeanForConstructorArgument(resolutionContext, context, 8, null),
        (Executors) super.getBeanForConstructorArgument(resolutionContext, context, 9, null),
        (MetricsService) super.getBeanForConstructorArgument(resolutionContext, context, 10, null));
        final TraversalContext injected = (TraversalContext)this.injectBean(resolutionContext, context, bean);
        return injected;
    }
    
    @Override()
    protected Object injectBean(BeanResolutionContext resolutionContext, BeanContext context, Object bean) {
        return super.injectBean(resolutionContext, context, bean);
    }
    
    public $TraversalContext$Definition() {
        this(TraversalContext.class, $CONSTRUCTOR);
    }
    
    protected $TraversalContext$Definition(Class type, AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
        super(type, constructor, $TraversalContext$Definition$Reference.$ANNOTATION_METADATA, null, null, null, null, null, Optional.of("javax.inject.Singleton"), false, false, false, true, false, false, false, false);
        
    }
}
