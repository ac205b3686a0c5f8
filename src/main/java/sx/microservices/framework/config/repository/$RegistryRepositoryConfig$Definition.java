package sx.microservices.framework.config.repository;

import io.micronaut.context.AbstractInitializableBeanDefinition;
import io.micronaut.context.BeanContext;
import io.micronaut.context.BeanResolutionContext;
import io.micronaut.core.annotation.Generated;
import io.micronaut.core.type.Argument;
import io.micronaut.inject.BeanDefinition;
import io.micronaut.inject.BeanFactory;

import java.util.Optional;

@Generated
class $RegistryRepositoryConfig$Definition extends AbstractInitializableBeanDefinition<RegistryRepositoryConfig> implements BeanFactory<RegistryRepositoryConfig> {
  private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR = new MethodReference(RegistryRepositoryConfig.class, "<init>", (Argument[])null, null, false);

  public RegistryRepositoryConfig build(BeanResolutionContext resolutionContext, BeanContext context, BeanDefinition<RegistryRepositoryConfig> definition) {
    RegistryRepositoryConfig instance = new RegistryRepositoryConfig();
    return (RegistryRepositoryConfig)this.injectBean(resolutionContext, context, instance);
  }

  @Override
  protected Object injectBean(BeanResolutionContext resolutionContext, BeanContext context, Object bean) {
    if (this.containsProperties(resolutionContext, context)) {
      RegistryRepositoryConfig config = (RegistryRepositoryConfig)bean;
      Optional autoCreateValue = this.getValueForPath(resolutionContext, context, Argument.of(Boolean.TYPE, "auto-create"), "registry.repository.index.auto-create");
      if (autoCreateValue.isPresent()) {
        try {
          config.getIndex().setAutoCreate((Boolean)autoCreateValue.get());
        } catch (NoSuchMethodError e) {
        }
      }

      Optional autoCreateViewValue = this.getValueForPath(resolutionContext, context, Argument.of(Boolean.TYPE, "auto-create-view"), "registry.repository.index.auto-create-view");
      if (autoCreateViewValue.isPresent()) {
        try {
          config.getIndex().setAutoCreateView((Boolean)autoCreateViewValue.get());
        } catch (NoSuchMethodError e) {
        }
      }

      Optional viewInBackgroundValue = this.getValueForPath(resolutionContext, context, Argument.of(Boolean.TYPE, "view-in-background"), "registry.repository.index.view-in-background");
      if (viewInBackgroundValue.isPresent()) {
        try {
          config.getIndex().setViewInBackground((Boolean)viewInBackgroundValue.get());
        } catch (NoSuchMethodError e) {
        }
      }

      Optional systemInBackgroundValue = this.getValueForPath(resolutionContext, context, Argument.of(Boolean.TYPE, "system-in-background"), "registry.repository.index.system-in-background");
      if (systemInBackgroundValue.isPresent()) {
        try {
          config.getIndex().setSystemInBackground((Boolean)systemInBackgroundValue.get());
        } catch (NoSuchMethodError e) {
        }
      }

      Optional customInBackgroundValue = this.getValueForPath(resolutionContext, context, Argument.of(Boolean.TYPE, "custom-in-background"), "registry.repository.index.custom-in-background");
      if (customInBackgroundValue.isPresent()) {
        try {
          config.getIndex().setCustomInBackground((Boolean)customInBackgroundValue.get());
        } catch (NoSuchMethodError e) {
        }
      }

      Optional collectionAutoCreateValue = this.getValueForPath(resolutionContext, context, Argument.of(Boolean.TYPE, "auto-create"), "registry.repository.collection.auto-create");
      if (collectionAutoCreateValue.isPresent()) {
        try {
          config.getCollection().setAutoCreate((Boolean)collectionAutoCreateValue.get());
        } catch (NoSuchMethodError e) {
        }
      }
    }

    return super.injectBean(resolutionContext, context, bean);
  }

  public $RegistryRepositoryConfig$Definition() {
    this(RegistryRepositoryConfig.class, $CONSTRUCTOR);
  }

  protected $RegistryRepositoryConfig$Definition(Class<RegistryRepositoryConfig> type, AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
    super(type, constructor, $RegistryRepositoryConfig$Definition$Reference.$ANNOTATION_METADATA, null, null, null, null, null, Optional.of("javax.inject.Singleton"), false, false, false, true, false, true, false, false);
  }
}
