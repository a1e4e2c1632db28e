package de.evrevo.simulation.fluidity;

import jallavex.identity.NodeIdentifier;

/**
 * A simulated client worker of a client actor.
 */
public class Client {

    protected final int workerIdentifier;
    protected final int actorIndex;

    public Client(int workerIdentifier, int actorIndex) {
        this.workerIdentifier = workerIdentifier;
        this.actorIndex = actorIndex;
    }

    public int getWorkerIdentifier() {
        return workerIdentifier;
    }

    public int getActorIndex() {
        return actorIndex;
    }

    /**
     * The key under which the worker's requests are counted and its latencies stored.
     */
    public NodeIdentifier getIdentifier() {
        return NodeIdentifier.client(workerIdentifier);
    }

    @Override
    public String toString() {
        return String.format("Client %d of actor %d", workerIdentifier, actorIndex);
    }

}
