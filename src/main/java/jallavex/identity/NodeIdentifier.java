package jallavex.identity;

import java.io.Serializable;

/**
 * Identifies a replica node or a client by kind and number. Equality and hash depend on these two
 * alone, so a located node equals the plain identifier of the same node.
 */
public class NodeIdentifier implements Serializable {

    private static final long serialVersionUID = 4360591225316813290L;

    protected static final String NODE = "server";
    protected static final String CLIENT = "client";

    /**
     * Names the replica group as a whole, for values that belong to no single node.
     */
    public static final NodeIdentifier SYSTEM = new NodeIdentifier("system", 0);

    protected final String kind;
    protected final int identifier;

    protected NodeIdentifier(String kind, int identifier) {
        this.kind = kind;
        this.identifier = identifier;
    }

    public static NodeIdentifier node(int identifier) {
        return new NodeIdentifier(NODE, identifier);
    }

    /**
     * The identifier is the decimal number as text, for example "0".
     */
    public static NodeIdentifier node(String identifier) {
        return node(Integer.parseInt(identifier.trim()));
    }

    public static NodeIdentifier client(int identifier) {
        return new NodeIdentifier(CLIENT, identifier);
    }

    public int getIdentifier() {
        return identifier;
    }

    public String getName() {
        return kind + identifier;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof NodeIdentifier)) {
            return false;
        }
        NodeIdentifier other = (NodeIdentifier) o;
        return this.identifier == other.identifier && this.kind.equals(other.kind);
    }

    @Override
    public int hashCode() {
        return 37 * kind.hashCode() + identifier;
    }

    @Override
    public String toString() {
        return getName();
    }

}
