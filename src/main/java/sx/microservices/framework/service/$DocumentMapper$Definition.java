package sx.microservices.framework.service;

import com.fasterxml.jackson.databind.ObjectMapper;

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

import sx.microservices.framework.service.schema.SchemaValidator;

/**
 * Builds bean defintion process for instantiation of bean type {@link sx.microservices.framework.service.DocumentMapper}.
 */
@SuppressWarnings("ALL")
@Generated
 class $DocumentMapper$Definition extends AbstractInitializableBeanDefinition<DocumentMapper> implements BeanFactory<DocumentMapper> {
    private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR = new AbstractInitializableBeanDefinition.MethodReference(DocumentMapper.class, "<init>",new Argument[]{Argument.of(ObjectMapper.class,"mapper"),Argument.of(SchemaValidator.class,"validator")},new DefaultAnnotationMetadata((Map)AnnotationUtil.mapOf("javax.inject.Inject", Collections.EMPTY_MAP),Collections.EMPTY_MAP,Collections.EMPTY_MAP,(Map)AnnotationUtil.mapOf("javax.inject.Inject", Collections.EMPTY_MAP),Collections.EMPTY_MAP,false,true),false);

    /**
     * Default constructor.
     */
    public $DocumentMapper$Definition() {
        this(DocumentMapper.class, $CONSTRUCTOR);
    }

    /**
     * Constructor.
     */
    protected $DocumentMapper$Definition(Class beanType, AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
        super(beanType,constructor,$DocumentMapper$Definition$Reference.$ANNOTATION_METADATA,null,null,null,null,null,Optional.of("javax.inject.Singleton"),false,false,false,true,false,false,false,false);
        
    }

    /**
     * Build the object.
     *
     * @param resolutionContext The resolutionContext
     * @param context The context
     * @param binding The definition
     *
     * @return The built object
     */
    @Override
    @SuppressWarnings("unchecked")
    public  DocumentMapper build(BeanResolutionContext resolutionContext, BeanContext context, BeanDefinition<DocumentMapper> binding) {
        final DocumentMapper $BEAN = (DocumentMapper) new DocumentMapper((ObjectMapper) super.getBeanForConstructorArgument(resolutionContext, context, 0, null),(SchemaValidator) super.getBeanForConstructorArgument(resolutionContext, context, 1, null));
            return (DocumentMapper) injectBean(resolutionContext,context, $BEAN);
    }

    /**
     * Injects the bean instance.
     *
     * @param resolutionContext The resolutionContext
     * @param context The context
     * @param bean The bean to inject
     *
     * @return The injected bean
     */
    @Override
    protected  Object injectBean(BeanResolutionContext resolutionContext, BeanContext context, Object bean) {
        return super.injectBean(resolutionContext, context, bean);
    }


}
