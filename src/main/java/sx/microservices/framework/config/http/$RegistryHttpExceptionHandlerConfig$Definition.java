package sx.microservices.framework.config.http;

import io.micronaut.context.AbstractInitializableBeanDefinition;
import io.micronaut.context.AbstractInitializableBeanDefinition.MethodOrFieldReference;
import io.micronaut.context.AbstractInitializableBeanDefinition.MethodReference;
import io.micronaut.context.BeanContext;
import io.micronaut.context.BeanResolutionContext;
import io.micronaut.core.annotation.AnnotationUtil;
import io.micronaut.core.annotation.AnnotationValue;
import io.micronaut.core.annotation.Generated;
import io.micronaut.core.type.Argument;
import io.micronaut.inject.BeanDefinition;
import io.micronaut.inject.BeanFactory;
import io.micronaut.inject.annotation.AnnotationMetadataSupport;
import io.micronaut.inject.annotation.DefaultAnnotationMetadata;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;

@Generated
class $RegistryHttpExceptionHandlerConfig$Definition extends AbstractInitializableBeanDefinition<RegistryHttpExceptionHandlerConfig> implements BeanFactory<RegistryHttpExceptionHandlerConfig> {
   private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR;
   private static final AbstractInitializableBeanDefinition.MethodReference[] $INJECTION_METHODS;

   public RegistryHttpExceptionHandlerConfig build(BeanResolutionContext resolutionContext, BeanContext beanContext, BeanDefinition<RegistryHttpExceptionHandlerConfig> definition) {
      RegistryHttpExceptionHandlerConfig config = new RegistryHttpExceptionHandlerConfig();
      return (RegistryHttpExceptionHandlerConfig)this.injectBean(resolutionContext, beanContext, config);
   }

   static {
      Map defaultValues;
      $INJECTION_METHODS = new AbstractInitializableBeanDefinition.MethodReference[]{new AbstractInitializableBeanDefinition.MethodReference(RegistryHttpExceptionHandlerConfig.class, "setPrintStackTrace", new Argument[]{Argument.of(Boolean.TYPE, "printStackTrace")}, new DefaultAnnotationMetadata((Map)AnnotationUtil.mapOf("io.micronaut.context.annotation.PropertySource", AnnotationUtil.mapOf("value", new AnnotationValue[]{new AnnotationValue("io.micronaut.context.annotation.Property", (Map)AnnotationUtil.mapOf("name", "registry.http.exception-handler.print-stack-trace"), defaultValues = AnnotationMetadataSupport.getDefaultValues("io.micronaut.context.annotation.Property"))})), Collections.EMPTY_MAP, Collections.EMPTY_MAP, (Map)AnnotationUtil.mapOf("io.micronaut.context.annotation.PropertySource", AnnotationUtil.mapOf("value", new AnnotationValue[]{new AnnotationValue("io.micronaut.context.annotation.Property", (Map)AnnotationUtil.mapOf("name", "registry.http.exception-handler.print-stack-trace"), defaultValues)})), Collections.EMPTY_MAP, false, true), false)};
      $CONSTRUCTOR = new AbstractInitializableBeanDefinition.MethodReference(RegistryHttpExceptionHandlerConfig.class, "<init>", (Argument[])null, null, false);
   }

   @Override
   protected Object injectBean(BeanResolutionContext resolutionContext, BeanContext beanContext, Object bean) {
      if(this.containsProperties(resolutionContext, beanContext)) {
         RegistryHttpExceptionHandlerConfig config = (RegistryHttpExceptionHandlerConfig)bean;
         Optional valueForPath;
         if((valueForPath = this.getValueForPath(resolutionContext, beanContext, Argument.of((Class)Boolean.TYPE, "enabled"), "registry.http.exception-handler.registry-enabled.enabled")).isPresent()) {
            try {
               config.getRegistryEnabled().setEnabled(((Boolean)valueForPath.get()).booleanValue());
            } catch (NoSuchMethodError e) {
               ;
            }
         }

         if((valueForPath = this.getValueForPath(resolutionContext, beanContext, Argument.of((Class)Boolean.TYPE, "enabled"), "registry.http.exception-handler.timeout-enabled.enabled")).isPresent()) {
            try {
               config.getTimeoutEnabled().setEnabled(((Boolean)valueForPath.get()).booleanValue());
            } catch (NoSuchMethodError e) {
               ;
            }
         }

         if((valueForPath = this.getValueForPath(resolutionContext, beanContext, Argument.of((Class)Boolean.TYPE, "enabled"), "registry.http.exception-handler.circuit-enabled.enabled")).isPresent()) {
            try {
               config.getCircuitEnabled().setEnabled(((Boolean)valueForPath.get()).booleanValue());
            } catch (NoSuchMethodError e) {
               ;
            }
         }

         if((valueForPath = this.getValueForPath(resolutionContext, beanContext, Argument.of((Class)Boolean.TYPE, "enabled"), "registry.http.exception-handler.status-enabled.enabled")).isPresent()) {
            try {
               config.getStatusEnabled().setEnabled(((Boolean)valueForPath.get()).booleanValue());
            } catch (NoSuchMethodError e) {
               ;
            }
         }

         if(this.containsPropertyValue(resolutionContext, beanContext, "registry.http.exception-handler.print-stack-trace")) {
            Object printStackTrace = super.getPropertyValueForSetter(resolutionContext, beanContext, "setPrintStackTrace", $INJECTION_METHODS[0].arguments[0], "registry.http.exception-handler.print-stack-trace", null);
            config.setPrintStackTrace(((Boolean)printStackTrace).booleanValue());
         }

         return super.injectBean(resolutionContext, beanContext, bean);
      } else {
         return super.injectBean(resolutionContext, beanContext, bean);
      }
   }

   public $RegistryHttpExceptionHandlerConfig$Definition() {
      this(RegistryHttpExceptionHandlerConfig.class, $CONSTRUCTOR);
   }

   protected $RegistryHttpExceptionHandlerConfig$Definition(Class beanType, AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
      super(beanType, constructor, $RegistryHttpExceptionHandlerConfig$Definition$Reference.$ANNOTATION_METADATA, $INJECTION_METHODS, null, null, null, null, Optional.of("javax.inject.Singleton"), false, false, false, true, false, true, false, false);
   }
}
