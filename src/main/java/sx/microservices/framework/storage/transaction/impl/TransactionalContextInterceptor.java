/*
 * Micronaut method interceptor for the transaction phase that runs methods annotated with
 * @TransactionalContext inside a stream transaction. It resolves schemas from the annotation's
 * schemas, its documents (as simple class names) or a named argument, maps them to collections,
 * and reuses the caller's transaction when that already covers them. Otherwise it starts a
 * transaction, replaces the UserContextImpl argument with a copy carrying it, proceeds, and then
 * commits or rolls back depending on whether the call failed. Blocking methods wait for all of
 * this with join. For methods returning a CompletionStage, commit or rollback is chained after the
 * returned stage.
 */
package sx.microservices.framework.storage.transaction.impl;

import io.micronaut.aop.InterceptPhase;
import io.micronaut.aop.MethodInterceptor;
import io.micronaut.aop.MethodInvocationContext;
import io.micronaut.core.annotation.AnnotationValue;
import io.micronaut.core.type.ArgumentValue;
import io.micronaut.core.type.MutableArgumentValue;
import io.micronaut.core.util.ArrayUtils;
import io.micronaut.core.util.CollectionUtils;
import io.micronaut.core.util.StringUtils;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletionStage;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sx.microservices.framework.service.schema.SchemaManager;
import sx.microservices.framework.storage.transaction.TransactionManager;
import sx.microservices.framework.storage.transaction.TransactionalContext;
import sx.microservices.framework.util.BeanUtils;
import sx.microservices.registry.handlers.security.UserContext;
import sx.microservices.registry.handlers.security.impl.UserContextImpl;

@Singleton
public class TransactionalContextInterceptor implements MethodInterceptor<Object, Object> {
    private final Logger logger = LoggerFactory.getLogger(BeanUtils.getBeanOriginal(getClass()));
    private final TransactionManager transactionManager;
    private final SchemaManager schemaManager;

    @Inject
    public TransactionalContextInterceptor(SchemaManager schemaManager, TransactionManager transactionManager) {
        this.schemaManager = schemaManager;
        this.transactionManager = transactionManager;
    }

    @Override
    public int getOrder() {
        // Places this interceptor at the framework's transaction position relative to other
        // interceptors.
        return InterceptPhase.TRANSACTION.getPosition();
    }

    @Override
    public Object intercept(MethodInvocationContext<Object, Object> method) {
        AnnotationValue<TransactionalContext> annotation = method.getAnnotation(TransactionalContext.class);
        if (annotation == null) {
            logger.warn("No @TransactionalContext annotation is present!");
            return method.proceed();
        }
        // Only an argument whose value is a UserContextImpl counts, so a null context or another
        // implementation proceeds without a transaction.
        Optional<MutableArgumentValue<UserContext>> contextFromArguments = getContextFromArguments(method);
        if (contextFromArguments.isEmpty()) {
            logger.warn("Found @TransactionalContext but UserContext parameter is missing for method: {}", method.getMethodName());
            return method.proceed();
        }

        final UserContext context = contextFromArguments.get().getValue();

        Set<String> schemas = getSchemasForTransaction(method, annotation);
        Set<String> collections = getCollectionsForTransaction(schemas);
        logger.debug("Found '{}' schemas for transaction for {}", collections, context);
        // The coverage check uses only the schemas' own collections, not the supplier extras or
        // "edges" that startForSchemas would add. For example, a context transaction over {a,
        // edges} satisfies a method needing {a}.
        if (context.transaction() != null && context.transaction().getCollections().containsAll(collections)) {
            logger.debug("Transaction already present in context {}", context);
            return method.proceed();
        }

        // The choice between the two paths rests on the declared return type, not on the runtime
        // value.
        final boolean isFuture = CompletionStage.class.isAssignableFrom(method.getReturnType().getType());
        if (!isFuture) {
            logger.debug("Wrapping blocking method with Transaction for {}", context);
            // join waits for start, the method call and the commit or rollback, and returns the
            // method's result. A failure anywhere surfaces as a CompletionException.
            return transactionManager.startForSchemas(schemas, false, context)
                .thenApply(tx -> {
                    UserContext txContext = UserContextImpl.builder(context).setTransaction(tx).build();
                    // Replacing the argument lets the method see the transaction, and lets
                    // handleTransactionContext detect by identity that one was started.
                    contextFromArguments.get().setValue(txContext);
                    return method.proceed();
                })
                .whenComplete((r, e) -> handleTransactionContext(method, context, e))
                .join();
        }

        logger.debug("Wrapping non-blocking CompletionStage method with Transaction for {}", context);
        // The returned stage completes only after commit or rollback, which whenComplete runs once
        // the method's own stage has finished.
        return transactionManager.startForSchemas(schemas, false, context)
            .thenCompose(tx -> {
                UserContext txContext = UserContextImpl.builder(context).setTransaction(tx).build();
                contextFromArguments.get().setValue(txContext);
                return (CompletionStage) method.proceed();
            }).whenComplete((r, e) -> handleTransactionContext(method, context, (Throwable) e));
    }

