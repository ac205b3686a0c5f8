package sx.microservices.framework.storage.query.search.impl;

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

import sx.microservices.framework.service.configurator.impl.RepositoryViewIndexConfigurator;

@Generated
class $ArangoSearchParser$Definition extends AbstractInitializableBeanDefinition<ArangoSearchParser> implements BeanFactory<ArangoSearchParser> {
   private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR;

   public ArangoSearchParser build(BeanResolutionContext resolutionContext, BeanContext beanContext, BeanDefinition<ArangoSearchParser> definition) {
      return (ArangoSearchParser)this.injectBean(resolutionContext, beanContext, new ArangoSearchParser((RepositoryViewIndexConfigurator)super.getBeanForConstructorArgument(resolutionContext, beanContext, 0, null)));
   }

   @Override
   protected Object injectBean(BeanResolutionContext resolutionContext, BeanContext beanContext, Object bean) {
      return super.injectBean(resolutionContext, beanContext, bean);
   }

   public $ArangoSearchParser$Definition() {
      this(ArangoSearchParser.class, $CONSTRUCTOR);
   }

   protected $ArangoSearchParser$Definition(Class beanType, AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
      super(beanType, constructor, $ArangoSearchParser$Definition$Reference.$ANNOTATION_METADATA, null, null, null, null, null, Optional.of("javax.inject.Singleton"), false, false, false, true, false, false, false, false);
   }

   static {
      $CONSTRUCTOR = new AbstractInitializableBeanDefinition.MethodReference(ArangoSearchParser.class, "<init>", new Argument[]{Argument.of(RepositoryViewIndexConfigurator.class, "configurator")}, new DefaultAnnotationMetadata((Map)AnnotationUtil.mapOf("javax.inject.Inject", Collections.EMPTY_MAP), Collections.EMPTY_MAP, Collections.EMPTY_MAP, (Map)AnnotationUtil.mapOf("javax.inject.Inject", Collections.EMPTY_MAP), Collections.EMPTY_MAP, false, true), false);
   }
}
