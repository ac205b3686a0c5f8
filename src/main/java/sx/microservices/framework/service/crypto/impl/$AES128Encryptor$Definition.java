package sx.microservices.framework.service.crypto.impl;

import io.micronaut.context.AbstractInitializableBeanDefinition;
import io.micronaut.context.AbstractInitializableBeanDefinition.MethodOrFieldReference;
import io.micronaut.context.AbstractInitializableBeanDefinition.MethodReference;
import io.micronaut.context.BeanContext;
import io.micronaut.context.BeanResolutionContext;
import io.micronaut.core.annotation.Generated;
import io.micronaut.core.type.Argument;
import io.micronaut.inject.BeanDefinition;
import io.micronaut.inject.BeanFactory;

import java.util.Optional;

import sx.microservices.framework.config.crypto.RegistryCryptoConfig;

@Generated
class $AES128Encryptor$Definition extends AbstractInitializableBeanDefinition implements BeanFactory {
   private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR;

   public Object build(BeanResolutionContext resolutionContext, BeanContext context, BeanDefinition definition) {
      AES128Encryptor encryptor = new AES128Encryptor((RegistryCryptoConfig)super.getBeanForConstructorArgument(resolutionContext, context, 0, null));
      return (AES128Encryptor)injectBean(resolutionContext, context, encryptor);
   }

   @Override
   protected Object injectBean(BeanResolutionContext resolutionContext, BeanContext context, Object bean) {
      return super.injectBean(resolutionContext, context, bean);
   }

   public $AES128Encryptor$Definition() {
      this(AES128Encryptor.class, $CONSTRUCTOR);
   }

   protected $AES128Encryptor$Definition(Class beanType, AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
      super(beanType, constructor, $AES128Encryptor$Definition$Reference.$ANNOTATION_METADATA, null, null, null, null, null, Optional.of("javax.inject.Singleton"), false, false, false, true, false, false, false, false);
   }

   static {
      $CONSTRUCTOR = new AbstractInitializableBeanDefinition.MethodReference(AES128Encryptor.class, "<init>", new Argument[]{Argument.of(RegistryCryptoConfig.class, "cryptoConfig")}, null, false);
   }
}
