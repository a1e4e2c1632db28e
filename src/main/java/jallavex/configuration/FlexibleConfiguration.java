package jallavex.configuration;

import jallavex.group.ReconfigurableStandbyGroupView;
import jallavex.identity.NodeIdentifier;

import java.net.InetSocketAddress;

/**
 * A replica group's configuration: its first view and where each replica listens.
 */
public interface FlexibleConfiguration {

    ReconfigurableStandbyGroupView getInitialView();

    InetSocketAddress getAddress(NodeIdentifier replica);

}
