/*
 * Gives a client the group's current active view and the replicas' addresses, both taken from a
 * DefaultFlexibleConfiguration of the directory config. The KeyLoader is not used here; it is only
 * kept and returned as given.
 */
package jallavex.reconfiguration;

import jallavex.configuration.DefaultFlexibleConfiguration;
import jallavex.configuration.FlexibleConfiguration;
import jallavex.group.ActiveGroupView;
import jallavex.identity.NodeIdentifier;
import jallavex.reconfiguration.util.LegacyTOMConfiguration;
import jallavex.tom.util.KeyLoader;

import java.net.InetSocketAddress;
import java.nio.file.Path;

/**
 * A client's knowledge of the group, read from the configuration directory config: the current
 * view, the replicas' addresses and the keys.
 */
public class ClientViewController {

    protected final FlexibleConfiguration configuration;
    protected final KeyLoader keyLoader;

    public ClientViewController(int processId, KeyLoader keyLoader) {
        // Unlike LegacyTOMConfiguration, this constructor takes no directory: it always reads the
        // relative path config, resolved against the working directory.
        this.configuration = DefaultFlexibleConfiguration.fromConfigurationDirectory(NodeIdentifier.node(processId),
                Path.of(LegacyTOMConfiguration.DEFAULT_CONFIGURATION_DIRECTORY));
        this.keyLoader = keyLoader;
    }

    public ActiveGroupView getCurrentView() {
        return configuration.getInitialView().getActiveView();
    }

    public InetSocketAddress getAddress(int replica) {
        return configuration.getAddress(NodeIdentifier.node(replica));
    }

    public KeyLoader getKeyLoader() {
        return keyLoader;
    }

}
