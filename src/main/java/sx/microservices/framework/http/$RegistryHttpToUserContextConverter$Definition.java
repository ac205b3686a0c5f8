package sx.microservices.framework.http;

import io.micronaut.context.AbstractInitializableBeanDefinition;
import io.micronaut.context.AbstractInitializableBeanDefinition.MethodOrFieldReference;
import io.micronaut.context.AbstractInitializableBeanDefinition.MethodReference;
import io.micronaut.context.BeanContext;
import io.micronaut.context.BeanResolutionContext;
import io.micronaut.core.annotation.AnnotationUtil;
import io.micronaut.core.annotation.Generated;
import io.micronaut.core.type.Argument;
import io.micronaut.http.HttpRequest;
import io.micronaut.inject.BeanDefinition;
import io.micronaut.inject.BeanFactory;
import io.micronaut.inject.annotation.DefaultAnnotationMetadata;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;

import sx.microservices.management.context.convert.HttpRequestToUserContextConverter;
import sx.microservices.registry.handlers.security.UserContext;

@Generated
        class $RegistryHttpToUserContextConverter$Definition extends AbstractInitializableBeanDefinition<RegistryHttpToUserContextConverter> implements BeanFactory<RegistryHttpToUserContextConverter> {
  private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR = new AbstractInitializableBeanDefinition.MethodReference(RegistryHttpToUserContextConverter.class, "<init>", new Argument[]{Argument.of(HttpRequestToUserContextConverter.class,"userContextConverter")}, new DefaultAnnotationMetadata((Map)AnnotationUtil.mapOf("javax.inject.Inject", Collections.EMPTY_MAP), Collections.EMPTY_MAP, Collections.EMPTY_MAP, (Map)AnnotationUtil.mapOf("javax.inject.Inject", Collections.EMPTY_MAP), Collections.EMPTY_MAP, false, true), false);
  private static final Map $TYPE_ARGUMENTS = AnnotationUtil.mapOf("io.micronaut.core.convert.TypeConverter", new Argument[]{Argument.of(HttpRequest.class,"S",null, new Argument[]{Argument.ofTypeVariable(Object.class,"B")}),Argument.of(UserContext.class,"T")});

  /**
   * Builds the bean {@link RegistryHttpToUserContextConverter}
   *
   * @param resolutionContext The resolution context
   * @param context The context
   * @param def The abstract bean definition
   */
  @Override
  public RegistryHttpToUserContextConverter build(BeanResolutionContext resolutionContext, BeanContext context,
                      BeanDefinition<RegistryHttpToUserContextConverter> def) {
    
    RegistryHttpToUserContextConverter $instance = new RegistryHttpToUserContextConverter((HttpRequestToUserContextConverter) super.getBeanForConstructorArgument(resolutionContext, context, 0, null));
    $instance = (RegistryHttpToUserContextConverter) this.injectBean(resolutionContext, context, $instance);
    return $instance;
  }


  @Override
  protected Object injectBean(BeanResolutionContext resolutionContext, BeanContext context, Object bean) {
    return super.injectBean(resolutionContext, context, bean);
  }


  /**
   * Default constructor. Used to construct the definition of the bean
   */
  public $RegistryHttpToUserContextConverter$Definition() {
    this(RegistryHttpToUserContextConverter.class, $CONSTRUCTOR);
  }

  /**
   * Constructor used internally by subclasses to construct the definition of the bean
   * 
   * @param type The bean type
   * @param constructor The constructor
   */
  protected $RegistryHttpToUserContextConverter$Definition(Class<RegistryHttpToUserContextConverter> type,
      AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
    super(type, constructor, $RegistryHttpToUserContextConverter$Definition$Reference.$ANNOTATION_METADATA, null, null, null, null, $TYPE_ARGUMENTS, Optional.of("javax.inject.Singleton"), false, false, false, true, false, false, false, false);
  }
}
