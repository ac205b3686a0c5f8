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

import sx.microservices.framework.service.crypto.Encryptor;

@Generated
class $DocumentSimpleEncryptor$Definition extends AbstractInitializableBeanDefinition implements BeanFactory {
   private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR;

   public Object build(BeanResolutionContext resolutionContext, BeanContext context, BeanDefinition definition) {
      DocumentSimpleEncryptor encryptor = new DocumentSimpleEncryptor((Encryptor)super.getBeanForConstructorArgument(resolutionContext, context, 0, null));
      return (DocumentSimpleEncryptor)injectBean(resolutionContext, context, encryptor);
   }

   @Override
   protected Object injectBean(BeanResolutionContext resolutionContext, BeanContext context, Object bean) {
      return super.injectBean(resolutionContext, context, bean);
   }

   public $DocumentSimpleEncryptor$Definition() {
      this(DocumentSimpleEncryptor.class, $CONSTRUCTOR);
   }

   protected $DocumentSimpleEncryptor$Definition(Class beanType, AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
      super(beanType, constructor, $DocumentSimpleEncryptor$Definition$Reference.$ANNOTATION_METADATA, null, null, null, null, null, Optional.of("javax.inject.Singleton"), false, false, false, true, false, false, false, false);
   }

   static {
      $CONSTRUCTOR = new AbstractInitializableBeanDefinition.MethodReference(DocumentSimpleEncryptor.class, "<init>", new Argument[]{Argument.of(Encryptor.class, "encryptor")}, null, false);
   }
}
