package sx.microservices.framework.storage.transaction.impl;

import io.micronaut.configuration.arango.ArangoClient;
import io.micronaut.context.AbstractInitializableBeanDefinition;
import io.micronaut.context.BeanContext;
import io.micronaut.context.BeanResolutionContext;
import io.micronaut.core.annotation.AnnotationUtil;
import io.micronaut.core.annotation.Generated;
import io.micronaut.core.type.Argument;
import io.micronaut.core.type.TypeVariableResolver;
import io.micronaut.inject.BeanDefinition;
import io.micronaut.inject.BeanFactory;
import io.micronaut.inject.annotation.DefaultAnnotationMetadata;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import sx.microservices.framework.config.database.RegistryDatabaseConfig;
import sx.microservices.framework.service.schema.SchemaManager;
import sx.microservices.framework.storage.transaction.TransactionSupplier;

@Generated
class $ArangoTransactionManager$Definition extends AbstractInitializableBeanDefinition implements BeanFactory {
    private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR;

    public Object build(BeanResolutionContext resolutionContext, BeanContext context, BeanDefinition definition) {
        ArangoTransactionManager $instance = new ArangoTransactionManager((ArangoClient)super.getBeanForConstructorArgument(resolutionContext, context, 0, null), (SchemaManager)super.getBeanForConstructorArgument(resolutionContext, context, 1, null), (RegistryDatabaseConfig)super.getBeanForConstructorArgument(resolutionContext, context, 2, null), (List)super.getBeansOfTypeForConstructorArgument(resolutionContext, context, 3, ((TypeVariableResolver)((AbstractInitializableBeanDefinition.MethodReference)$CONSTRUCTOR).arguments[3]).getTypeParameters()[0], null));
        return (ArangoTransactionManager)this.injectBean(resolutionContext, context, $instance);
    }

    @Override
    protected Object injectBean(BeanResolutionContext resolutionContext, BeanContext context, Object bean) {
        return super.injectBean(resolutionContext, context, bean);
    }

    public $ArangoTransactionManager$Definition() {
        this(ArangoTransactionManager.class, $CONSTRUCTOR);
    }

    protected $ArangoTransactionManager$Definition(Class $type, AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
        super($type, constructor, $ArangoTransactionManager$Definition$Reference.$ANNOTATION_METADATA, null, null, null, null, null, Optional.of("javax.inject.Singleton"), false, false, false, true, false, false, false, false);
    }

    static {
        $CONSTRUCTOR = new AbstractInitializableBeanDefinition.MethodReference(ArangoTransactionManager.class, "<init>", new Argument[]{Argument.of(ArangoClient.class, "client"), Argument.of(SchemaManager.class, "schemaManager"), Argument.of(RegistryDatabaseConfig.class, "databaseConfig"), Argument.of(List.class, "suppliers", null, new Argument[]{Argument.ofTypeVariable(TransactionSupplier.class, "E")})}, new DefaultAnnotationMetadata((Map) AnnotationUtil.mapOf("javax.inject.Inject", Collections.EMPTY_MAP), Collections.EMPTY_MAP, Collections.EMPTY_MAP, (Map) AnnotationUtil.mapOf("javax.inject.Inject", Collections.EMPTY_MAP), Collections.EMPTY_MAP, false, true), false);
    }
}
