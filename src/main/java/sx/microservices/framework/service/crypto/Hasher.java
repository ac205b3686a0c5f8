/*
 * Hash turns a password into a string; verify checks a password against one.
 */
package sx.microservices.framework.service.crypto;

public interface Hasher {

    String hash(String password);

    boolean verify(String password, String hash);
}
