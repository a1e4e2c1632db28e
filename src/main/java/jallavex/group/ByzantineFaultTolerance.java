package jallavex.group;

/**
 * Quorum sizes of n replicas that tolerate f = (n - 1) / 3 Byzantine faults.
 */
public class ByzantineFaultTolerance {

    protected final int replicas;
    protected final int faults;

    public ByzantineFaultTolerance(int replicas) {
        this.replicas = replicas;
        this.faults = (replicas - 1) / 3;
    }

    public int getMajorityQuorum() {
        return (replicas + faults) / 2 + 1;
    }

    /**
     * Replies that must agree before a client accepts a result: one more than the faults.
     */
    public int getEqualityQuorum() {
        return faults + 1;
    }

    @Override
    public String toString() {
        return String.format("%s [n=%d, f=%d]", getClass().getSimpleName(), replicas, faults);
    }

}
