package sx.microservices.framework.service.configurator.system;

import io.micronaut.context.AbstractInitializableBeanDefinition;
import io.micronaut.context.AbstractInitializableBeanDefinition.MethodOrFieldReference;
import io.micronaut.context.AbstractInitializableBeanDefinition.MethodReference;
import io.micronaut.context.BeanContext;
import io.micronaut.context.BeanResolutionContext;
import io.micronaut.core.annotation.Generated;
import io.micronaut.inject.BeanDefinition;
import io.micronaut.inject.BeanFactory;

import java.util.Optional;

@Generated
class $ConfiguratorPhaseContext$Definition extends AbstractInitializableBeanDefinition implements BeanFactory {
   private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR = new AbstractInitializableBeanDefinition.MethodReference(ConfiguratorPhaseContext.class, "<init>", null, null, false);

   public Object build(BeanResolutionContext resolutionContext, BeanContext beanContext, BeanDefinition beanDefinition) {
      ConfiguratorPhaseContext $instance = new ConfiguratorPhaseContext();
      return this.injectBean(resolutionContext, beanContext, $instance);
   }

   @Override
   protected Object injectBean(BeanResolutionContext resolutionContext, BeanContext beanContext, Object beanInstance) {
      return super.injectBean(resolutionContext, beanContext, beanInstance);
   }

   public $ConfiguratorPhaseContext$Definition() {
      this(ConfiguratorPhaseContext.class, $CONSTRUCTOR);
   }

   protected $ConfiguratorPhaseContext$Definition(Class beanType, AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
      super(beanType, constructor, $ConfiguratorPhaseContext$Definition$Reference.$ANNOTATION_METADATA, null, null, null, null, null, Optional.of("javax.inject.Singleton"), false, false, false, true, false, false, false, false);
   }
}
