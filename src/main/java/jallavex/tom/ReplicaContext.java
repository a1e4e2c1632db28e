/*
 * Wraps the server-side communication system of a running replica, so that a Replier given this
 * context through setReplicaContext can reach it.
 */
package jallavex.tom;

import jallavex.communication.server.CommunicationSystemServerSide;

/**
 * What a running replica hands to its services.
 */
public class ReplicaContext {

    protected final CommunicationSystemServerSide serverCommunicationSystem;

    public ReplicaContext(CommunicationSystemServerSide serverCommunicationSystem) {
        this.serverCommunicationSystem = serverCommunicationSystem;
    }

    public CommunicationSystemServerSide getServerCommunicationSystem() {
        return serverCommunicationSystem;
    }

}
