/*
 * Checks that NodeRequestCounts sums repeated counts for a node, reports zero for a node never
 * counted, and lists a node counted with zero among all nodes but not among the active ones; it
 * also checks both print forms.
 */
package jallavex.optimization.latencies.measurement;

import static org.junit.jupiter.api.Assertions.assertEquals;

import jallavex.identity.NodeIdentifier;

import java.util.List;

import org.junit.jupiter.api.Test;

class NodeRequestCountsTest {

    @Test
    void countsRequestsAndKeepsOnlyPositiveCountsActive() {
        NodeRequestCounts counts = new NodeRequestCounts();
        counts.countRequest(NodeIdentifier.client(1001));
        counts.countRequests(NodeIdentifier.client(1001), 2);
        counts.countRequests(NodeIdentifier.client(2001), 0);

        assertEquals(3, counts.getCount(NodeIdentifier.client(1001)));
        assertEquals(0, counts.getCount(NodeIdentifier.client(7)));
        assertEquals(3, counts.getTotalCount());
        // Client 2001 was counted with 0 yet is still listed, so there are two nodes, while the
        // active list below holds only client 1001.
        assertEquals(2, counts.getNodes().size());
        assertEquals(List.of(NodeIdentifier.client(1001)), counts.getActiveNodes());
    }

    @Test
    void printsGroupedByThousandsOrEveryEntry() {
        NodeRequestCounts counts = new NodeRequestCounts();
        counts.countRequests(NodeIdentifier.client(1001), 2);
        counts.countRequests(NodeIdentifier.client(1002), 1);
        counts.countRequests(NodeIdentifier.client(2001), 0);

        // The default print groups by thousands: clients 1001 and 1002 (2 + 1) fold into
        // client1000 with 3, and the zero count of client2001 does not appear as a group.
        assertEquals("NodeRequestCounts (3 requests to 3 clients): [client1000: 3]", counts.print());
        String ungrouped = counts.print(false);
        // Unlike the grouped form, the ungrouped header has a space before the colon, and each
        // entry appears, including the zero one.
        assertEquals(true, ungrouped.startsWith("NodeRequestCounts (3 requests to 3 clients) : ["));
        assertEquals(true, ungrouped.contains("client1001: 2") && ungrouped.contains("client1002: 1") && ungrouped.contains("client2001: 0"));
    }

}
