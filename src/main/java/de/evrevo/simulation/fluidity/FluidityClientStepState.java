/*
 * Simulates the client workers of each actor over numbered steps, one snapshot per step.
 * simulateStep copies the current clients, drops the clients of every actor missing from the next
 * workloads, and then handles each listed actor by its reuse rate: it scales in, scales out, or
 * destroys a share of the workers and recreates them. New clients are created last, in shuffled
 * order, with worker indices that keep counting up from state to state. Each actor's request count
 * is then spread at random over its clients into NodeRequestCounts. States must be advanced one
 * step at a time, starting from step -1, and each new state links back to the one it came from.
 */
package de.evrevo.simulation.fluidity;

import jallavex.identity.NodeIdentifier;
import jallavex.optimization.latencies.measurement.NodeRequestCounts;

import de.evrevo.simulation.fluidity.workload.FluidityActorStepWorkload;
import de.evrevo.util.log.XmrLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;

public class FluidityClientStepState {

    /**
     * Each instance gets a logger for its runtime class, so subclasses log under their own name.
     */
    protected final XmrLogger logger = XmrLogger.getLogger(getClass());

    /**
     * All clients of this step in insertion order; per actor the same clients appear in
     * clientsByActor.
     */
    protected final Set<Client> activeClients;
    protected final Map<Integer, Set<Client>> clientsByActor;
    protected final Map<Integer, Integer> requestCountByActor;
    /**
     * Unseeded and created per state, so removals and request assignment differ between runs.
     */
    protected final Random random;
    /**
     * The initial state holds -1, so the first simulateStep call must pass step 0.
     */
    protected final int step;
    protected final FluidityClientStepState previousStepState;
    protected final NodeRequestCounts nodeRequestCounts;

    /**
     * The worker identifier for the next client created. nextClient advances it on the state that
     * creates the client, and the successor state receives the advanced value, so identifiers do
     * not repeat along a chain.
     */
    protected int nextClientWorkerIndex;

    /**
     * Creates the empty starting state, at step -1 with no predecessor.
     */
    public FluidityClientStepState() {
        this(null);
    }

    protected FluidityClientStepState(FluidityClientStepState previousStepState) {
        // Empty collections, step -1, and worker identifiers that begin at 1001.
        this(new LinkedHashSet<>(), new HashMap<>(), new HashMap<>(), -1, 1001, new NodeRequestCounts(), previousStepState);
    }

    /**
     * Keeps the given collections without copying them; simulateStep always passes collections it
     * has just built.
     */
    protected FluidityClientStepState(Set<Client> activeClients, Map<Integer, Set<Client>> clientsByActor, Map<Integer, Integer> requestsByActor,
                                   int step, int nextClientWorkerIndex, NodeRequestCounts nodeRequestCounts, FluidityClientStepState previousStepState) {
        this.activeClients = activeClients;
        this.clientsByActor = clientsByActor;
        requestCountByActor = requestsByActor;
        this.random = new Random();
        this.step = step;
        this.nextClientWorkerIndex = nextClientWorkerIndex;
        this.nodeRequestCounts = nodeRequestCounts;
        this.previousStepState = previousStepState;
    }

    public NodeRequestCounts getNodeRequestCounts() {
        return nodeRequestCounts;
    }

    public List<Client> getActiveClients() {
        return new ArrayList<>(activeClients);
    }

