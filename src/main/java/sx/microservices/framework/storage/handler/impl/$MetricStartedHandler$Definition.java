package sx.microservices.framework.storage.handler.impl;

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

import java.util.Map;
import java.util.Optional;

import sx.microservices.framework.model.dao.Document;
import sx.microservices.registry.handlers.Chained;

@Generated
class $MetricStartedHandler$Definition extends AbstractInitializableBeanDefinition<MetricStartedHandler> implements BeanFactory<MetricStartedHandler> {
  public MetricStartedHandler build(BeanResolutionContext beanResolutionContext, BeanContext beanContext, BeanDefinition beanDefinition) {
    return (MetricStartedHandler) injectBean(beanResolutionContext, beanContext, new MetricStartedHandler());
  }

  @Override
  protected Object injectBean(BeanResolutionContext beanResolutionContext, BeanContext beanContext, Object bean) {
    return super.injectBean(beanResolutionContext, beanContext, bean);
  }

  private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR = new AbstractInitializableBeanDefinition.MethodReference(MetricStartedHandler.class, "<init>", null, null, false);

  private static final Map $TYPE_ARGUMENTS = AnnotationUtil.mapOf("java.lang.Comparable", new Argument[] {Argument.of(Chained.class, "T")}, "sx.microservices.registry.handlers.contract.CreateHandler", new Argument[] {Argument.of(Document.class, "T")}, "sx.microservices.registry.handlers.contract.FindHandler", new Argument[] {Argument.of(Document.class, "T")}, "sx.microservices.registry.handlers.contract.PagingHandler", new Argument[] {Argument.of(Document.class, "T")}, "sx.microservices.registry.handlers.contract.SaveHandler", new Argument[] {Argument.of(Document.class, "T")}, "sx.microservices.registry.handlers.contract.SearchHandler", new Argument[] {Argument.of(Document.class, "T")}, "sx.microservices.registry.handlers.contract.UnlinkHandler", new Argument[] {Argument.of(Document.class, "T")}, "sx.microservices.registry.handlers.contract.UpdateHandler", new Argument[] {Argument.of(Document.class, "T")});

  public $MetricStartedHandler$Definition() {
    this(MetricStartedHandler.class, $CONSTRUCTOR);
  }

  protected $MetricStartedHandler$Definition(Class methodHandler,
      AbstractInitializableBeanDefinition.MethodOrFieldReference methodHandlerReference) {
    super(methodHandler, methodHandlerReference, $MetricStartedHandler$Definition$Reference.$ANNOTATION_METADATA, null, null, null, null, $TYPE_ARGUMENTS, Optional.of("javax.inject.Singleton"), false, false, false, true, false, false, false, false);
  }
}
