/*
 * Holds the single current view that optimizers read and that establish replaces whole; volatile
 * makes a view set on one thread visible to readers on others.
 */
package jallavex.group.management;

import jallavex.configuration.FlexibleConfiguration;
import jallavex.group.ReconfigurableStandbyGroupView;

/**
 * Holds the group's current view, starting with the configuration's initial one.
 */
public class ReplicaGroupManager {

    protected volatile ReconfigurableStandbyGroupView currentView;

    public ReplicaGroupManager(FlexibleConfiguration configuration) {
        this.currentView = configuration.getInitialView();
    }

    public ReconfigurableStandbyGroupView getCurrentView() {
        return currentView;
    }

    /**
     * Neither the id nor the content is checked, so any view given replaces the current one, even
     * an older one.
     */
    public void establish(ReconfigurableStandbyGroupView view) {
        this.currentView = view;
    }

}