    public FluidityClientStepState simulateStep(int step, List<FluidityActorStepWorkload> actorWorkloads) {
        logger.debug("Simulating clients in step {}.", step);
        // Only the immediate successor step is accepted; for example, a state at step 4 rejects
        // anything except 5.
        if(step != this.step + 1) throw new IllegalArgumentException("Currently in step " + this.step + "! Can only execute next step " + (this.step + 1) + ", and not step " + step + ".");

        // Copies both the set and each per-actor set, so every change below leaves this state's
        // collections as they were.
        Set<Client> nextActiveClients = new LinkedHashSet<>(activeClients);
        Map<Integer, Set<Client>> nextClientsByActor = new HashMap<>();
        clientsByActor.forEach((actor, clients) -> nextClientsByActor.put(actor, new LinkedHashSet<>(clients)));
        List<Integer> activeActors = new ArrayList<>();
        Map<Integer, Double> actorReuseFractions = new HashMap<>();
        Map<Integer, Integer> nextRequestCountByActor = new HashMap<>();
        Map<Integer, Integer> nextWorkersCountByActor = new HashMap<>();

        StringBuilder builder = new StringBuilder(String.format("Actors and their workers / requests in step %d: ", step));
        String separator = "";

        // A later workload with the same actor index overwrites that actor's map entries but adds
        // the index to activeActors a second time.
        for (FluidityActorStepWorkload workload : actorWorkloads) {
            activeActors.add(workload.getActorIndex());
            actorReuseFractions.put(workload.getActorIndex(), workload.getReuseRate());
            nextWorkersCountByActor.put(workload.getActorIndex(), workload.getWorkers());
            nextRequestCountByActor.put(workload.getActorIndex(), workload.getRequests().getRequestCount());
            builder.append(String.format("%sClientActor %d: %d / %d", separator, workload.getActorIndex(), workload.getWorkers(), workload.getRequests().getRequestCount()));
            separator = ", ";
        }

        logger.debug(builder.toString());

        // Actors that had clients but have no workload now lose all of their clients before any
        // per-actor scaling.
        removeInactiveWorkers(nextActiveClients, nextClientsByActor, nextWorkersCountByActor.keySet());

        Map<Integer, Integer> clientsToProvision = new HashMap<>();

        for (Integer actor : activeActors) {

            // Determine required changes compared to previous step
            double reuseFraction = actorReuseFractions.containsKey(actor) ? actorReuseFractions.get(actor) : 1;
            // Reads this state's map, not the working copy, so the count reflects the previous
            // step.
            int currentStepActive = clientsByActor.containsKey(actor) ? clientsByActor.get(actor).size() : 0;
            // Every actor in activeActors has an entry, so this unboxing has a value.
            int nextStepActive = nextWorkersCountByActor.get(actor);
            int stillActive = currentStepActive;
            // Example: 10 clients now and 13 requested gives +3; 10 now and 6 requested gives -4.
            int clientDelta = nextStepActive - currentStepActive;

            logger.debug("Actor{} :: Clients :: currentStep: {}, nextStep: {}, reuse: {}", actor, currentStepActive, nextStepActive, reuseFraction);

            // Reuse rates outside 0 to 1 abort the whole step, including actors already processed.
            if (reuseFraction>1||reuseFraction<0) throw new IllegalArgumentException("Reuse fraction must be between 0 and 1!");
            if (reuseFraction == 0) {
                // We do not reuse any clients, that is, all clients are destroyed and a new set of clients is created
                logger.debug("Actor {} does not reuse any client workers. Destroying {} active workers and creating {} workers.",
                    actor, currentStepActive, nextStepActive);
                // With reuse 0 every current worker of the actor goes, and the full target count
                // is provisioned afresh.
                removeAllWorkers(actor, nextActiveClients, nextClientsByActor);
                clientsToProvision.put(actor, nextStepActive);
            } else {
                // Do update
                if (clientDelta < 0) {
                    logger.debug("Removing {} clients from actor {}.", clientDelta * -1, actor);
                    removeWorkers(actor, clientDelta * -1, nextActiveClients, nextClientsByActor);
                    // After a scale-in, stillActive equals nextStepActive; for example, 10 + (-4)
                    // = 6.
                    stillActive += clientDelta;
                } else {
                    logger.debug("Adding {} clients to actor {}.", clientDelta, actor);
                    // A delta of 0 stores 0, so later reprovisioning adds to an existing entry.
                    clientsToProvision.put(actor, clientDelta);
                }
                if (reuseFraction == 1) {
                    // No reprovisioning, we simply reuse all clients. Only need to remove clients if we have to scale-in
                    logger.debug("Actor {} reuses all of its {} active workers in the next step, where {} workers are active. No workers to provision.",
                        actor, stillActive, nextStepActive);
                } else {
                    // Example: stillActive 10 and reuse 0.75 give round(7.5) = 8 workers reused
                    // and 2 reprovisioned. With a delta of +3 the actor then gets 3 + 2 = 5 new
                    // clients, which ends at 8 + 5 = 13 = nextStepActive.
                    if (stillActive > 0) {
                        // We must reprovision stillActive * (1 - reuseFraction) clients, and remove as many
                        int workersToReuse = (int) Math.round(stillActive * reuseFraction);
                        int workersToReprovision = stillActive - workersToReuse;
                        logger.debug("Actor {} reuses {} of its {} still active workers in the next step. Destroying {} active workers and creating {} workers.",
                            actor, reuseFraction, stillActive, workersToReprovision, workersToReprovision);
                        removeWorkers(actor, workersToReprovision, nextActiveClients, nextClientsByActor);
                        // Adds to the scale-out count when one was stored; after a scale-in no
                        // entry exists yet.
                        clientsToProvision.put(actor, clientsToProvision.containsKey(actor) ? clientsToProvision.get(actor) + workersToReprovision : workersToReprovision);
                    }
                }
            }
        }

        // Provisioning runs after all removals, so newly created clients are never picked for
        // removal in the same step.
        provisionClients(clientsToProvision, nextActiveClients, nextClientsByActor);
        // The new state takes the advanced worker index and points back to this state.
        return new FluidityClientStepState(nextActiveClients, nextClientsByActor, nextRequestCountByActor, step,
                nextClientWorkerIndex, getNodeRequestCounts(nextRequestCountByActor, nextClientsByActor), this);
    }

