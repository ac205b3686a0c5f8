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
import io.micronaut.inject.annotation.DefaultAnnotationMetadata;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;

import sx.microservices.framework.config.context.StorageContext;
import sx.microservices.framework.service.configurator.impl.LinkConfigurator;
import sx.microservices.framework.service.graph.EdgeService;
import sx.microservices.registry.handlers.Chained;

@Generated
class $DocumentInboundLinksValidationHandler$Definition extends AbstractInitializableBeanDefinition<DocumentInboundLinksValidationHandler> implements BeanFactory<DocumentInboundLinksValidationHandler> {
   private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR;
   private static final Map $TYPE_ARGUMENTS = AnnotationUtil.mapOf(
      "java.lang.Comparable", new Argument[]{Argument.of(Chained.class, "T")}
   );

   public DocumentInboundLinksValidationHandler build(BeanResolutionContext resolutionContext, BeanContext context, BeanDefinition<DocumentInboundLinksValidationHandler> definition) {
      return (DocumentInboundLinksValidationHandler)this.injectBean(resolutionContext, context, new DocumentInboundLinksValidationHandler(
         (EdgeService)super.getBeanForConstructorArgument(resolutionContext, context, 0, null),
         (LinkConfigurator)super.getBeanForConstructorArgument(resolutionContext, context, 1, null),
         (StorageContext)super.getBeanForConstructorArgument(resolutionContext, context, 2, null)
      ));
   }

   @Override
   protected Object injectBean(BeanResolutionContext resolutionContext, BeanContext context, Object bean) {
      return super.injectBean(resolutionContext, context, bean);
   }

   static {
      $CONSTRUCTOR = new AbstractInitializableBeanDefinition.MethodReference(
         DocumentInboundLinksValidationHandler.class,
         "<init>",
         new Argument[]{
            Argument.of(EdgeService.class, "edgeService"),
            Argument.of(LinkConfigurator.class, "linkConfigurator"),
            Argument.of(StorageContext.class, "config")
         },
         new DefaultAnnotationMetadata(
            (Map) AnnotationUtil.mapOf(
               "javax.inject.Inject", Collections.EMPTY_MAP
            ),
            Collections.EMPTY_MAP,
            Collections.EMPTY_MAP,
            (Map) AnnotationUtil.mapOf(
               "javax.inject.Inject", Collections.EMPTY_MAP
            ),
            Collections.EMPTY_MAP,
            false,
            true
         ),
         false
      );
   }

   public $DocumentInboundLinksValidationHandler$Definition() {
      this(DocumentInboundLinksValidationHandler.class, $CONSTRUCTOR);
   }

   protected $DocumentInboundLinksValidationHandler$Definition(Class beanType, AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
      super(
         beanType,
         constructor,
         $DocumentInboundLinksValidationHandler$Definition$Reference.$ANNOTATION_METADATA,
         null,
         null,
         null,
         null,
         $TYPE_ARGUMENTS,
         Optional.of("javax.inject.Singleton"),
         false,
         false,
         false,
         true,
         false,
         false,
         false,
         false
      );
   }
}
