/*
 * Links group actions to the reconfigurator. Actions read the view held by the group manager, and
 * each view they produce is passed on with a running number that this object owns. Nothing here
 * updates the manager, so the view that is read stays the same until the manager's view is
 * replaced.
 */
package jallavex.optimization.action.group;

import jallavex.group.ReconfigurableStandbyGroupView;
import jallavex.group.management.ReplicaGroupManager;
import jallavex.identity.NodeIdentifier;
import jallavex.optimization.GroupReconfigurator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the current view from the group manager and hands each new view to the reconfigurator,
 * numbered by the reconfigurations this optimizer has issued.
 */
public class DefaultGroupOptimizer implements GroupOptimizer {

    protected final Logger logger = LoggerFactory.getLogger(getClass());

    protected final NodeIdentifier self;
    protected final ReplicaGroupManager groupManager;
    protected final GroupReconfigurator reconfigurator;
    /**
     * Starts at 0 and counts only the views this instance has issued.
     */
    protected int consensusInstance = 0;

    public DefaultGroupOptimizer(NodeIdentifier self, ReplicaGroupManager groupManager, GroupReconfigurator reconfigurator) {
        this.self = self;
        this.groupManager = groupManager;
        this.reconfigurator = reconfigurator;
    }

    @Override
    public ReconfigurableStandbyGroupView getCurrentView() {
        return groupManager.getCurrentView();
    }

    @Override
    public synchronized void reconfigure(ReconfigurableStandbyGroupView view) {
        logger.debug("{} issues view {} as reconfiguration {}.", self.getName(), view.getId(), consensusInstance);
        // The method is synchronized so that two concurrent calls never get the same number; the
        // first view gets 0 and the next gets 1. The post-increment passes the old value and then
        // advances the counter.
        reconfigurator.reconfigure(view, consensusInstance++);
    }

}
