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
import sx.microservices.framework.service.MetricsService;
import sx.microservices.registry.handlers.Chained;

@Generated
class $MetricReporterHandler$Definition extends AbstractInitializableBeanDefinition<MetricReporterHandler> implements BeanFactory<MetricReporterHandler> {
  public MetricReporterHandler build(BeanResolutionContext beanResolutionContext, BeanContext beanContext, BeanDefinition beanDefinition) {
    return (MetricReporterHandler) injectBean(beanResolutionContext, beanContext, new MetricReporterHandler((MetricsService) super.getBeanForConstructorArgument(beanResolutionContext, beanContext, 0, null)));
  }

  @Override
  protected Object injectBean(BeanResolutionContext beanResolutionContext, BeanContext beanContext, Object bean) {
    return super.injectBean(beanResolutionContext, beanContext, bean);
  }

  private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR = new AbstractInitializableBeanDefinition.MethodReference(MetricReporterHandler.class, "<init>", new Argument[] {Argument.of(MetricsService.class, "metricsService")}, null, false);

  private static final Map $TYPE_ARGUMENTS = AnnotationUtil.mapOf("java.lang.Comparable", new Argument[] {Argument.of(Chained.class, "T")}, "sx.microservices.registry.handlers.contract.CreateHandler", new Argument[] {Argument.of(Document.class, "T")}, "sx.microservices.registry.handlers.contract.FindHandler", new Argument[] {Argument.of(Document.class, "T")}, "sx.microservices.registry.handlers.contract.PagingHandler", new Argument[] {Argument.of(Document.class, "T")}, "sx.microservices.registry.handlers.contract.SaveHandler", new Argument[] {Argument.of(Document.class, "T")}, "sx.microservices.registry.handlers.contract.SearchHandler", new Argument[] {Argument.of(Document.class, "T")}, "sx.microservices.registry.handlers.contract.UnlinkHandler", new Argument[] {Argument.of(Document.class, "T")}, "sx.microservices.registry.handlers.contract.UpdateHandler", new Argument[] {Argument.of(Document.class, "T")});

  public $MetricReporterHandler$Definition() {
    this(MetricReporterHandler.class, $CONSTRUCTOR);
  }

  protected $MetricReporterHandler$Definition(Class methodHandler,
      AbstractInitializableBeanDefinition.MethodOrFieldReference methodHandlerReference) {
    super(methodHandler, methodHandlerReference, $MetricReporterHandler$Definition$Reference.$ANNOTATION_METADATA, null, null, null, null, $TYPE_ARGUMENTS, Optional.of("javax.inject.Singleton"), false, false, false, true, false, false, false, false);
  }
}
