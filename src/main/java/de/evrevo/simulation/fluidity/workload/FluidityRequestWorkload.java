package de.evrevo.simulation.fluidity.workload;

/**
 * The requests a client actor sends in one step.
 */
public class FluidityRequestWorkload {

    protected final int requestCount;

    public FluidityRequestWorkload(int requestCount) {
        this.requestCount = requestCount;
    }

    public int getRequestCount() {
        return requestCount;
    }

}
