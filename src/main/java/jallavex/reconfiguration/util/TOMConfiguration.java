package jallavex.reconfiguration.util;

/**
 * The settings of the total-order multicast.
 */
public interface TOMConfiguration {

    /**
     * 1 when requests are signed.
     */
    int getUseSignatures();

    /**
     * Whether this process is the trusted third party.
     */
    boolean isTheTTP();

}
