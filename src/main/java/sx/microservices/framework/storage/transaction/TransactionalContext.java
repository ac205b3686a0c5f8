/*
 * Marks a method for interception by TransactionalContextInterceptor. It is kept at runtime so the
 * interceptor can read which schemas to use.
 */
package sx.microservices.framework.storage.transaction;

import io.micronaut.aop.Around;
import io.micronaut.context.annotation.Type;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import sx.microservices.framework.model.dao.Document;
import sx.microservices.framework.storage.transaction.impl.TransactionalContextInterceptor;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
@Around
@Type(TransactionalContextInterceptor.class)
public @interface TransactionalContext
{
	// These are three independent ways to name schemas, each empty by default: an argument
	// reference, literal names, or Document classes.
	String schemasFromArgument() default "";
	String[] schemas() default {};
	Class<? extends Document>[] documents() default {};
}