    /**
     * For each actor, draws one client uniformly at random per request and tallies the hits. Only
     * clients that receive at least one request are recorded, keyed by NodeIdentifier.client of
     * their worker identifier. An actor with requests but no clients makes random.nextInt(0) throw
     * IllegalArgumentException.
     */
    protected NodeRequestCounts getNodeRequestCounts(Map<Integer, Integer> nextRequestCountByActor, Map<Integer, Set<Client>> nextClientsByActor) {
        NodeRequestCounts result = new NodeRequestCounts();
        Map<Client, Integer> requestsByClient = new HashMap<>();
        for(Integer actor : nextRequestCountByActor.keySet()) {
            int requests = nextRequestCountByActor.get(actor);
            List<Client> clients = new ArrayList<>(nextClientsByActor.get(actor));
            for (int i = 0; i < requests; i++) {
                // Randomly select the client that signed the request
                Client client = clients.get(random.nextInt(clients.size()));
                if(!requestsByClient.containsKey(client)) {
                    requestsByClient.put(client, 1);
                } else {
                    requestsByClient.put(client, requestsByClient.get(client) + 1);
                }
            }
        }
        for(Client client : requestsByClient.keySet()) {
            result.countRequests(NodeIdentifier.client(client.getWorkerIdentifier()), requestsByClient.get(client));
        }
        return result;
    }

    /**
     * Builds one list entry per client to create, for example [2, 2, 5] for two clients of actor 2
     * and one of actor 5. The list is shuffled so that worker indices interleave between actors
     * instead of forming one block per actor.
     */
    protected void provisionClients(Map<Integer, Integer> clientsToProvision, Set<Client> nextActiveClients, Map<Integer, Set<Client>> nextClientsByActor) {
        // Size before provisioning, used only for the final log line.
        int activeClients = nextActiveClients.size();
        List<Integer> workerActors = new ArrayList<>();
        for (Integer actor : clientsToProvision.keySet()) {
            for (int i = 0; i < clientsToProvision.get(actor); i++) {
                workerActors.add(actor);
            }
            logger.debug("Actor {} provisions {} clients. All actors provision {} clients.", actor, clientsToProvision.get(actor), workerActors.size());
        }
        Collections.shuffle(workerActors);
        for (Integer actor : workerActors) {
            Client client = nextClient(actor);
            nextActiveClients.add(client);
            // Actors with no earlier clients get their per-actor set here.
            if (!nextClientsByActor.containsKey(actor))
                nextClientsByActor.put(actor, new LinkedHashSet<>());
            nextClientsByActor.get(actor).add(client);
        }
        logger.debug("Provisioned {} clients.", nextActiveClients.size() - activeClients);
    }

    protected Client nextClient(int actor) {
        // Post-increment: the client gets the current index, and the counter moves on for the next
        // one.
        return new Client(nextClientWorkerIndex++, actor);
    }

