package sx.microservices.framework.config.context;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.micronaut.context.AbstractInitializableBeanDefinition;
import io.micronaut.context.AbstractInitializableBeanDefinition.MethodOrFieldReference;
import io.micronaut.context.AbstractInitializableBeanDefinition.MethodReference;
import io.micronaut.context.BeanContext;
import io.micronaut.context.BeanResolutionContext;
import io.micronaut.core.annotation.AnnotationUtil;
import io.micronaut.core.annotation.Generated;
import io.micronaut.core.type.Argument;
import io.micronaut.core.type.TypeVariableResolver;
import io.micronaut.inject.BeanDefinition;
import io.micronaut.inject.BeanFactory;
import io.micronaut.inject.annotation.DefaultAnnotationMetadata;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import sx.microservices.framework.config.Executors;
import sx.microservices.framework.config.database.RegistryDatabaseConfig;
import sx.microservices.framework.config.repository.RegistryRepositoryConfig;
import sx.microservices.framework.config.storage.RegistryStorageConfig;
import sx.microservices.framework.repository.DocumentSerializer;
import sx.microservices.framework.service.schema.SchemaManager;
import sx.microservices.framework.storage.query.filter.FilterParser;
import sx.microservices.framework.storage.query.result.ResultParser;

@Generated
class $RepositoryContext$Definition extends AbstractInitializableBeanDefinition<RepositoryContext> implements BeanFactory<RepositoryContext> {
   private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR = new AbstractInitializableBeanDefinition.MethodReference(RepositoryContext.class, "<init>", new Argument[]{Argument.of(RegistryRepositoryConfig.class, "config"), Argument.of(RegistryDatabaseConfig.class, "databaseConfig"), Argument.of(RegistryStorageConfig.class, "storageConfig"), Argument.of(SchemaManager.class, "schemaManager"), Argument.of(ObjectMapper.class, "mapper"), Argument.of(Executors.class, "executors"), Argument.of(List.class, "serializers", null, new Argument[]{Argument.ofTypeVariable(DocumentSerializer.class, "E")}), Argument.of(FilterParser.class, "filterParser"), Argument.of(ResultParser.class, "resultParser")}, new DefaultAnnotationMetadata((Map)AnnotationUtil.mapOf("javax.inject.Inject", Collections.EMPTY_MAP), Collections.EMPTY_MAP, Collections.EMPTY_MAP, (Map)AnnotationUtil.mapOf("javax.inject.Inject", Collections.EMPTY_MAP), Collections.EMPTY_MAP, false, true), false);

   public RepositoryContext build(BeanResolutionContext resolutionContext, BeanContext beanContext, BeanDefinition<RepositoryContext> definition) {
      // the serializers argument is resolved by the element type of its list
      RepositoryContext bean = new RepositoryContext((RegistryRepositoryConfig)super.getBeanForConstructorArgument(resolutionContext, beanContext, 0, null), (RegistryDatabaseConfig)super.getBeanForConstructorArgument(resolutionContext, beanContext, 1, null), (RegistryStorageConfig)super.getBeanForConstructorArgument(resolutionContext, beanContext, 2, null), (SchemaManager)super.getBeanForConstructorArgument(resolutionContext, beanContext, 3, null), (ObjectMapper)super.getBeanForConstructorArgument(resolutionContext, beanContext, 4, null), (Executors)super.getBeanForConstructorArgument(resolutionContext, beanContext, 5, null), (List)super.getBeansOfTypeForConstructorArgument(resolutionContext, beanContext, 6, ((TypeVariableResolver)((AbstractInitializableBeanDefinition.MethodReference)$CONSTRUCTOR).arguments[6]).getTypeParameters()[0], null), (FilterParser)super.getBeanForConstructorArgument(resolutionContext, beanContext, 7, null), (ResultParser)super.getBeanForConstructorArgument(resolutionContext, beanContext, 8, null));
      return (RepositoryContext)this.injectBean(resolutionContext, beanContext, bean);
   }

   @Override
   protected Object injectBean(BeanResolutionContext resolutionContext, BeanContext beanContext, Object instance) {
      return super.injectBean(resolutionContext, beanContext, instance);
   }

   public $RepositoryContext$Definition() {
      this(RepositoryContext.class, $CONSTRUCTOR);
   }

   protected $RepositoryContext$Definition(Class beanType, AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
      super(beanType, constructor, $RepositoryContext$Definition$Reference.$ANNOTATION_METADATA, null, null, null, null, null, Optional.of("javax.inject.Singleton"), false, false, false, true, false, false, false, false);
   }
}
