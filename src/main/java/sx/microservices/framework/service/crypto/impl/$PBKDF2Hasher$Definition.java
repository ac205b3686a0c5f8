package sx.microservices.framework.service.crypto.impl;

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
class $PBKDF2Hasher$Definition extends AbstractInitializableBeanDefinition implements BeanFactory {
   private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR;

   public Object build(BeanResolutionContext resolutionContext, BeanContext context, BeanDefinition definition) {
      PBKDF2Hasher hasher = new PBKDF2Hasher();
      return (PBKDF2Hasher)injectBean(resolutionContext, context, hasher);
   }

   @Override
   protected Object injectBean(BeanResolutionContext resolutionContext, BeanContext context, Object bean) {
      return super.injectBean(resolutionContext, context, bean);
   }

   public $PBKDF2Hasher$Definition() {
      this(PBKDF2Hasher.class, $CONSTRUCTOR);
   }

   protected $PBKDF2Hasher$Definition(Class beanType, AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
      super(beanType, constructor, $PBKDF2Hasher$Definition$Reference.$ANNOTATION_METADATA, null, null, null, null, null, Optional.of("javax.inject.Singleton"), false, false, false, true, false, false, false, false);
   }

   static {
      $CONSTRUCTOR = new AbstractInitializableBeanDefinition.MethodReference(PBKDF2Hasher.class, "<init>", null, null, false);
   }
}
