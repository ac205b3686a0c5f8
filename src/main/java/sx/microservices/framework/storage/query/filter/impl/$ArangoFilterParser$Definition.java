package sx.microservices.framework.storage.query.filter.impl;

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

import sx.microservices.framework.service.schema.SchemaManager;
import sx.microservices.framework.storage.query.filter.RsqlOperator;

@Generated
class $ArangoFilterParser$Definition extends AbstractInitializableBeanDefinition<ArangoFilterParser> implements BeanFactory<ArangoFilterParser> {
   private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR = new AbstractInitializableBeanDefinition.MethodReference(ArangoFilterParser.class, "<init>", new Argument[]{Argument.of(SchemaManager.class, "schemaManager"), Argument.of(List.class, "operators", null, new Argument[]{Argument.ofTypeVariable(RsqlOperator.class, "E")})}, new DefaultAnnotationMetadata((Map)AnnotationUtil.mapOf("javax.inject.Inject", Collections.EMPTY_MAP), Collections.EMPTY_MAP, Collections.EMPTY_MAP, (Map)AnnotationUtil.mapOf("javax.inject.Inject", Collections.EMPTY_MAP), Collections.EMPTY_MAP, false, true), false);

   public ArangoFilterParser build(BeanResolutionContext resolutionContext, BeanContext beanContext, BeanDefinition<ArangoFilterParser> definition) {
      return (ArangoFilterParser) injectBean(resolutionContext, beanContext, new ArangoFilterParser((SchemaManager) super.getBeanForConstructorArgument(resolutionContext, beanContext, 0, null), (List) super.getBeansOfTypeForConstructorArgument(resolutionContext, beanContext, 1, ((TypeVariableResolver) ((AbstractInitializableBeanDefinition.MethodReference) $CONSTRUCTOR).arguments[1]).getTypeParameters()[0], null)));
   }

   @Override
   protected Object injectBean(BeanResolutionContext resolutionContext, BeanContext beanContext, Object bean) {
      return super.injectBean(resolutionContext, beanContext, bean);
   }

   public $ArangoFilterParser$Definition() {
      this(ArangoFilterParser.class, $CONSTRUCTOR);
   }

   protected $ArangoFilterParser$Definition(Class beanType, AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
      super(beanType, constructor, $ArangoFilterParser$Definition$Reference.$ANNOTATION_METADATA, null, null, null, null, null, Optional.of("javax.inject.Singleton"), false, false, false, true, false, false, false, false);
   }
}
