package jallavex.group;

import java.io.Serializable;

/**
 * The id of the group view a message was sent in.
 */
public class GroupViewIndex implements Serializable {

    private static final long serialVersionUID = -1706563929618815052L;

    protected final int index;

    public GroupViewIndex(int index) {
        this.index = index;
    }

    @Override
    public String toString() {
        return "view " + index;
    }

}
