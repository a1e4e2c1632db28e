/*
 * Keeps a per-node tally of requests in a map and derives from it a total, the nodes with positive
 * counts, and text summaries. countRequest and countRequests add to the tally. Equality and hash
 * depend solely on the map contents.
 */
package jallavex.optimization.latencies.measurement;

import jallavex.identity.NodeIdentifier;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NodeRequestCounts implements Serializable {
    private static final long serialVersionUID = 6182200222120222034L;

    protected final Logger logger = LoggerFactory.getLogger(this.getClass());
    protected final Map<NodeIdentifier, Integer> counts;

    public NodeRequestCounts() {
        this.counts = new HashMap<>();
    }

    public void countRequest(NodeIdentifier node) {
        this.countRequests(node, 1);
    }

    public int getCount(NodeIdentifier node) {
        // A node never counted reads as 0 rather than unboxing a missing value.
        if (!this.counts.containsKey(node)) {
            return 0;
        }
        return this.counts.get(node);
    }

    public int getTotalCount() {
        int totalCount = 0;
        for (Integer count : this.counts.values()) {
            totalCount += count;
        }
        return totalCount;
    }

    public void countRequests(NodeIdentifier node, int count) {
        // A node's first count starts from 0, and a negative count lowers the tally.
        if (!this.counts.containsKey(node)) {
            this.counts.put(node, 0);
        }
        this.counts.put(node, this.counts.get(node) + count);
    }

    public List<NodeIdentifier> getNodes() {
        return new ArrayList<>(this.counts.keySet());
    }

    public List<NodeIdentifier> getActiveNodes() {
        List<NodeIdentifier> result = new ArrayList<>();
        for (Map.Entry<NodeIdentifier, Integer> entry : this.counts.entrySet()) {
            // Only strictly positive counts qualify, so nodes at 0 or below are left out and show
            // up only in the debug log.
            if (entry.getValue() > 0) {
                result.add(entry.getKey());
            }
        }
        if (result.size() < this.counts.size()) {
            this.logger.debug("Counted only {} requests while {} clients were connected!", result.size(), this.counts.size());
        }
        return result;
    }

    /**
     * Returns the live map, not a copy, so changes made through it alter this object's counts,
     * equality and hash.
     */
    Map<NodeIdentifier, Integer> getCounts() {
        return this.counts;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof NodeRequestCounts)) {
            return false;
        }
        NodeRequestCounts other = (NodeRequestCounts)o;
        return this.counts.equals(other.counts);
    }

    @Override
    public int hashCode() {
        return this.counts.hashCode();
    }

    public String print() {
        return this.print(true);
    }

    /**
     * Mutable per-group sum used only by the grouped print.
     */
    class GroupedClient {
        int numRequests = 0;

        void addNumRequest(int numRequests) {
            this.numRequests += numRequests;
        }
    }

    public String print(boolean grouped) {
        StringBuilder sb = new StringBuilder(String.format("%s (%d requests to %d clients)", this.getClass().getSimpleName(), this.getTotalCount(), this.counts.size()));

        // An empty map yields just the header, the same text toString gives.
        if (this.counts.size() <= 0) {
            return sb.toString();
        }
        if (grouped) {
            // Clients are grouped by their identifier divided by 1000
            Map<Integer, GroupedClient> groupedClients = new HashMap<>();
            for (NodeIdentifier client : this.getActiveNodes()) {
                // Integer division buckets identifiers, e.g. clients 1003 and 1950 both fall into
                // group 1 and are printed under the name of client 1000.
                int groupIdentifier = client.getIdentifier() / 1000;
                if (!groupedClients.containsKey(groupIdentifier)) {
                    groupedClients.put(groupIdentifier, new GroupedClient());
                }
                groupedClients.get(groupIdentifier).addNumRequest(this.getCount(client));
            }

            List<Integer> groupIdentifiers = new ArrayList<>(groupedClients.keySet());
            // Groups are listed in ascending identifier order, and only active nodes contribute,
            // so zero counts never appear in this form.
            Collections.sort(groupIdentifiers);

            sb.append(String.format(": [%s]",
                groupIdentifiers.stream()
                    .map(e -> NodeIdentifier.client(e * 1000).getName() + ": " + groupedClients.get(e).numRequests)
                    .collect(Collectors.joining(", "))));

        } else {
            // The ungrouped form lists every entry, including zero counts, in the HashMap's
            // iteration order, which is not fixed.
            sb.append(String.format(" : [%s]",
                this.counts.entrySet().stream()
                    .map(e -> e.getKey().getName() + ": " + e.getValue())
                    .collect(Collectors.joining(", "))));
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        // Same header as print, without the per-client list.
        return String.format("%s (%d requests to %d clients)", this.getClass().getSimpleName(), this.getTotalCount(), this.counts.size());
    }

}
