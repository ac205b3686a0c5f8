/*
 * Declares the contract that turns an optional sort string into a Query aimed at a named target.
 */
package sx.microservices.framework.storage.query.sorting;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.annotation.Nullable;

import sx.microservices.framework.storage.query.Query;

public interface SortParser
{
	@NonNull Query parse(@Nullable String sort, @NonNull String targetName);
}
