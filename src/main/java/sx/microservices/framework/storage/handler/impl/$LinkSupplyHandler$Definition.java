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

import sx.microservices.framework.model.dao.Document;
import sx.microservices.framework.service.link.LinkSupplier;
import sx.microservices.registry.handlers.Chained;

@Generated
class $LinkSupplyHandler$Definition extends AbstractInitializableBeanDefinition<LinkSupplyHandler> implements BeanFactory<LinkSupplyHandler> {
   private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR;
   private static final Map $TYPE_ARGUMENTS = AnnotationUtil.mapOf(
      "java.lang.Comparable",
      new Argument[]{Argument.of(Chained.class, "T")},
      "sx.microservices.registry.handlers.contract.CreateHandler",
      new Argument[]{Argument.of(Document.class, "T")},
      "sx.microservices.registry.handlers.contract.SaveHandler",
      new Argument[]{Argument.of(Document.class, "T")},
      "sx.microservices.registry.handlers.contract.UnlinkHandler",
      new Argument[]{Argument.of(Document.class, "T")},
      "sx.microservices.registry.handlers.contract.UpdateHandler",
      new Argument[]{Argument.of(Document.class, "T")}
   );

   public LinkSupplyHandler build(BeanResolutionContext resolutionContext, BeanContext context, BeanDefinition<LinkSupplyHandler> definition) {
      return (LinkSupplyHandler)this.injectBean(resolutionContext, context, new LinkSupplyHandler(
         (LinkSupplier)super.getBeanForConstructorArgument(resolutionContext, context, 0, null)
      ));
   }

   @Override
   protected Object injectBean(BeanResolutionContext resolutionContext, BeanContext context, Object bean) {
      return super.injectBean(resolutionContext, context, bean);
   }

   static {
      $CONSTRUCTOR = new AbstractInitializableBeanDefinition.MethodReference(
         LinkSupplyHandler.class,
         "<init>",
         new Argument[]{Argument.of(LinkSupplier.class, "linkSupplier")},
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

   public $LinkSupplyHandler$Definition() {
      this(LinkSupplyHandler.class, $CONSTRUCTOR);
   }

   protected $LinkSupplyHandler$Definition(Class beanType, AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
      super(
         beanType,
         constructor,
         $LinkSupplyHandler$Definition$Reference.$ANNOTATION_METADATA,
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
