/*
 * Shuffles twenty distinct node identifiers and checks the result is a permutation: the same
 * length and the same set of nodes.
 */
package jallavex.tom.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import jallavex.identity.NodeIdentifier;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

class NodesUtilTest {

    @Test
    void shuffleKeepsTheSameNodes() {
        NodeIdentifier[] nodes = IntStream.range(0, 20).mapToObj(NodeIdentifier::node).toArray(NodeIdentifier[]::new);
        Set<NodeIdentifier> before = Set.of(nodes);
        NodesUtil.shuffle(nodes);
        assertEquals(20, nodes.length);
        // With twenty distinct inputs, a lost or duplicated node would shrink the set, so equal
        // sets plus equal length prove nothing was dropped or repeated.
        assertEquals(before, Arrays.stream(nodes).collect(Collectors.toSet()));
    }

}
