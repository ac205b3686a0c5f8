package sx.microservices.framework.model.dao;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.annotation.Nullable;
import io.micronaut.core.util.CollectionUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Defining different kind of system documents properties.
 */
public enum DocumentProperty {

    /**
     * Each value is a bit flag. Values must be distinct powers of two for mask and unmask to
     * round-trip.
     */
    READ_ONLY(1);

    private final int value;

    DocumentProperty(int value) {
        this.value = value;
    }

    @NonNull
    public static Integer mask(@Nullable Collection<DocumentProperty> properties) {
        if (CollectionUtils.isEmpty(properties)) {
            return 0;
        }
        // ORs the flags, so {READ_ONLY} gives 1, and a null or empty collection gives 0.
        int returnValue = 0;
        for (DocumentProperty property : properties) {
            returnValue = returnValue | property.value;
        }
        return returnValue;
    }

    /**
     * Handling possible error during parsing given {@code mask} to integer.
     *
     * @param mask potentially number mask
     * @return empty array if mask doesn't proper parse to integer, or filled with some values {@link DocumentProperty}
     */
    @NonNull
    public static Set<DocumentProperty> unmask(@Nullable Object mask) {
        if (mask == null) {
            return Collections.emptySet();
        }
        try {
            // Accepts any value whose text is a decimal int, such as 1 or "1". Non-numeric text or
            // text outside int range gives an empty set.
            int maskParsed = Integer.parseInt(mask.toString());
            return unmask(maskParsed);
        } catch (NumberFormatException e) {
            return Collections.emptySet();
        }
    }

    @NonNull
    public static Set<DocumentProperty> unmask(@Nullable Integer mask) {
        if (mask == null || mask == 0) {
            return Collections.emptySet();
        }
        Set<DocumentProperty> properties = EnumSet.noneOf(DocumentProperty.class);
        // Bits with no matching constant are ignored, so a mask of 3 gives only READ_ONLY.
        for (DocumentProperty code : values()) {
            if ((mask & code.value) != 0) {
                properties.add(code);
            }
        }
        return properties;
    }
}
