package de.evrevo.simulation.fluidity;

import java.util.Map;

/**
 * The base latencies in milliseconds from each replica and each client actor to each replica. A
 * pair with no entry gives -1.
 */
public class Latencies {

    protected final Map<Integer, Map<Integer, Integer>> serverServerLatencies;
    protected final Map<Integer, Map<Integer, Integer>> clientServerLatencies;

    public Latencies(Map<Integer, Map<Integer, Integer>> serverServerLatencies, Map<Integer, Map<Integer, Integer>> clientServerLatencies) {
        this.serverServerLatencies = serverServerLatencies;
        this.clientServerLatencies = clientServerLatencies;
    }

    public int getServerServerLatency(int source, int target) {
        return serverServerLatencies.getOrDefault(source, Map.of()).getOrDefault(target, -1);
    }

    public int getServerClientLatency(int actor, int replica) {
        return clientServerLatencies.getOrDefault(actor, Map.of()).getOrDefault(replica, -1);
    }

}
