/*
 * Encrypts or decrypts chosen values of a document map in place, with subclasses naming the keys.
 * serialize and deserialize walk the same key list: each listed key that holds a value is
 * rewritten through applyIfNotEmpty, using the encryptor's encrypt or decrypt.
 */
package sx.microservices.framework.repository.serializer;

import io.micronaut.core.util.StringUtils;

import java.util.Collection;
import java.util.Map;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sx.microservices.framework.repository.DocumentSerializer;
import sx.microservices.framework.service.crypto.Encryptor;
import sx.microservices.framework.util.BeanUtils;

/**
 * This class provides object field encryption/decryption based on selected fields.
 * Subclasses provide the fields to process via {@link #getEncryptFields()}.
 * Null values stay null and empty values stay empty.
 *
 * @see Encryptor
 */
public abstract class EncryptionSerializer implements DocumentSerializer {
    protected final Logger logger = LoggerFactory.getLogger(BeanUtils.getBeanOriginal(getClass()));

    protected final Encryptor encryptor;

    protected EncryptionSerializer(Encryptor encryptor) {
        this.encryptor = encryptor;
    }

    /**
     * Read on every serialize and deserialize call and must not be null; an empty collection
     * leaves the document untouched and skips logging.
     */
    public abstract Collection<String> getEncryptFields();

    @Override
    public Map<String, Object> serialize(Map<String, Object> document) {
        Collection<String> fields = getEncryptFields();
        if (!fields.isEmpty()) {
            logger.trace("ENCRYPTING values of document '{}' for fields {}", document.get("schema"), fields);
            // computeIfPresent skips keys that are missing or mapped to null, so no keys are
            // added; for example {"ssn": 123} becomes {"ssn": encrypt("123")}.
            fields.forEach(field -> document.computeIfPresent(field, (k, v) -> applyIfNotEmpty(v, encryptor::encrypt)));
        }
        // The same map instance is returned, already modified.
        return document;
    }

    @Override
    public Map<String, Object> deserialize(Map<String, Object> document) {
        Collection<String> fields = getEncryptFields();
        if (!fields.isEmpty()) {
            logger.trace("DECRYPTING values of document '{}' for fields {}", document.get("schema"), fields);
            fields.forEach(field -> document.computeIfPresent(field, (k, v) -> applyIfNotEmpty(v, encryptor::decrypt)));
        }
        return document;
    }

    /**
     * Non-string values are converted with toString before the function runs, so they come back as
     * strings; empty text returns "" without calling the encryptor.
     */
    private String applyIfNotEmpty(Object o, Function<String, String> function) {
        if (o == null) return null;
        String s = o.toString();
        if (StringUtils.isEmpty(s)) return "";
        return function.apply(s);
    }
}
