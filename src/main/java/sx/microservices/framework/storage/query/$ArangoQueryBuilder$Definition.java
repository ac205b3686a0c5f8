package sx.microservices.framework.storage.query;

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

import sx.microservices.framework.service.schema.SchemaManager;
import sx.microservices.framework.storage.query.filter.FilterParser;
import sx.microservices.framework.storage.query.limit.LimitParser;
import sx.microservices.framework.storage.query.result.ResultParser;
import sx.microservices.framework.storage.query.search.SearchParser;
import sx.microservices.framework.storage.query.sorting.SortParser;

@Generated
class $ArangoQueryBuilder$Definition extends AbstractInitializableBeanDefinition<ArangoQueryBuilder> implements BeanFactory<ArangoQueryBuilder> {
   private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR = new AbstractInitializableBeanDefinition.MethodReference(ArangoQueryBuilder.class, "<init>", new Argument[]{Argument.of(SchemaManager.class, "schemaManager"), Argument.of(SortParser.class, "sortParser"), Argument.of(FilterParser.class, "filterParser"), Argument.of(SearchParser.class, "searchParser"), Argument.of(LimitParser.class, "limitParser"), Argument.of(ResultParser.class, "resultParser")}, new DefaultAnnotationMetadata((Map)AnnotationUtil.mapOf("javax.inject.Inject", Collections.EMPTY_MAP), Collections.EMPTY_MAP, Collections.EMPTY_MAP, (Map)AnnotationUtil.mapOf("javax.inject.Inject", Collections.EMPTY_MAP), Collections.EMPTY_MAP, false, true), false);

   public ArangoQueryBuilder build(BeanResolutionContext context, BeanContext beanContext, BeanDefinition<ArangoQueryBuilder> definition) {
      ArangoQueryBuilder builder = new ArangoQueryBuilder((SchemaManager)super.getBeanForConstructorArgument(context, beanContext, 0, null), (SortParser)super.getBeanForConstructorArgument(context, beanContext, 1, null), (FilterParser)super.getBeanForConstructorArgument(context, beanContext, 2, null), (SearchParser)super.getBeanForConstructorArgument(context, beanContext, 3, null), (LimitParser)super.getBeanForConstructorArgument(context, beanContext, 4, null), (ResultParser)super.getBeanForConstructorArgument(context, beanContext, 5, null));
      return (ArangoQueryBuilder)this.injectBean(context, beanContext, builder);
   }

   @Override
   protected Object injectBean(BeanResolutionContext context, BeanContext beanContext, Object bean) {
      return super.injectBean(context, beanContext, bean);
   }

   public $ArangoQueryBuilder$Definition() {
      this(ArangoQueryBuilder.class, $CONSTRUCTOR);
   }

   protected $ArangoQueryBuilder$Definition(Class beanType, AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
      super(beanType, constructor, $ArangoQueryBuilder$Definition$Reference.$ANNOTATION_METADATA, null, null, null, null, null, Optional.of("javax.inject.Singleton"), false, false, false, true, false, false, false, false);
   }
}
