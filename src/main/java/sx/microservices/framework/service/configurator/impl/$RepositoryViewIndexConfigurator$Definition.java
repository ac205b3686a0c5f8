package sx.microservices.framework.service.configurator.impl;

import com.arangodb.entity.arangosearch.PrimarySort;

import io.micronaut.context.AbstractInitializableBeanDefinition;
import io.micronaut.context.BeanContext;
import io.micronaut.context.BeanResolutionContext;
import io.micronaut.core.annotation.AnnotationUtil;
import io.micronaut.core.annotation.Generated;
import io.micronaut.core.type.Argument;
import io.micronaut.inject.BeanDefinition;
import io.micronaut.inject.BeanFactory;
import io.micronaut.inject.annotation.DefaultAnnotationMetadata;
import io.micronaut.inject.qualifiers.Qualifiers;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;

import sx.microservices.framework.config.repository.RegistryRepositoryConfig;
import sx.microservices.framework.repository.index.ViewIndex;
import sx.microservices.framework.service.configurator.SchemaConfigurator;
import sx.microservices.framework.service.registry.RepositoryRegistry;
import sx.microservices.framework.service.schema.SchemaExtractor;
import sx.microservices.framework.service.schema.SchemaManager;

@Generated
class $RepositoryViewIndexConfigurator$Definition extends AbstractInitializableBeanDefinition<RepositoryViewIndexConfigurator> implements BeanFactory<RepositoryViewIndexConfigurator> {
    private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR;
    private static final Map $TYPE_ARGUMENTS;

    public RepositoryViewIndexConfigurator build(BeanResolutionContext resolutionContext, BeanContext context, BeanDefinition<RepositoryViewIndexConfigurator> definition) {
        RepositoryViewIndexConfigurator $instance = new RepositoryViewIndexConfigurator((RepositoryRegistry) super.getBeanForConstructorArgument(resolutionContext, context, 0, null), (SchemaExtractor) super.getBeanForConstructorArgument(resolutionContext, context, 1, Qualifiers.byName("viewIndex")), (SchemaExtractor) super.getBeanForConstructorArgument(resolutionContext, context, 2, Qualifiers.byName("primarySort")), (SchemaManager) super.getBeanForConstructorArgument(resolutionContext, context, 3, null), (RegistryRepositoryConfig) super.getBeanForConstructorArgument(resolutionContext, context, 4, null));
        return (RepositoryViewIndexConfigurator) this.injectBean(resolutionContext, context, $instance);
    }

    protected Object injectBean(BeanResolutionContext resolutionContext, BeanContext context, Object bean) {
        return super.injectBean(resolutionContext, context, bean);
    }

    public $RepositoryViewIndexConfigurator$Definition() {
        this(RepositoryViewIndexConfigurator.class, $CONSTRUCTOR);
    }

    protected $RepositoryViewIndexConfigurator$Definition(Class type, AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
        super(type, constructor, $RepositoryViewIndexConfigurator$Definition$Reference.$ANNOTATION_METADATA, null, null, null, null, $TYPE_ARGUMENTS, Optional.of("javax.inject.Singleton"), false, false, false, true, false, false, false, false);
    }

    static {
        $TYPE_ARGUMENTS = AnnotationUtil.mapOf(new Object[]{"java.lang.Comparable", new Argument[]{Argument.of(SchemaConfigurator.class, "T")}});
        $CONSTRUCTOR = new AbstractInitializableBeanDefinition.MethodReference(RepositoryViewIndexConfigurator.class, "<init>", new Argument[]{Argument.of(RepositoryRegistry.class, "repositoryRegistry"), Argument.of(SchemaExtractor.class, "viewIndexExtractor", new DefaultAnnotationMetadata((Map) AnnotationUtil.mapOf(new Object[]{"javax.inject.Named", AnnotationUtil.mapOf(new Object[]{"value", "viewIndex"})}), (Map) AnnotationUtil.mapOf(new Object[]{"javax.inject.Qualifier", Collections.EMPTY_MAP}), (Map) AnnotationUtil.mapOf(new Object[]{"javax.inject.Qualifier", Collections.EMPTY_MAP}), (Map) AnnotationUtil.mapOf(new Object[]{"javax.inject.Named", AnnotationUtil.mapOf(new Object[]{"value", "viewIndex"})}), (Map) AnnotationUtil.mapOf(new Object[]{"javax.inject.Qualifier", AnnotationUtil.internListOf(new Object[]{"javax.inject.Named"})}), false, true), new Argument[]{Argument.ofTypeVariable(ViewIndex.class, "T")}), Argument.of(SchemaExtractor.class, "primarySortExtractor", new DefaultAnnotationMetadata((Map) AnnotationUtil.mapOf(new Object[]{"javax.inject.Named", AnnotationUtil.mapOf(new Object[]{"value", "primarySort"})}), (Map) AnnotationUtil.mapOf(new Object[]{"javax.inject.Qualifier", Collections.EMPTY_MAP}), (Map) AnnotationUtil.mapOf(new Object[]{"javax.inject.Qualifier", Collections.EMPTY_MAP}), (Map) AnnotationUtil.mapOf(new Object[]{"javax.inject.Named", AnnotationUtil.mapOf(new Object[]{"value", "primarySort"})}), (Map) AnnotationUtil.mapOf(new Object[]{"javax.inject.Qualifier", AnnotationUtil.internListOf(new Object[]{"javax.inject.Named"})}), false, true), new Argument[]{Argument.ofTypeVariable(PrimarySort.class, "T")}), Argument.of(SchemaManager.class, "schemaManager"), Argument.of(RegistryRepositoryConfig.class, "repositoryConfig")}, new DefaultAnnotationMetadata((Map) AnnotationUtil.mapOf(new Object[]{"javax.inject.Inject", Collections.EMPTY_MAP}), Collections.EMPTY_MAP, Collections.EMPTY_MAP, (Map) AnnotationUtil.mapOf(new Object[]{"javax.inject.Inject", Collections.EMPTY_MAP}), Collections.EMPTY_MAP, false, true), false);
    }
}
