package sx.microservices.framework.service.configurator.system;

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

import sx.microservices.framework.service.configurator.SchemaConfigurator;

@Generated
class $FinishPhaseConfigurator$Definition extends AbstractInitializableBeanDefinition implements BeanFactory {
   private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR;
   private static final Map $TYPE_ARGUMENTS;

   public Object build(BeanResolutionContext resolutionContext, BeanContext beanContext, BeanDefinition beanDefinition) {
      FinishPhaseConfigurator $instance = new FinishPhaseConfigurator((ConfiguratorPhaseContext)super.getBeanForConstructorArgument(resolutionContext, beanContext, 0, null));
      return this.injectBean(resolutionContext, beanContext, $instance);
   }

   @Override
   protected Object injectBean(BeanResolutionContext resolutionContext, BeanContext beanContext, Object beanInstance) {
      return super.injectBean(resolutionContext, beanContext, beanInstance);
   }

   public $FinishPhaseConfigurator$Definition() {
      this(FinishPhaseConfigurator.class, $CONSTRUCTOR);
   }

   protected $FinishPhaseConfigurator$Definition(Class beanType, AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
      super(beanType, constructor, $FinishPhaseConfigurator$Definition$Reference.$ANNOTATION_METADATA, null, null, null, null, $TYPE_ARGUMENTS, Optional.of("javax.inject.Singleton"), false, false, false, true, false, false, false, false);
   }

   static {
      $TYPE_ARGUMENTS = AnnotationUtil.mapOf("java.lang.Comparable", new Argument[]{Argument.of(SchemaConfigurator.class, "T")});
      $CONSTRUCTOR = new AbstractInitializableBeanDefinition.MethodReference(FinishPhaseConfigurator.class, "<init>", new Argument[]{Argument.of(ConfiguratorPhaseContext.class, "phaseContext")}, new DefaultAnnotationMetadata((Map) AnnotationUtil.mapOf("javax.inject.Inject", Collections.EMPTY_MAP), Collections.EMPTY_MAP, Collections.EMPTY_MAP, (Map) AnnotationUtil.mapOf("javax.inject.Inject", Collections.EMPTY_MAP), Collections.EMPTY_MAP, false, true), false);
   }
}
