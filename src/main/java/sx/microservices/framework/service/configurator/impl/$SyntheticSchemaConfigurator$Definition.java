package sx.microservices.framework.service.configurator.impl;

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

import sx.microservices.framework.service.configurator.SchemaConfigurator;
import sx.microservices.framework.service.schema.SchemaManager;

@Generated
class $SyntheticSchemaConfigurator$Definition extends AbstractInitializableBeanDefinition<SyntheticSchemaConfigurator> implements BeanFactory<SyntheticSchemaConfigurator> {
    private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR;
    private static final Map $TYPE_ARGUMENTS;

    public SyntheticSchemaConfigurator build(BeanResolutionContext resolutionContext, BeanContext context, BeanDefinition<SyntheticSchemaConfigurator> definition) {
        SyntheticSchemaConfigurator $instance = new SyntheticSchemaConfigurator((SchemaManager) super.getBeanForConstructorArgument(resolutionContext, context, 0, null));
        return (SyntheticSchemaConfigurator) this.injectBean(resolutionContext, context, $instance);
    }

    protected Object injectBean(BeanResolutionContext resolutionContext, BeanContext context, Object bean) {
        return super.injectBean(resolutionContext, context, bean);
    }

    public $SyntheticSchemaConfigurator$Definition() {
        this(SyntheticSchemaConfigurator.class, $CONSTRUCTOR);
    }

    protected $SyntheticSchemaConfigurator$Definition(Class type, AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
        super(type, constructor, $SyntheticSchemaConfigurator$Definition$Reference.$ANNOTATION_METADATA, null, null, null, null, $TYPE_ARGUMENTS, Optional.of("javax.inject.Singleton"), false, false, false, true, false, false, false, false);
    }

    static {
        $TYPE_ARGUMENTS = AnnotationUtil.mapOf(new Object[]{"java.lang.Comparable", new Argument[]{Argument.of(SchemaConfigurator.class, "T")}});
        $CONSTRUCTOR = new AbstractInitializableBeanDefinition.MethodReference(SyntheticSchemaConfigurator.class, "<init>", new Argument[]{Argument.of(SchemaManager.class, "schemaManager")}, new DefaultAnnotationMetadata((Map) AnnotationUtil.mapOf(new Object[]{"javax.inject.Inject", Collections.EMPTY_MAP}), Collections.EMPTY_MAP, Collections.EMPTY_MAP, (Map) AnnotationUtil.mapOf(new Object[]{"javax.inject.Inject", Collections.EMPTY_MAP}), Collections.EMPTY_MAP, false, true), false);
    }
}
