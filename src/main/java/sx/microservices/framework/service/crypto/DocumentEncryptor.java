/*
 * Encrypts named fields of a stored document and decrypts them in a plain map; it extends
 * Toggleable, so implementations can report whether they are enabled.
 */
package sx.microservices.framework.service.crypto;

import com.arangodb.entity.BaseDocument;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.util.Toggleable;

import java.util.Collection;
import java.util.Map;

public interface DocumentEncryptor extends Toggleable {

    @NonNull
    BaseDocument encrypt(@NonNull BaseDocument document, Collection<String> fieldsToEncrypt);

    @NonNull
    Map<String, Object> decrypt(@NonNull Map<String, Object> document, Collection<String> fieldsToEncrypt);

}
