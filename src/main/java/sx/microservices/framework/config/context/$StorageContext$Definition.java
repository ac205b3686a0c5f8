package sx.microservices.framework.config.context;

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

import sx.microservices.framework.config.Executors;
import sx.microservices.framework.config.database.RegistryDatabaseConfig;
import sx.microservices.framework.config.storage.RegistryStorageConfig;
import sx.microservices.framework.config.validation.RegistryValidationStorageConfig;
import sx.microservices.framework.service.graph.EdgeService;
import sx.microservices.framework.service.link.LinkSupplier;
import sx.microservices.framework.storage.expand.Expander;
import sx.microservices.framework.storage.query.QueryBuilder;

@Generated
class $StorageContext$Definition extends AbstractInitializableBeanDefinition<StorageContext> implements BeanFactory<StorageContext> {
   private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR = new AbstractInitializableBeanDefinition.MethodReference(StorageContext.class, "<init>", new Argument[]{Argument.of(RegistryStorageConfig.class, "storageConfig"), Argument.of(RegistryValidationStorageConfig.class, "validationConfig"), Argument.of(RegistryDatabaseConfig.class, "databaseConfig"), Argument.of(QueryBuilder.class, "queryBuilder"), Argument.of(EdgeService.class, "edgeService"), Argument.of(LinkSupplier.class, "linkSupplier"), Argument.of(Expander.class, "expander"), Argument.of(Executors.class, "executors")}, new DefaultAnnotationMetadata((Map)AnnotationUtil.mapOf("javax.inject.Inject", Collections.EMPTY_MAP), Collections.EMPTY_MAP, Collections.EMPTY_MAP, (Map)AnnotationUtil.mapOf("javax.inject.Inject", Collections.EMPTY_MAP), Collections.EMPTY_MAP, false, true), false);

   public StorageContext build(BeanResolutionContext resolutionContext, BeanContext beanContext, BeanDefinition<StorageContext> definition) {
      StorageContext bean = new StorageContext((RegistryStorageConfig)super.getBeanForConstructorArgument(resolutionContext, beanContext, 0, null), (RegistryValidationStorageConfig)super.getBeanForConstructorArgument(resolutionContext, beanContext, 1, null), (RegistryDatabaseConfig)super.getBeanForConstructorArgument(resolutionContext, beanContext, 2, null), (QueryBuilder)super.getBeanForConstructorArgument(resolutionContext, beanContext, 3, null), (EdgeService)super.getBeanForConstructorArgument(resolutionContext, beanContext, 4, null), (LinkSupplier)super.getBeanForConstructorArgument(resolutionContext, beanContext, 5, null), (Expander)super.getBeanForConstructorArgument(resolutionContext, beanContext, 6, null), (Executors)super.getBeanForConstructorArgument(resolutionContext, beanContext, 7, null));
      return (StorageContext)this.injectBean(resolutionContext, beanContext, bean);
   }

   @Override
   protected Object injectBean(BeanResolutionContext resolutionContext, BeanContext beanContext, Object instance) {
      return super.injectBean(resolutionContext, beanContext, instance);
   }

   public $StorageContext$Definition() {
      this(StorageContext.class, $CONSTRUCTOR);
   }

   protected $StorageContext$Definition(Class beanType, AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
      super(beanType, constructor, $StorageContext$Definition$Reference.$ANNOTATION_METADATA, null, null, null, null, null, Optional.of("javax.inject.Singleton"), false, false, false, true, false, false, false, false);
   }
}
