/*
 * Immutable tree of projection or expand fields: the factories make flat lists of included or
 * excluded names, or one included field with children. Children are copied into an
 * insertion-ordered set, so later changes to the caller's collection have no effect, and a null
 * child collection becomes an empty set. equals, hashCode and toString all recurse through the
 * children.
 */
package sx.microservices.registry.handlers.model;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * A projection or expand field: a name, included or excluded, with optional child fields.
 * Equal by name, inclusion and children.
 */
public final class Field {

    private final String name;
    private final boolean included;
    private final Collection<Field> fields;

    private Field(String name, boolean included, Collection<Field> fields) {
        this.name = name;
        this.included = included;
        // Example: children [a, a, b] become the set [a, b] in first-seen order, and null gives an
        // immutable empty set, so getFields never returns null.
        this.fields = fields == null ? Collections.emptySet() : Collections.unmodifiableSet(new LinkedHashSet<>(fields));
    }

    public static Collection<Field> include(String... names) {
        return of(true, names);
    }

    public static Collection<Field> exclude(String... names) {
        return of(false, names);
    }

    public static Field includeOne(String name) {
        return new Field(name, true, null);
    }

    public static Field includeOne(String name, Collection<Field> fields) {
        return new Field(name, true, fields);
    }

    /**
     * One childless field per name, in argument order; because the result is a List, duplicate
     * names are kept. A null array throws NullPointerException from Arrays.stream.
     */
    private static List<Field> of(boolean included, String... names) {
        return Arrays.stream(names).map(n -> new Field(n, included, null)).collect(Collectors.toList());
    }

    public String getName() {
        return name;
    }

    public boolean isIncluded() {
        return included;
    }

    public boolean isExcluded() {
        return !included;
    }

    /**
     * @return the child fields, empty if none
     */
    public Collection<Field> getFields() {
        return fields;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Field)) return false;
        Field other = (Field) o;
        // Children are compared as sets, so their order does not affect equality or the hash,
        // though it does change toString.
        return included == other.included && Objects.equals(name, other.name) && fields.equals(other.fields);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, included, fields);
    }

    @Override
    public String toString() {
        // Example: included "a" with one excluded child "b" prints "+a[-b]".
        return (included ? "+" : "-") + name + (fields.isEmpty() ? "" : fields.toString());
    }
}
