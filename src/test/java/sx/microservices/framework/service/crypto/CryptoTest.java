/*
 * Uses one shared context started with a crypto key, an iv and a flag that turns on a serializer
 * for Author.country. Stored authors are read both through the storage, which returns clear
 * values, and raw from ArangoDB, which holds ciphertext; a second context with another key then
 * fails to decrypt them. DocumentEncryptor and Encryptor are also called directly, including on
 * ciphertext built here with the JDK's AES-GCM from the configured strings. Hasher's salted hashes
 * are checked last.
 */
package sx.microservices.framework.service.crypto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.arangodb.ArangoDatabase;
import com.arangodb.entity.BaseDocument;

import io.micronaut.configuration.arango.ArangoClient;
import io.micronaut.context.ApplicationContext;
import io.micronaut.context.annotation.Requires;

import jakarta.inject.Singleton;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletionException;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import sx.microservices.framework.error.CryptoException;
import sx.microservices.framework.model.dao.Document;
import sx.microservices.framework.repository.serializer.EncryptionSerializer;
import sx.microservices.framework.service.registry.StorageRegistry;
import sx.microservices.framework.support.ArangoStandIn;
import sx.microservices.registry.handlers.security.impl.UserContextImpl;

/**
 * Field encryption (AES128Encryptor with RegistryCryptoConfig, EncryptionSerializer on a repository,
 * DocumentSimpleEncryptor) and password hashing (PBKDF2Hasher).
 */
class CryptoTest {

    /**
     * The flag is what activates AuthorCountrySerializer; the key and iv strings are also hashed
     * by digest to rebuild nonce-less ciphertext.
     */
    private static final Map<String, Object> KEYS = Map.of("test.encrypt-author-country", true,
            "registry.crypto.key", "test-key", "registry.crypto.iv", "test-iv");

    /**
     * The context is started once for all tests, so the Author documents written by one test stay
     * in the database for the others.
     */
    private static ApplicationContext context;

    /** Encrypts Author.country; only in contexts that ask for it. */
    @Singleton
    @Requires(property = "test.encrypt-author-country", value = "true")
    static class AuthorCountrySerializer extends EncryptionSerializer {
        /**
         * The Encryptor comes from the context, so this serializer encrypts with the key and iv
         * set in KEYS.
         */
        AuthorCountrySerializer(Encryptor encryptor) {
            super(encryptor);
        }

        /**
         * Only country is encrypted; name is stored as given.
         */
        @Override
        public Collection<String> getEncryptFields() {
            return List.of("country");
        }

        /**
         * The serializer applies only to the Author schema and leaves documents of every other
         * schema alone.
         */
        @Override
        public boolean support(String schema) {
            return "Author".equals(schema);
        }
    }

    @BeforeAll
    static void start() {
        context = ArangoStandIn.start(KEYS);
    }

    @AfterAll
    static void stop() {
        context.close();
    }

    @Test
    void fieldsAreStoredEncryptedAndReadInClear() {
        var authors = context.getBean(StorageRegistry.class).findOrThrow("Author");
        Document author = Document.create("Author");
        author.setExpand("name", "Alice");
        author.setExpand("country", "Wonderland");
        authors.create(author, UserContextImpl.builder(null).build()).join();
        Document plain = Document.create("Author");
        plain.setExpand("name", "Bob");
        authors.create(plain, UserContextImpl.builder(null).build()).join();

        ArangoDatabase db = context.getBean(ArangoClient.class).db();
        // Reading a raw BaseDocument skips the repository serializer, so this is the value exactly
        // as stored.
        String stored = (String) db.collection("author").getDocument(author.getId(), BaseDocument.class)
                .getAttribute("country");
        assertNotEquals("Wonderland", stored);
        assertEquals("Wonderland", context.getBean(Encryptor.class).decrypt(stored));
        // Bob was given no country, so the stored attribute stays absent and is not written as an
        // encrypted placeholder.
        assertNull(db.collection("author").getDocument(plain.getId(), BaseDocument.class).getAttribute("country"));
        assertEquals("Wonderland", authors.findOrThrow(author.getId(), UserContextImpl.builder(null).build()).join()
                .getExpand("country"));

        // The copy keeps the flag and the iv but swaps the key and points at the same database, so
        // the second context reads a document encrypted with test-key.
        Map<String, Object> wrongKey = new HashMap<>(KEYS);
        wrongKey.put("registry.crypto.key", "other-key");
        wrongKey.put("arangodb.database", db.name());
        try (ApplicationContext other = ArangoStandIn.start(wrongKey)) {
            // Decryption happens inside the asynchronous read, so the CryptoException reaches the
            // caller wrapped in a CompletionException.
            CompletionException e = assertThrows(CompletionException.class, () -> other.getBean(StorageRegistry.class)
                    .findOrThrow("Author").findOrThrow(author.getId(), UserContextImpl.builder(null).build()).join());
            assertInstanceOf(CryptoException.class, e.getCause());
        }
    }

