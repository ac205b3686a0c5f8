package sx.microservices.framework.config;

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
import io.micronaut.inject.qualifiers.Qualifiers;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Executor;

@Generated
class $Executors$Definition extends AbstractInitializableBeanDefinition<Executors> implements BeanFactory<Executors> {
   private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR = new AbstractInitializableBeanDefinition.MethodReference(Executors.class, "<init>", new Argument[]{Argument.of(Executor.class, "executor", new DefaultAnnotationMetadata((Map)AnnotationUtil.mapOf("javax.inject.Named", AnnotationUtil.mapOf("value", "registry")), (Map)AnnotationUtil.mapOf("javax.inject.Qualifier", Collections.EMPTY_MAP), (Map)AnnotationUtil.mapOf("javax.inject.Qualifier", Collections.EMPTY_MAP), (Map)AnnotationUtil.mapOf("javax.inject.Named", AnnotationUtil.mapOf("value", "registry")), (Map)AnnotationUtil.mapOf("javax.inject.Qualifier", AnnotationUtil.internListOf(new Object[]{"javax.inject.Named"})), false, true), null)}, new DefaultAnnotationMetadata((Map)AnnotationUtil.mapOf("javax.inject.Inject", Collections.EMPTY_MAP), Collections.EMPTY_MAP, Collections.EMPTY_MAP, (Map)AnnotationUtil.mapOf("javax.inject.Inject", Collections.EMPTY_MAP), Collections.EMPTY_MAP, false, true), false);

   public Executors build(BeanResolutionContext resolutionContext, BeanContext beanContext, BeanDefinition<Executors> definition) {
      Executors bean = new Executors((Executor)super.getBeanForConstructorArgument(resolutionContext, beanContext, 0, Qualifiers.byName("registry")));
      return (Executors)this.injectBean(resolutionContext, beanContext, bean);
   }

   @Override
   protected Object injectBean(BeanResolutionContext resolutionContext, BeanContext beanContext, Object instance) {
      return super.injectBean(resolutionContext, beanContext, instance);
   }

   public $Executors$Definition() {
      this(Executors.class, $CONSTRUCTOR);
   }

   protected $Executors$Definition(Class beanType, AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
      super(beanType, constructor, $Executors$Definition$Reference.$ANNOTATION_METADATA, null, null, null, null, null, Optional.of("javax.inject.Singleton"), false, false, false, true, false, false, false, false);
   }
}
