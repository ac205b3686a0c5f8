package sx.microservices.framework.config.crypto;

import io.micronaut.context.annotation.ConfigurationProperties;

/**
 * Secrets of the field encryptor under registry.crypto. There are no defaults: both key and iv
 * must be configured before the encryptor is created.
 */
@ConfigurationProperties("registry.crypto")
public class RegistryCryptoConfig {

    private String key;

    private String iv;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getIv() {
        return iv;
    }

    public void setIv(String iv) {
        this.iv = iv;
    }
}
