/*
 * Pairs one field with an ArangoSearch analyzer for a view definition, created through the on
 * factory.
 */
package sx.microservices.framework.repository.index;

import io.micronaut.core.annotation.NonNull;

import java.util.Objects;

/**
 * ArangoSearch index (View)
 */
public class ViewIndex {

    public enum ViewAnalyzer {
        TEXT_RU, TEXT_EN, IDENTITY;
        private final String text;

        ViewAnalyzer() {
            // The text form is the lowercase constant name, for example TEXT_RU gives text_ru.
            this.text = name().toLowerCase();
        }

        public String getText() {
            return text;
        }

        public static ViewAnalyzer ofText(@NonNull String value) {
            // Reverses getText by uppercasing; an unknown value makes valueOf throw
            // IllegalArgumentException.
            return valueOf(value.toUpperCase());
        }
    }

    private final String field;
    private final ViewAnalyzer analyzer;

    private ViewIndex(String field, ViewAnalyzer analyzer) {
        this.field = field;
        this.analyzer = analyzer;
    }

    public static ViewIndex on(@NonNull String field, @NonNull ViewAnalyzer analyzer) {
        return new ViewIndex(field, analyzer);
    }

    public String getField() {
        return field;
    }

    public ViewAnalyzer getAnalyzer() {
        return analyzer;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ViewIndex viewIndex = (ViewIndex) o;
        // Equality and hashCode use only the field, so two entries for the same field with
        // different analyzers count as equal, and a set keeps just the first.
        return Objects.equals(field, viewIndex.field);
    }

    @Override
    public int hashCode() {
        return Objects.hash(field);
    }

    @Override
    public String toString() {
        return "[field=" + field + ", analyzer=" + analyzer + "]";
    }
}
