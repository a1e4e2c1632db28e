package jallavex.optimization.action.group;

import jallavex.group.ReconfigurableStandbyGroupView;

/**
 * What group actions work on: the current view, and the way to replace it.
 */
public interface GroupOptimizer {

    ReconfigurableStandbyGroupView getCurrentView();

    void reconfigure(ReconfigurableStandbyGroupView view);

}
