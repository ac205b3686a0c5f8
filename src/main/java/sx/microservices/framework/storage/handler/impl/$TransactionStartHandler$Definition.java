package sx.microservices.framework.storage.handler.impl;

import io.micronaut.context.BeanContext;
import io.micronaut.context.BeanResolutionContext;
import io.micronaut.core.annotation.AnnotationUtil;
import io.micronaut.core.annotation.Generated;
import io.micronaut.core.type.Argument;
import io.micronaut.inject.BeanDefinition;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;

import sx.microservices.framework.model.dao.Document;
import sx.microservices.framework.storage.transaction.TransactionManager;
import sx.microservices.registry.handlers.Chained;

@Generated
class $TransactionStartHandler$Definition extends io.micronaut.context.AbstractInitializableBeanDefinition<TransactionStartHandler> implements io.micronaut.inject.BeanFactory<TransactionStartHandler> {
    private static final io.micronaut.context.AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR = new io.micronaut.context.AbstractInitializableBeanDefinition.MethodReference(TransactionStartHandler.class, "<init>", new Argument[]{Argument.of(TransactionManager.class, "transactionManager")}, new io.micronaut.inject.annotation.DefaultAnnotationMetadata((Map) AnnotationUtil.mapOf("javax.inject.Inject",Collections.EMPTY_MAP), Collections.EMPTY_MAP, Collections.EMPTY_MAP, (Map) AnnotationUtil.mapOf("javax.inject.Inject",Collections.EMPTY_MAP), Collections.EMPTY_MAP, false, true), false);

    public TransactionStartHandler build(BeanResolutionContext resolutionContext, BeanContext beanContext, BeanDefinition<TransactionStartHandler> definition) {
        return (TransactionStartHandler)this.injectBean(resolutionContext, beanContext, new TransactionStartHandler((TransactionManager)super.getBeanForConstructorArgument(resolutionContext, beanContext, 0, null)));
    }

    @Override
    protected Object injectBean(BeanResolutionContext resolutionContext, BeanContext beanContext, Object bean) {
        return super.injectBean(resolutionContext, beanContext, bean);
    }

    public $TransactionStartHandler$Definition() {
        this(TransactionStartHandler.class, $CONSTRUCTOR);
    }

    protected $TransactionStartHandler$Definition(Class beanType, io.micronaut.context.AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
        super(beanType, constructor, $TransactionStartHandler$Definition$Reference.$ANNOTATION_METADATA, null, null, null, null, $TYPE_ARGUMENTS, Optional.of("javax.inject.Singleton"), false, false, false, true, false, false, false, false);
    }

    private static final Map $TYPE_ARGUMENTS = AnnotationUtil.mapOf("java.lang.Comparable", new Argument[]{Argument.of(Chained.class, "T")}, "sx.microservices.registry.handlers.contract.CreateHandler", new Argument[]{Argument.of(Document.class, "T")}, "sx.microservices.registry.handlers.contract.SaveHandler", new Argument[]{Argument.of(Document.class, "T")}, "sx.microservices.registry.handlers.contract.UnlinkHandler", new Argument[]{Argument.of(Document.class, "T")}, "sx.microservices.registry.handlers.contract.UpdateHandler", new Argument[]{Argument.of(Document.class, "T")});
}
