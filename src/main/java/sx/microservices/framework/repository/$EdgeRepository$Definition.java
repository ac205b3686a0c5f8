package sx.microservices.framework.repository;

import io.micronaut.configuration.arango.ArangoClient;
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

import sx.microservices.framework.config.context.RepositoryContext;
import sx.microservices.framework.model.dao.EdgeDocument;

@Generated
class $EdgeRepository$Definition extends AbstractInitializableBeanDefinition<EdgeRepository> implements BeanFactory<EdgeRepository> {
    private static final MethodOrFieldReference CONSTRUCTOR = new MethodReference(EdgeRepository.class, "<init>", new Argument[]{Argument.of(ArangoClient.class, "client"), Argument.of(RepositoryContext.class, "config")}, new DefaultAnnotationMetadata((Map)AnnotationUtil.mapOf("javax.inject.Inject", Collections.EMPTY_MAP), Collections.EMPTY_MAP, Collections.EMPTY_MAP, (Map)AnnotationUtil.mapOf("javax.inject.Inject", Collections.EMPTY_MAP), Collections.EMPTY_MAP, false, true), false);
    private static final Map TYPE_ARGUMENTS = AnnotationUtil.mapOf("sx.microservices.framework.repository.AbstractArangoRepository", new Argument[]{Argument.of(EdgeDocument.class, "T")}, "sx.microservices.framework.repository.Repository", new Argument[]{Argument.of(EdgeDocument.class, "T")});

    public EdgeRepository build(BeanResolutionContext resolutionContext, BeanContext context, BeanDefinition<EdgeRepository> definition) {
        EdgeRepository $instance = (EdgeRepository)this.injectBean(resolutionContext, context, new EdgeRepository((ArangoClient)super.getBeanForConstructorArgument(resolutionContext, context, 0, null), (RepositoryContext)super.getBeanForConstructorArgument(resolutionContext, context, 1, null)));
        return $instance;
    }

    @Override
    protected Object injectBean(BeanResolutionContext resolutionContext, BeanContext context, Object bean) {
        return super.injectBean(resolutionContext, context, bean);
    }

    public $EdgeRepository$Definition() {
        this(EdgeRepository.class, CONSTRUCTOR);
    }

    protected $EdgeRepository$Definition(Class beanType, MethodOrFieldReference constructor) {
        super(beanType, constructor, $EdgeRepository$Definition$Reference.$ANNOTATION_METADATA, null, null, null, null, TYPE_ARGUMENTS, Optional.of("javax.inject.Singleton"), false, false, false, true, false, false, false, false);
    }
}
