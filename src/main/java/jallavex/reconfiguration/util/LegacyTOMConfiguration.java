/*
 * Reads two total-order multicast settings once, in the constructor, from a
 * DefaultFlexibleConfiguration of the given directory, and the TOMConfiguration getters return the
 * stored values.
 */
package jallavex.reconfiguration.util;

import jallavex.configuration.DefaultFlexibleConfiguration;
import jallavex.identity.NodeIdentifier;
import jallavex.tom.util.KeyLoader;

import java.nio.file.Path;

/**
 * Reads tom.signatures (default 0) and tom.ttp, the trusted third party's process id (default -1),
 * from group.config in the configuration directory; "" means the directory config.
 */
public class LegacyTOMConfiguration implements TOMConfiguration {

    public static final String DEFAULT_CONFIGURATION_DIRECTORY = "config";

    protected final int useSignatures;
    protected final boolean theTTP;

    public LegacyTOMConfiguration(int processId, String configurationDirectory, KeyLoader keyLoader) {
        DefaultFlexibleConfiguration configuration = DefaultFlexibleConfiguration.fromConfigurationDirectory(NodeIdentifier.node(processId),
                Path.of(configurationDirectory.isEmpty() ? DEFAULT_CONFIGURATION_DIRECTORY : configurationDirectory));
        // Integer.parseInt throws NumberFormatException on a non-numeric value, which fails the
        // constructor; no range is checked, so any integer is kept.
        this.useSignatures = Integer.parseInt(configuration.getProperty("tom.signatures", "0"));
        // Only the comparison result is kept: process 3 with tom.ttp=3 gets true, and with the
        // default -1 no process with a non-negative id matches.
        this.theTTP = Integer.parseInt(configuration.getProperty("tom.ttp", "-1")) == processId;
    }

    @Override
    public int getUseSignatures() {
        return useSignatures;
    }

    @Override
    public boolean isTheTTP() {
        return theTTP;
    }

}
