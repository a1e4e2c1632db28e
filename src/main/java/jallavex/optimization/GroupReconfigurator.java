package jallavex.optimization;

import jallavex.group.ReconfigurableStandbyGroupView;

/**
 * Puts a view decided by the optimization into effect.
 */
public interface GroupReconfigurator {

    void reconfigure(ReconfigurableStandbyGroupView view, int consensusInstance);

}
