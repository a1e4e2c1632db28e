package de.evrevo.simulation.fluidity.workload;

/**
 * What one client actor does in one step: how many workers it runs, how many requests they send
 * and which share of the previous step's workers it keeps.
 */
public class FluidityActorStepWorkload {

    protected final int actorIndex;
    protected final int workers;
    protected final FluidityRequestWorkload requests;
    protected final double reuseRate;

    public FluidityActorStepWorkload(int actorIndex, int workers, FluidityRequestWorkload requests, double reuseRate) {
        this.actorIndex = actorIndex;
        this.workers = workers;
        this.requests = requests;
        this.reuseRate = reuseRate;
    }

    public int getActorIndex() {
        return actorIndex;
    }

    public int getWorkers() {
        return workers;
    }

    public FluidityRequestWorkload getRequests() {
        return requests;
    }

    public double getReuseRate() {
        return reuseRate;
    }

}
