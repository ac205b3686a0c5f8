package sx.microservices.framework.service.schema.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for redefine schema options
 * Currently supports override just 'collection'.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface SchemaOptions {

    /**
     * Allows override collection which mapped to schema.
     *
     * @return collection name
     */
    String collection() default "";
}
