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

import sx.microservices.framework.config.context.TraversalContext;

/**
 * The bean definition for sx.microservices.framework.service.graph.impl.EdgeGraphSourceTraversal.
 *
 * @see sx.microservices.framework.service.graph.impl.EdgeGraphSourceTraversal
 */
@Generated
class $EdgeGraphSourceTraversal$Definition extends AbstractInitializableBeanDefinition<EdgeGraphSourceTraversal> implements BeanFactory<EdgeGraphSourceTraversal> {
    private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR = new AbstractInitializableBeanDefinition.MethodReference(EdgeGraphSourceTraversal.class, "<init>", new Argument[]{Argument.of(TraversalContext.class,"traversalContext")}, new DefaultAnnotationMetadata((Map) AnnotationUtil.mapOf("javax.inject.Inject", Collections.EMPTY_MAP), Collections.EMPTY_MAP, Collections.EMPTY_MAP, (Map) AnnotationUtil.mapOf("javax.inject.Inject", Collections.EMPTY_MAP), Collections.EMPTY_MAP, false, true), false);

    @Override
    public EdgeGraphSourceTraversal build(
            BeanResolutionContext resolutionContext,
            BeanContext context,
            BeanDefinition<EdgeGraphSourceTraversal> definition) {

        EdgeGraphSourceTraversal $instance = new EdgeGraphSourceTraversal((TraversalContext) super.getBeanForConstructorArgument(resolutionContext,context,0,null));
        return (EdgeGraphSourceTraversal) injectBean(resolutionContext, context, $instance);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Object injectBean(BeanResolutionContext resolutionContext,
                                                  BeanContext context,
                                                  Object bean) {
        return super.injectBean(resolutionContext,context, bean);
    }

    public $EdgeGraphSourceTraversal$Definition() {
        this(EdgeGraphSourceTraversal.class, $CONSTRUCTOR);
    }

    protected $EdgeGraphSourceTraversal$Definition(Class beanType, AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
        super(beanType, constructor, $EdgeGraphSourceTraversal$Definition$Reference.$ANNOTATION_METADATA,null,null,null,null,null, Optional.of("javax.inject.Singleton"), false, false, false, true, false, false, false, false);
    }
}
