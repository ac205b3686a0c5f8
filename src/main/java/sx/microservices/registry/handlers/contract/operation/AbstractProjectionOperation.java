package sx.microservices.registry.handlers.contract.operation;

import java.util.Collection;
import java.util.Collections;

import sx.microservices.registry.handlers.model.Field;
import sx.microservices.registry.handlers.security.UserContext;

/**
 * State shared by the reading operations that expand links and project fields.
 *
 * @param <R> the result type
 * @param <S> the concrete operation type
 */
public abstract class AbstractProjectionOperation<R, S extends AbstractProjectionOperation<R, S>>
        extends AbstractOperation<R, S> {

    private final Collection<Field> expand;
    private final Collection<Field> fields;

    /**
     * Null expand or fields are kept as empty collections.
     */
    protected AbstractProjectionOperation(Collection<Field> expand, Collection<Field> fields,
                                          UserContext context, String schema, String collection) {
        super(context, schema, collection);
        this.expand = expand == null ? Collections.emptyList() : expand;
        this.fields = fields == null ? Collections.emptyList() : fields;
    }

    protected AbstractProjectionOperation(AbstractProjectionOperation<R, S> source, UserContext context,
                                          Collection<Field> fields) {
        super(source, context);
        this.expand = source.expand;
        this.fields = fields == null ? Collections.emptyList() : fields;
    }

    public Collection<Field> getExpand() {
        return expand;
    }

    public Collection<Field> getFields() {
        return fields;
    }

    /**
     * Builds a copy of a reading operation, with the context and the projection replaceable.
     *
     * @param <S> the operation type
     * @param <B> the builder type
     */
    public abstract static class ProjectionBuilder<S extends AbstractProjectionOperation<?, S>, B extends ProjectionBuilder<S, B>>
            extends OperationBuilder<S, B> {

        protected Collection<Field> fields;

        protected ProjectionBuilder(S source) {
            super(source);
            this.fields = source.getFields();
        }

        @SuppressWarnings("unchecked")
        public B setFields(Collection<Field> fields) {
            this.fields = fields;
            return (B) this;
        }
    }
}
