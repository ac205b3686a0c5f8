package sx.microservices.framework.service.configurator.impl;

import com.arangodb.model.IndexOptions;

import io.micronaut.context.AbstractInitializableBeanDefinition;
import io.micronaut.context.BeanContext;
import io.micronaut.context.BeanResolutionContext;
import io.micronaut.core.annotation.AnnotationMetadata;
import io.micronaut.core.annotation.AnnotationUtil;
import io.micronaut.core.annotation.Generated;
import io.micronaut.core.type.Argument;
import io.micronaut.inject.BeanDefinition;
import io.micronaut.inject.BeanFactory;
import io.micronaut.inject.annotation.DefaultAnnotationMetadata;
import io.micronaut.inject.qualifiers.Qualifiers;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import sx.microservices.framework.config.repository.RegistryRepositoryConfig;
import sx.microservices.framework.repository.index.Index;
import sx.microservices.framework.service.configurator.SchemaConfigurator;
import sx.microservices.framework.service.registry.RepositoryRegistry;
import sx.microservices.framework.service.schema.SchemaExtractor;

@Generated
class $RepositoryIndexConfigurator$Definition extends AbstractInitializableBeanDefinition<RepositoryIndexConfigurator> implements BeanFactory<RepositoryIndexConfigurator> {
    private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR;
    private static final Map $TYPE_ARGUMENTS;

    public RepositoryIndexConfigurator build(BeanResolutionContext resolutionContext, BeanContext context, BeanDefinition<RepositoryIndexConfigurator> definition) {
        RepositoryIndexConfigurator $instance = new RepositoryIndexConfigurator((RepositoryRegistry) super.getBeanForConstructorArgument(resolutionContext, context, 0, null), (RegistryRepositoryConfig) super.getBeanForConstructorArgument(resolutionContext, context, 1, null), (List) super.getBeansOfTypeForConstructorArgument(resolutionContext, context, 2, ((AbstractInitializableBeanDefinition.MethodReference) $CONSTRUCTOR).arguments[2].getTypeParameters()[0], Qualifiers.byName("repositoryIndex")));
        return (RepositoryIndexConfigurator) this.injectBean(resolutionContext, context, $instance);
    }

    protected Object injectBean(BeanResolutionContext resolutionContext, BeanContext context, Object bean) {
        return super.injectBean(resolutionContext, context, bean);
    }

    public $RepositoryIndexConfigurator$Definition() {
        this(RepositoryIndexConfigurator.class, $CONSTRUCTOR);
    }

    protected $RepositoryIndexConfigurator$Definition(Class type, AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
        super(type, constructor, $RepositoryIndexConfigurator$Definition$Reference.$ANNOTATION_METADATA, null, null, null, null, $TYPE_ARGUMENTS, Optional.of("javax.inject.Singleton"), false, false, false, true, false, false, false, false);
    }

    static {
        $TYPE_ARGUMENTS = AnnotationUtil.mapOf(new Object[]{"java.lang.Comparable", new Argument[]{Argument.of(SchemaConfigurator.class, "T")}});
        $CONSTRUCTOR = new AbstractInitializableBeanDefinition.MethodReference(RepositoryIndexConfigurator.class, "<init>", new Argument[]{Argument.of(RepositoryRegistry.class, "repositoryRegistry"), Argument.of(RegistryRepositoryConfig.class, "repositoryConfig"), Argument.of(List.class, "indexExtractors", new DefaultAnnotationMetadata((Map) AnnotationUtil.mapOf(new Object[]{"javax.inject.Named", AnnotationUtil.mapOf(new Object[]{"value", "repositoryIndex"})}), (Map) AnnotationUtil.mapOf(new Object[]{"javax.inject.Qualifier", Collections.EMPTY_MAP}), (Map) AnnotationUtil.mapOf(new Object[]{"javax.inject.Qualifier", Collections.EMPTY_MAP}), (Map) AnnotationUtil.mapOf(new Object[]{"javax.inject.Named", AnnotationUtil.mapOf(new Object[]{"value", "repositoryIndex"})}), (Map) AnnotationUtil.mapOf(new Object[]{"javax.inject.Qualifier", AnnotationUtil.internListOf(new Object[]{"javax.inject.Named"})}), false, true), new Argument[]{Argument.ofTypeVariable(SchemaExtractor.class, "E", (AnnotationMetadata) null, new Argument[]{Argument.ofTypeVariable(Index.class, "T", (AnnotationMetadata) null, new Argument[]{Argument.ofTypeVariable(Object.class, "SELF"), Argument.ofTypeVariable(IndexOptions.class, "I", (AnnotationMetadata) null, new Argument[]{Argument.ofTypeVariable(IndexOptions.class, "T", (AnnotationMetadata) null, Argument.ZERO_ARGUMENTS)})})})})}, new DefaultAnnotationMetadata((Map) AnnotationUtil.mapOf(new Object[]{"javax.inject.Inject", Collections.EMPTY_MAP}), Collections.EMPTY_MAP, Collections.EMPTY_MAP, (Map) AnnotationUtil.mapOf(new Object[]{"javax.inject.Inject", Collections.EMPTY_MAP}), Collections.EMPTY_MAP, false, true), false);
    }
}
