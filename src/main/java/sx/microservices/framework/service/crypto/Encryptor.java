/*
 * Turns single string values into encrypted strings and back again.
 */
package sx.microservices.framework.service.crypto;

public interface Encryptor {

    String encrypt(String value);

    String decrypt(String value);
}
