/*
 * Applies a string Encryptor to chosen fields of a document, changing the given map in place and
 * returning the same object. Both directions share one helper that first turns each present value
 * into text, so non-string values come back as strings after a round trip.
 */
package sx.microservices.framework.service.crypto.impl;

import com.arangodb.entity.BaseDocument;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.util.StringUtils;

import jakarta.inject.Singleton;

import java.util.Collection;
import java.util.Map;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sx.microservices.framework.service.crypto.DocumentEncryptor;
import sx.microservices.framework.service.crypto.Encryptor;
import sx.microservices.framework.util.BeanUtils;

@Singleton
public class DocumentSimpleEncryptor implements DocumentEncryptor {

    private final Logger logger = LoggerFactory.getLogger(BeanUtils.getBeanOriginal(this.getClass()));
    private final Encryptor encryptor;

    protected DocumentSimpleEncryptor(Encryptor encryptor) {
        this.encryptor = encryptor;
    }

    @Override
    @NonNull
    public BaseDocument encrypt(@NonNull BaseDocument document, Collection<String> fieldsToEncrypt) {
        // Fields missing from the properties map are skipped; a null field collection throws as
        // soon as the loop starts.
        for (String field : fieldsToEncrypt) {
            document.getProperties().computeIfPresent(field, (k, v) -> applyIfNotEmpty(v, encryptor::encrypt));
        }
        // Only the field names are logged, never the values.
        logger.trace("ENCRYPTED values {}", fieldsToEncrypt);
        return document;
    }

    @Override
    @NonNull
    public Map<String, Object> decrypt(@NonNull Map<String, Object> document, Collection<String> fieldsToEncrypt) {
        for (String field : fieldsToEncrypt) {
            document.computeIfPresent(field, (k, v) -> applyIfNotEmpty(v, encryptor::decrypt));
        }
        logger.trace("DECRYPTED values {}", fieldsToEncrypt);
        return document;
    }

    private String applyIfNotEmpty(Object o, Function<String, String> function) {
        if (o == null) {
            return null;
        }
        // Any value is turned into text with toString, so the number 42 is encrypted as "42" and
        // decrypts to the string "42", not a number.
        String s = o.toString();
        if (StringUtils.isEmpty(s)) {
            // Empty text stays empty and is never passed to the function.
            return "";
        }
        return function.apply(s);
    }

}
