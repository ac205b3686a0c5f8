/*
 * Supplies, for each schema name, further collection names to include in a transaction.
 */
package sx.microservices.framework.storage.transaction;

import io.micronaut.core.annotation.NonNull;

import java.util.Collection;

public interface TransactionSupplier
{
	@NonNull Collection<String> getExtraCollections(@NonNull String schema);
}