    @Test
    void documentEncryptorAndLegacyValues() throws Exception {
        DocumentEncryptor documents = context.getBean(DocumentEncryptor.class);
        BaseDocument document = new BaseDocument("k");
        document.addAttribute("secret", "s3cret");
        document.addAttribute("empty", "");
        document.addAttribute("open", "visible");
        // empty is listed for encryption, yet its stored value stays "", so empty values are left
        // unchanged; open is not listed and keeps its clear value.
        Map<String, Object> stored = new HashMap<>(documents.encrypt(document, List.of("secret", "empty")).getProperties());
        assertNotEquals("s3cret", stored.get("secret"));
        assertEquals("", stored.get("empty"));
        assertEquals(Map.of("secret", "s3cret", "empty", "", "open", "visible"),
                documents.decrypt(stored, List.of("secret", "empty")));

        // values written before the random nonce: the configured iv, no nonce in front
        Encryptor encryptor = context.getBean(Encryptor.class);
        // With a 16-byte GCM tag, "short" gives 21 bytes of ciphertext and the longer value gives
        // 57, which puts the two cases on either side of 28 bytes, the size of a 12-byte iv plus
        // the tag.
        for (String clear : List.of("short", "a value longer than the nonce and the tag")) {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The key is the first 16 bytes of SHA-1 of the key string and the iv the first 12
            // bytes of SHA-1 of the iv string; the test passes only if Encryptor reads values
            // built this way.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(digest("test-key", 16), "AES"),
                    new GCMParameterSpec(128, digest("test-iv", 12)));
            String legacy = Base64.getEncoder().encodeToString(cipher.doFinal(clear.getBytes(StandardCharsets.UTF_8)));
            assertEquals(clear, encryptor.decrypt(legacy));
        }
        // A well-formed Base64 string that is not valid ciphertext under this key makes decrypt
        // throw CryptoException instead of returning it.
        assertThrows(CryptoException.class, () -> encryptor.decrypt("bm90IGVuY3J5cHRlZA=="));
    }

    @Test
    void passwordsHashAndVerify() {
        Hasher hasher = context.getBean(Hasher.class);
        String hash = hasher.hash("correct horse");
        // Two hashes of the same password differ, so hashes can only be checked through verify,
        // never compared for equality.
        assertNotEquals(hash, hasher.hash("correct horse"), "salted");
        assertTrue(hasher.verify("correct horse", hash));
        assertFalse(hasher.verify("wrong horse", hash));
        // Malformed stored hashes, with or without a colon-separated shape, make verify return
        // false instead of throwing.
        assertFalse(hasher.verify("correct horse", "not-a-hash"));
        assertFalse(hasher.verify("correct horse", "x:y:z"));
    }

    private static byte[] digest(String value, int length) throws Exception {
        // Returns the first length bytes of the SHA-1 of the UTF-8 value; SHA-1 gives 20 bytes, so
        // lengths 16 and 12 both truncate it.
        return Arrays.copyOf(MessageDigest.getInstance("SHA-1").digest(value.getBytes(StandardCharsets.UTF_8)), length);
    }
}
