/*
 * Tests group reconfiguration through DefaultGroupOptimizer against a ReplicaGroupManager built
 * from a temporary group.config with six nodes. The optimizer's callback records the consensus
 * instance and establishes the next view immediately, so each test reads the resulting view from
 * the manager. Instructions are turned into GroupOptimizationActions and executed in the
 * simulation's order, and assertions compare the active nodes, passive nodes and coordinator by
 * identifier.
 */
package jallavex.optimization.action.group;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jallavex.configuration.DefaultFlexibleConfiguration;
import jallavex.group.ReconfigurableStandbyGroupView;
import jallavex.group.management.ReplicaGroupManager;
import jallavex.identity.LocatedNodeIdentifier;
import jallavex.identity.NodeIdentifier;
import jallavex.location.LocatedNode;
import jallavex.location.management.exploration.instructions.EnsureCoordinator;
import jallavex.location.management.exploration.instructions.Instruction;
import jallavex.location.management.exploration.instructions.SwapActive;
import jallavex.location.management.exploration.instructions.SwapActiveKeepPassive;
import jallavex.location.management.exploration.instructions.SwapPassive;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GroupReconfigurationTest {

    @TempDir
    Path directory;

    List<Integer> consensusInstances = new ArrayList<>();
    ReplicaGroupManager groupManager;
    GroupOptimizer optimizer;

    void configure(String view) throws IOException {
        StringBuilder config = new StringBuilder("# six replicas\n");
        // All six nodes are declared, node i on port 11000 + 10 * i, e.g. node 2 on 11020; the
        // view lines then pick active and passive nodes among them.
        String[] regions = {"eu-central-1", "us-east-1", "ap-south-1", "sa-east-1", "eu-west-1", "us-west-2"};
        for (int i = 0; i < regions.length; i++) {
            config.append(String.format("node.%d=127.0.0.1:%d %s%n", i, 11000 + 10 * i, regions[i]));
        }
        Files.writeString(directory.resolve("group.config"), config + view);
        groupManager = new ReplicaGroupManager(DefaultFlexibleConfiguration.fromConfigurationDirectory(NodeIdentifier.node(0), directory));
        // Records the instance number and establishes the next view at once, so the next action
        // reads the updated view from the manager.
        optimizer = new DefaultGroupOptimizer(NodeIdentifier.node(0), groupManager, (next, instance) -> {
            consensusInstances.add(instance);
            groupManager.establish(next);
        });
    }

    /**
     * Converts every instruction against the current view first, then executes the actions in
     * order, as the simulation does.
     */
    void execute(Instruction... instructions) {
        ReconfigurableStandbyGroupView start = groupManager.getCurrentView();
        List<GroupOptimizationAction> actions = new ArrayList<>();
        for (Instruction instruction : instructions) {
            // Every instruction is converted against the starting view, so an EnsureCoordinator
            // for a node that is still passive can follow the swap that activates it.
            actions.add((GroupOptimizationAction) instruction.getAction(start));
        }
        actions.forEach(action -> action.doExecute(optimizer));
    }

    void assertView(String active, String passive, int coordinator) {
        ReconfigurableStandbyGroupView view = groupManager.getCurrentView();
        assertEquals(active, ids(view.getActiveNodes()));
        assertEquals(passive, ids(view.getPassiveNodes()));
        assertEquals(coordinator, view.getCoordinator().getIdentifier());
    }

    static String ids(List<LocatedNodeIdentifier> nodes) {
        // Joins identifiers in the view's order, e.g. nodes 1, 2, 3 and 4 become "1,2,3,4".
        return nodes.stream().map(node -> String.valueOf(node.getIdentifier())).collect(Collectors.joining(","));
    }

    LocatedNode located(int identifier) {
        // The current view knows every declared node, including passive nodes and nodes outside
        // the view.
        LocatedNodeIdentifier node = groupManager.getCurrentView().getNode(NodeIdentifier.node(identifier));
        return new LocatedNode(node, node.getLocation());
    }

    @Test
    void readsTheViewAndAddressesOfGroupConfig() throws IOException {
        configure("view.active=0,1,2,3\nview.passive=4\nview.coordinator=0\n");
        ReconfigurableStandbyGroupView view = groupManager.getCurrentView();
        assertEquals(0, view.getId());
        // Available nodes are all six declared, while all nodes covers only those in the active
        // and passive lines.
        assertEquals("0,1,2,3,4,5", ids(view.getAvailableNodes()));
        assertEquals("0,1,2,3,4", ids(view.getAllNodes()));
        assertEquals("us-west-2", view.getNode(NodeIdentifier.node(5)).getLocation());
        assertEquals(new InetSocketAddress("127.0.0.1", 11020),
                DefaultFlexibleConfiguration.fromConfigurationDirectory(NodeIdentifier.node(0), directory).getAddress(NodeIdentifier.node(2)));
        // Node 6 is not declared, so the view refuses it.
        assertThrows(IllegalArgumentException.class, () -> view.getNode(NodeIdentifier.node(6)));
    }

    @Test
    void aMissingConfigurationIsNamed() {
        IllegalArgumentException error = assertThrows(IllegalArgumentException.class,
                () -> DefaultFlexibleConfiguration.fromConfigurationDirectory(NodeIdentifier.node(0), directory));
        // Nothing was written without configure, and the error names the missing group.config
        // path.
        assertTrue(error.getMessage().contains(directory.resolve("group.config").toString()));
    }

    @Test
    void alternatesTheCoordinatorBetweenTwoReplicas() throws IOException {
        configure("view.active=0,1,2,3\nview.passive=4\nview.coordinator=0\n");

        // Node 4 replaces node 0 and is listed last among the active nodes, node 0 becomes
        // passive, and then node 4 becomes coordinator.
        execute(new SwapActive(located(4), located(0)), new EnsureCoordinator(groupManager.getCurrentView().getNode(NodeIdentifier.node(4))));
        assertView("1,2,3,4", "0", 4);

        execute(new SwapActiveKeepPassive(located(0), located(4)), new EnsureCoordinator(groupManager.getCurrentView().getNode(NodeIdentifier.node(0))));
        // Node 0 comes back in last active position, and after this swap the passive list is
        // empty.
        assertView("1,2,3,0", "", 0);

        // Each reconfiguration is one view further and one instance further.
        assertEquals(4, groupManager.getCurrentView().getId());
        // Four actions, two per execute call, each established one view, taking the id from 0 to 4
        // and using instances 0 to 3.
        assertEquals(List.of(0, 1, 2, 3), consensusInstances);

        // The coordinator already coordinates: no new view.
        execute(new EnsureCoordinator(groupManager.getCurrentView().getNode(NodeIdentifier.node(0))));
        assertEquals(4, groupManager.getCurrentView().getId());
    }

    @Test
    void swapPassiveExchangesStandbyNodes() throws IOException {
        configure("view.active=0,1,2,3\nview.passive=4\nview.coordinator=1\n");
        execute(new SwapPassive(located(5), located(4)));
        // Node 5, which was outside the view, takes node 4's passive place; the active list and
        // coordinator 1 stay unchanged.
        assertView("0,1,2,3", "5", 1);
    }

    @Test
    void onlyAnActiveNodeCanCoordinate() throws IOException {
        configure("view.active=0,1,2,3\nview.passive=4\nview.coordinator=0\n");
        Instruction instruction = new EnsureCoordinator(groupManager.getCurrentView().getNode(NodeIdentifier.node(4)));
        assertThrows(IllegalArgumentException.class, () -> execute(instruction));
        // View id 0 shows that no view was established before the refusal.
        assertEquals(0, groupManager.getCurrentView().getId());
    }

}
