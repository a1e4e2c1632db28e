package jallavex.identity;

/**
 * A replica node together with its location, a region name such as "eu-central-1".
 */
public class LocatedNodeIdentifier extends NodeIdentifier {

    private static final long serialVersionUID = -5104530416384780212L;

    protected final String location;

    public LocatedNodeIdentifier(int identifier, String location) {
        super(NODE, identifier);
        this.location = location;
    }

    public String getLocation() {
        return location;
    }

    @Override
    public String toString() {
        return getName() + "@" + location;
    }

}
