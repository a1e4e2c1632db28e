/*
 * Pairs a node identifier with a location string, so the same node at two locations gives two
 * distinct values; instructions carry these pairs.
 */
package jallavex.location;

import jallavex.identity.NodeIdentifier;

import java.io.Serializable;
import java.util.Objects;

/**
 * A node paired with a location; equal when both node and location are.
 */
public class LocatedNode implements Serializable {

    private static final long serialVersionUID = 1208523946207452911L;

    protected final NodeIdentifier node;
    protected final String location;

    public LocatedNode(NodeIdentifier node, String location) {
        this.node = node;
        this.location = location;
    }

    public NodeIdentifier getNode() {
        return node;
    }

    public String getLocation() {
        return location;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof LocatedNode)) {
            return false;
        }
        LocatedNode other = (LocatedNode) o;
        // Objects.equals lets a null location match only another null location. A null node makes
        // this throw.
        return node.equals(other.node) && Objects.equals(location, other.location);
    }

    @Override
    public int hashCode() {
        // Uses the same parts as equals, so equal pairs hash alike; a null location adds 0.
        return 37 * node.hashCode() + Objects.hashCode(location);
    }

    @Override
    public String toString() {
        return node.getName() + "@" + location;
    }

}
