/*
 * Describes one exploration step that makes one node active and takes another out of the active
 * set, and turns it into an action for a given group view. The ordered pair of located nodes fixed
 * at construction drives getAction, equals, hashCode and toString alike.
 */
package jallavex.location.management.exploration.instructions;

import jallavex.group.ReconfigurableStandbyGroupView;
import jallavex.location.LocatedNode;
import jallavex.optimization.action.OptimizationAction;
import jallavex.optimization.action.group.AddAndRemoveActiveNodesAction;

public class SwapActiveKeepPassive implements Instruction {

    private static final long serialVersionUID = -8724474303268577482L;

    protected final LocatedNode activeAdd;
    protected final LocatedNode activeRemove;

    public SwapActiveKeepPassive(LocatedNode activeAdd, LocatedNode activeRemove) {
        this.activeAdd = activeAdd;
        this.activeRemove = activeRemove;
    }

    @Override
    public OptimizationAction getAction(ReconfigurableStandbyGroupView view) {
        // Each stored node is first resolved through the supplied view, and the action is built
        // from what the view returns.
        return new AddAndRemoveActiveNodesAction(view.getNode(this.activeAdd.getNode()), view.getNode(this.activeRemove.getNode()));
    }

    @Override
    public int hashCode() {
        int result = 17;
        // Order matters: with seed 17 the result is 23273 + 37*h(add) + h(remove), so swapping the
        // two nodes gives a different hash, in line with equals.
        result = 37 * result + this.activeAdd.hashCode();
        result = 37 * result + this.activeRemove.hashCode();

        return result;
    }

    @Override
    public boolean equals(Object o) {

        if (o == this) {
            return true;
        }

        if (!(o instanceof SwapActiveKeepPassive)) {
            return false;
        }

        SwapActiveKeepPassive other = (SwapActiveKeepPassive)o;

        return this.activeAdd.equals(other.activeAdd) && this.activeRemove.equals(other.activeRemove);
    }

    @Override
    public String toString() {
        return String.format("%s::Add:%s:Remove:%s", this.getClass().getSimpleName(), this.activeAdd.getNode().getName(), this.activeRemove.getNode().getName());
    }

}
