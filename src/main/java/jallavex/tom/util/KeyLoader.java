package jallavex.tom.util;

import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * The keys that sign and check requests.
 */
public interface KeyLoader {

    /**
     * This process's private key.
     */
    PrivateKey loadPrivateKey();

    PublicKey loadPublicKey(int processId);

}
