package sx.microservices.framework.storage.transaction.impl;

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

import sx.microservices.framework.service.schema.SchemaManager;
import sx.microservices.framework.storage.transaction.TransactionManager;

@Generated
class $TransactionalContextInterceptor$Definition extends AbstractInitializableBeanDefinition implements BeanFactory {
    private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR;
    private static final Map $TYPE_ARGUMENTS;

    public Object build(BeanResolutionContext resolutionContext, BeanContext context, BeanDefinition definition) {
        TransactionalContextInterceptor $instance = new TransactionalContextInterceptor((SchemaManager)super.getBeanForConstructorArgument(resolutionContext, context, 0, null), (TransactionManager)super.getBeanForConstructorArgument(resolutionContext, context, 1, null));
        return (TransactionalContextInterceptor)this.injectBean(resolutionContext, context, $instance);
    }

    @Override
    protected Object injectBean(BeanResolutionContext resolutionContext, BeanContext context, Object bean) {
        return super.injectBean(resolutionContext, context, bean);
    }

    public $TransactionalContextInterceptor$Definition() {
        this(TransactionalContextInterceptor.class, $CONSTRUCTOR);
    }

    protected $TransactionalContextInterceptor$Definition(Class $type, AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
        super($type, constructor, $TransactionalContextInterceptor$Definition$Reference.$ANNOTATION_METADATA, null, null, null, null, $TYPE_ARGUMENTS, Optional.of("javax.inject.Singleton"), false, false, false, true, false, false, false, false);
    }

    static {
        $CONSTRUCTOR = new AbstractInitializableBeanDefinition.MethodReference(TransactionalContextInterceptor.class, "<init>", new Argument[]{Argument.of(SchemaManager.class, "schemaManager"), Argument.of(TransactionManager.class, "transactionManager")}, new DefaultAnnotationMetadata((Map) AnnotationUtil.mapOf("javax.inject.Inject", Collections.EMPTY_MAP), Collections.EMPTY_MAP, Collections.EMPTY_MAP, (Map) AnnotationUtil.mapOf("javax.inject.Inject", Collections.EMPTY_MAP), Collections.EMPTY_MAP, false, true), false);
        $TYPE_ARGUMENTS = AnnotationUtil.mapOf("io.micronaut.aop.Interceptor", new Argument[]{Argument.of(Object.class, "T"), Argument.of(Object.class, "R")}, "io.micronaut.aop.MethodInterceptor", new Argument[]{Argument.of(Object.class, "T"), Argument.of(Object.class, "R")});
    }
}
