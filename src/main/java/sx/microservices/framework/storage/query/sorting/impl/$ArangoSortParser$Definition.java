package sx.microservices.framework.storage.query.sorting.impl;

import io.micronaut.context.AbstractInitializableBeanDefinition;
import io.micronaut.context.BeanContext;
import io.micronaut.context.BeanResolutionContext;
import io.micronaut.core.annotation.Generated;
import io.micronaut.inject.BeanDefinition;
import io.micronaut.inject.BeanFactory;

import java.util.Optional;

@Generated
class $ArangoSortParser$Definition extends AbstractInitializableBeanDefinition implements BeanFactory {
    private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR;

    public Object build(BeanResolutionContext resolutionContext, BeanContext context, BeanDefinition definition) {
        ArangoSortParser $instance = new ArangoSortParser();
        return (ArangoSortParser)this.injectBean(resolutionContext, context, $instance);
    }

    @Override
    protected Object injectBean(BeanResolutionContext resolutionContext, BeanContext context, Object bean) {
        return super.injectBean(resolutionContext, context, bean);
    }

    public $ArangoSortParser$Definition() {
        this(ArangoSortParser.class, $CONSTRUCTOR);
    }

    protected $ArangoSortParser$Definition(Class $type, AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
        super($type, constructor, $ArangoSortParser$Definition$Reference.$ANNOTATION_METADATA, null, null, null, null, null, Optional.of("javax.inject.Singleton"), false, false, false, true, false, false, false, false);
    }

    static {
        $CONSTRUCTOR = new AbstractInitializableBeanDefinition.MethodReference(ArangoSortParser.class, "<init>", null, null, false);
    }
}
