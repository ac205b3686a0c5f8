package sx.microservices.framework.storage.handler.impl;

import io.micronaut.configuration.arango.ArangoClient;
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

import sx.microservices.framework.config.database.RegistryDatabaseConfig;
import sx.microservices.framework.model.dao.Document;
import sx.microservices.framework.service.schema.SchemaManager;
import sx.microservices.registry.handlers.Chained;

@Generated
class $DocumentSaveLinksValidationHandler$Definition extends AbstractInitializableBeanDefinition<DocumentSaveLinksValidationHandler> implements BeanFactory<DocumentSaveLinksValidationHandler> {
   private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR;
   private static final Map $TYPE_ARGUMENTS = AnnotationUtil.mapOf(
      "java.lang.Comparable",
      new Argument[]{Argument.of(Chained.class, "T")},
      "sx.microservices.registry.handlers.contract.CreateHandler",
      new Argument[]{Argument.of(Document.class, "T")},
      "sx.microservices.registry.handlers.contract.SaveHandler",
      new Argument[]{Argument.of(Document.class, "T")},
      "sx.microservices.registry.handlers.contract.UpdateHandler",
      new Argument[]{Argument.of(Document.class, "T")}
   );

   public DocumentSaveLinksValidationHandler build(BeanResolutionContext resolutionContext, BeanContext context, BeanDefinition<DocumentSaveLinksValidationHandler> definition) {
      return (DocumentSaveLinksValidationHandler)this.injectBean(resolutionContext, context, new DocumentSaveLinksValidationHandler(
         (SchemaManager)super.getBeanForConstructorArgument(resolutionContext, context, 0, null),
         (ArangoClient)super.getBeanForConstructorArgument(resolutionContext, context, 1, null),
         (RegistryDatabaseConfig)super.getBeanForConstructorArgument(resolutionContext, context, 2, null)
      ));
   }

   @Override
   protected Object injectBean(BeanResolutionContext resolutionContext, BeanContext context, Object bean) {
      return super.injectBean(resolutionContext, context, bean);
   }

   static {
      $CONSTRUCTOR = new AbstractInitializableBeanDefinition.MethodReference(
         DocumentSaveLinksValidationHandler.class,
         "<init>",
         new Argument[]{
            Argument.of(SchemaManager.class, "schemaManager"),
            Argument.of(ArangoClient.class, "arangoClient"),
            Argument.of(RegistryDatabaseConfig.class, "databaseConfig")
         },
         null,
         false
      );
   }

   public $DocumentSaveLinksValidationHandler$Definition() {
      this(DocumentSaveLinksValidationHandler.class, $CONSTRUCTOR);
   }

   protected $DocumentSaveLinksValidationHandler$Definition(Class beanType, AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
      super(
         beanType,
         constructor,
         $DocumentSaveLinksValidationHandler$Definition$Reference.$ANNOTATION_METADATA,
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
