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
class $DocumentIdentifierValidationHandler$Definition extends AbstractInitializableBeanDefinition<DocumentIdentifierValidationHandler> implements BeanFactory<DocumentIdentifierValidationHandler> {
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

   public DocumentIdentifierValidationHandler build(BeanResolutionContext resolutionContext, BeanContext context, BeanDefinition<DocumentIdentifierValidationHandler> definition) {
      return (DocumentIdentifierValidationHandler)this.injectBean(resolutionContext, context, new DocumentIdentifierValidationHandler());
   }

   @Override
   protected Object injectBean(BeanResolutionContext resolutionContext, BeanContext context, Object bean) {
      return super.injectBean(resolutionContext, context, bean);
   }

   static {
      $CONSTRUCTOR = new AbstractInitializableBeanDefinition.MethodReference(
         DocumentIdentifierValidationHandler.class, "<init>", null, null, false
      );
   }

   public $DocumentIdentifierValidationHandler$Definition() {
      this(DocumentIdentifierValidationHandler.class, $CONSTRUCTOR);
   }

   protected $DocumentIdentifierValidationHandler$Definition(Class beanType, AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
      super(
         beanType,
         constructor,
         $DocumentIdentifierValidationHandler$Definition$Reference.$ANNOTATION_METADATA,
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
