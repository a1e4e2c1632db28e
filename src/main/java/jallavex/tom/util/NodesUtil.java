package jallavex.tom.util;

import jallavex.identity.NodeIdentifier;

import java.util.Random;

/**
 * Utilities for handling array or lists of nodes.
 */
public class NodesUtil {

    /**
     * Shuffles the provided array.
     */
    public static void shuffle(final NodeIdentifier[] nodes) {
        // Fisher-Yates shuffle in place. Empty and single-element arrays come back unchanged.
        Random random = new Random();
        for (int i = nodes.length - 1; i > 0; i--) {
            // The bound is inclusive of i, so an element may stay where it is. This keeps every
            // permutation equally likely.
            final int index = random.nextInt(i + 1);
            final NodeIdentifier temp = nodes[index];
            nodes[index] = nodes[i];
            nodes[i] = temp;
        }
    }

}
