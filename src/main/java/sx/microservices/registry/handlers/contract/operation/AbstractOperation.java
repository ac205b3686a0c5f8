package sx.microservices.registry.handlers.contract.operation;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import sx.microservices.registry.handlers.security.UserContext;

/**
 * State shared by all operations: context, schema, collection, result, failure and finished flag.
 *
 * @param <R> the result type
 * @param <S> the concrete operation type
 */
public abstract class AbstractOperation<R, S extends AbstractOperation<R, S>> implements Operation<R> {

    private final UserContext context;
    private final String schema;
    private final String collection;
    private R result;
    private Throwable exception;
    private boolean finished;

    protected AbstractOperation(UserContext context, String schema, String collection) {
        this.context = context;
        this.schema = schema;
        this.collection = collection;
    }

    /**
     * Copies schema, collection, result, failure and finished flag of the source, with the given context.
     */
    protected AbstractOperation(AbstractOperation<R, S> source, UserContext context) {
        this(context, source.schema, source.collection);
        this.result = source.result;
        this.exception = source.exception;
        this.finished = source.finished;
    }

    @SuppressWarnings("unchecked")
    protected S self() {
        return (S) this;
    }

    @Override
    public String schema() {
        return schema;
    }

    @Override
    public String collection() {
        return collection;
    }

    @Override
    public UserContext context() {
        return context;
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    @Override
    public boolean isFailed() {
        return exception != null;
    }

    @Override
    public Throwable exception() {
        return exception;
    }

    /**
     * Stores the result and marks the operation finished.
     */
    public S complete(R result) {
        this.result = result;
        this.finished = true;
        return self();
    }

    /**
     * A {@link CompletionException} with a cause is recorded as its cause.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <X extends BaseOperation> X fail(Throwable e) {
        this.exception = e instanceof CompletionException && e.getCause() != null ? e.getCause() : e;
        this.finished = true;
        return (X) this;
    }

    @Override
    public <X extends BaseOperation> CompletableFuture<X> failFuture(Throwable e) {
        return CompletableFuture.completedFuture(this.<X>fail(e));
    }

    public CompletableFuture<S> asFuture() {
        return CompletableFuture.completedFuture(self());
    }

    /**
     * Throws the recorded failure (a checked one wrapped in {@link CompletionException}).
     */
    @Override
    public Optional<R> resultOrThrowFail() {
        if (exception instanceof RuntimeException) throw (RuntimeException) exception;
        if (exception instanceof Error) throw (Error) exception;
        if (exception != null) throw new CompletionException(exception);
        return Optional.ofNullable(result);
    }

    @Override
    public String toString() {
        return name().toUpperCase() + " operation for '" + schema + "'";
    }

    /**
     * Builds a copy of an operation with replaced parts.
     *
     * @param <S> the operation type
     * @param <B> the builder type
     */
    public abstract static class OperationBuilder<S extends BaseOperation, B extends OperationBuilder<S, B>> {

        protected final S source;
        protected UserContext context;

        protected OperationBuilder(S source) {
            this.source = source;
            this.context = source.context();
        }

        @SuppressWarnings("unchecked")
        public B setContext(UserContext context) {
            this.context = context;
            return (B) this;
        }

        /**
         * @return a new operation with all state of the source except what was set
         */
        public abstract S build();
    }
}