    /**
     * Removes the given number of distinct, randomly chosen clients of the actor from both
     * collections. The count must not exceed the actor's client count, or nextInt(0) throws once
     * the list is empty. The actor must already have an entry in nextClientsByActor.
     */
    protected void removeWorkers(int actor, int workersToRemove, Set<Client> nextActiveClients, Map<Integer, Set<Client>> nextClientsByActor) {
        int activeWorker = nextActiveClients.size();
        List<Client> workers = new ArrayList<>(nextClientsByActor.get(actor));
        for (int i = 0; i < workersToRemove; i++) {
            Client worker = workers.get(random.nextInt(workers.size()));
            // Removes by equality from the local list so the same client cannot be drawn twice.
            workers.remove(worker);
            nextActiveClients.remove(worker);
            nextClientsByActor.get(actor).remove(worker);
        }
        logger.debug("Removed {} workers of actor {}.", activeWorker - nextActiveClients.size(), actor);
    }

    protected void removeInactiveWorkers(Set<Client> nextActiveClients, Map<Integer, Set<Client>> nextClientsByActor, Set<Integer> activeActors) {
        // A shallow copy of the map, so removing active actors from it leaves nextClientsByActor
        // untouched; whatever remains are the actors to drop.
        Map<Integer, Set<Client>> activeActorCopy = new HashMap<>(nextClientsByActor);
        for (Integer actor : activeActors) {
            activeActorCopy.remove(actor);
        }

        if (activeActorCopy.isEmpty()) {
            return;
        }

        logger.warn("There are {} actors active in the current step, but not in the next step, which need to be removed!", activeActorCopy.size());
        for (Integer actor : activeActorCopy.keySet()) {
            logger.warn("Removing {} clients of actor {}.", activeActorCopy.get(actor).size(), actor);
            nextActiveClients.removeAll(activeActorCopy.get(actor));
            nextClientsByActor.remove(actor);
        }
    }

    /**
     * Removes exactly the given clients from the global set and from the actor's set.
     */
    protected void removeWorkers(int actor, Set<Client> nextActiveClients, Map<Integer, Set<Client>> nextClientsByActor, Set<Client> workersToRemove) {
        nextActiveClients.removeAll(workersToRemove);
        nextClientsByActor.get(actor).removeAll(workersToRemove);
    }

    protected void removeAllWorkers(int actor, Set<Client> nextActiveClients, Map<Integer, Set<Client>> nextClientsByActor) {
        // Ensures get returns a set. The set is copied before being passed because it is the very
        // set being emptied. The actor keeps an empty entry afterwards.
        nextClientsByActor.putIfAbsent(actor, new LinkedHashSet<>());
        removeWorkers(actor, nextActiveClients, nextClientsByActor, new LinkedHashSet<>(nextClientsByActor.get(actor)));
    }

    /**
     * Collects the clients of the actor from this state's activeClients, in their insertion order.
     */
    protected List<Client> getPreviouslyActiveWorkersOfActor(int actorIndex, Set<Client> previouslyActiveClients) {
        List<Client> result = new ArrayList<>();
        for (Client client : activeClients) {
            if (client.getActorIndex() == actorIndex)
                result.add(client);
        }
        return result;
    }

    public String toString(boolean longPrint) {
        // The request total is the sum of requestCountByActor for this step.
        StringBuilder sb = new StringBuilder(String.format("Step %d: %d clients, %d actors, %d requests", step,
                activeClients.size(), clientsByActor.size(), requestCountByActor.values().stream().mapToInt(Integer::intValue).sum()));
        // The long form lists each actor's worker identifiers; the short form gives only client
        // counts per actor.
        if (longPrint) {
            for (Integer actor : clientsByActor.keySet()) {
                sb.append(String.format("%n  Actor %d (%d clients): %s", actor, clientsByActor.get(actor).size(),
                        clientsByActor.get(actor).stream().map(obj -> Integer.toString(obj.getWorkerIdentifier())).collect(Collectors.joining(", "))));
            }
        } else {
            String separator = "";
            sb.append(" (");
            for (Integer actor : clientsByActor.keySet()) {
                sb.append(String.format("%sActor %d (%d clients)", separator, actor, clientsByActor.get(actor).size()));
                separator = ", ";
            }
            sb.append(")");
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        // Uses the long form by default.
        return toString(true);
    }

}