    /**
     * A non-null throwable means rollback, otherwise commit. Both block until the database
     * answers. Nothing is ended when the argument is still the caller's context, that is when the
     * transaction did not start.
     */
    private void handleTransactionContext(MethodInvocationContext<Object, Object> method, UserContext context,
                                          Throwable throwable) {
        // The argument is read again because its value was replaced inside the start callback, not
        // in this method's caller.
        getContextFromArguments(method).map(ArgumentValue::getValue)
            .filter(txContext -> txContext != context)
            .ifPresent(txContext -> {
                if (throwable != null) {
                    logger.debug("Transaction '{}' ROLLBACK initiated for {}", txContext.transaction().getId(), txContext);
                    transactionManager.rollback(txContext.transaction(), txContext).join();
                } else {
                    logger.debug("Transaction '{}' COMMIT initiated for {}", txContext.transaction().getId(), txContext);
                    transactionManager.commit(txContext.transaction(), txContext).join();

                }
            });
    }

    private Optional<MutableArgumentValue<UserContext>> getContextFromArguments(MethodInvocationContext<Object, Object> method) {
        logger.debug("Looking for UserContext in method '{}'", method.getMethodName());
        // Picks the first matching parameter; the cast assumes the invocation's parameter values
        // are mutable so they can be replaced.
        return method.getParameters().values().stream()
            .filter(a -> a.getValue() instanceof UserContextImpl)
            .map(a -> (MutableArgumentValue<UserContext>) a)
            .findFirst();
    }

    /**
     * Used only for the coverage check in intercept.
     */
    private Set<String> getCollectionsForTransaction(Set<String> schemas) {
        return schemas.stream().map(schemaManager::getCollectionOrThrow).collect(Collectors.toSet());
    }
    
    private Set<String> getSchemasForTransaction(MethodInvocationContext<Object, Object> method,
                                                 AnnotationValue<TransactionalContext> annotation) {
        // Both annotation members must resolve to a value, otherwise orElseThrow raises
        // NoSuchElementException.
        String[] schemas = annotation.get("schemas", String[].class).orElseThrow();
        Class<?>[] documents = annotation.get("documents", Class[].class).orElseThrow();
        if (ArrayUtils.isNotEmpty(schemas) && ArrayUtils.isNotEmpty(documents)) {
            throw new IllegalStateException("@TransactionalContext both 'schemas' and 'documents' parameters are present!");
        }

        // getting extra schemas from arguments
        Set<String> schemasFromArgument = annotation.get("schemasFromArgument", String.class)
                .filter(StringUtils::isNotEmpty)
                .map(a -> getSchemasFromArgument(method, a))
                .orElse(Collections.emptySet());

        // Precedence is schemas, then documents, then the argument alone; the argument's schemas
        // are merged with either list. Schemas {"A"} with an argument value ["B", "A"] gives {"A",
        // "B"}.
        if (ArrayUtils.isNotEmpty(schemas)) {
            if (CollectionUtils.isNotEmpty(schemasFromArgument)) {
                if (logger.isTraceEnabled()) {
                    logger.trace("Preparing @TransactionalContext for schemas {} and schemasFromArgument {}",
                            ArrayUtils.toString(schemas), schemasFromArgument);
                }
                return Stream.concat(Stream.of(schemas), schemasFromArgument.stream()).collect(Collectors.toSet());
            } else {
                if (logger.isTraceEnabled()) {
                    logger.trace("Preparing @TransactionalContext for schemas {}", ArrayUtils.toString(schemas));
                }
                // Set.of rejects duplicate elements, so a repeated name in the schemas array
                // throws IllegalArgumentException.
                return Set.of(schemas);
            }
        }

        if (ArrayUtils.isNotEmpty(documents)) {
            // Each document class contributes its simple name as the schema name.
            Stream<String> documentStream = Arrays.stream(documents).map(Class::getSimpleName);
            if (CollectionUtils.isNotEmpty(schemasFromArgument)) {
                if (logger.isTraceEnabled()) {
                    logger.trace("Preparing @TransactionalContext for documents {} and schemasFromArgument {}",
                            ArrayUtils.toString(documents), schemasFromArgument);
                }
                return Stream.concat(documentStream, schemasFromArgument.stream()).collect(Collectors.toSet());
            } else {
                if (logger.isTraceEnabled()) {
                    logger.trace("Preparing @TransactionalContext for schemas {}", ArrayUtils.toString(documents));
                }
                return documentStream.collect(Collectors.toSet());
            }
        }

        if (CollectionUtils.isNotEmpty(schemasFromArgument)) {
            logger.trace("Preparing @TransactionalContext schemasFromArgument {}", schemasFromArgument);
            return schemasFromArgument;
        }

        // Reached when all three sources are empty, including when the named argument holds no
        // String values.
        logger.error("@TransactionalContext must declared schemas or documents parameter to transact!");
        throw new IllegalStateException("@TransactionalContext 'schemas' and 'documents' parameters are empty!");

    }

    @SuppressWarnings("unchecked")
    private Set<String> getSchemasFromArgument(MethodInvocationContext<Object, Object> method, String argumentName) {
        // Parameters are matched by name. A String value gives one schema and a Collection gives
        // its String elements; any other value, including null, maps to a null stream, which
        // flatMap treats as empty.
        return method.getParameters().values().stream()
            .filter(a -> a.getName().equals(argumentName))
            .flatMap(a -> {
                Object value = a.getValue();
                if (value instanceof String) {
                    return Stream.of(value);
                } else if (value instanceof Collection<?>) {
                    return ((Collection<Object>) value).stream();
                }
                return null;
            }).filter(v -> v instanceof String)
            .map(v -> (String) v)
            .collect(Collectors.toSet());
    }
}
