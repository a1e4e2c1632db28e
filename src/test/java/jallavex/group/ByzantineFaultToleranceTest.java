/*
 * Checks the majority and equality quorum sizes of ByzantineFaultTolerance for the constructor
 * arguments 3, 4 and 7, e.g. 4 gives a majority quorum of 3 and an equality quorum of 2.
 */
package jallavex.group;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ByzantineFaultToleranceTest {

    @Test
    void quorumSizesFollowTheToleratedFaults() {
        assertEquals(3, new ByzantineFaultTolerance(4).getMajorityQuorum());
        assertEquals(2, new ByzantineFaultTolerance(4).getEqualityQuorum());
        assertEquals(1, new ByzantineFaultTolerance(3).getEqualityQuorum());
        assertEquals(5, new ByzantineFaultTolerance(7).getMajorityQuorum());
        assertEquals(3, new ByzantineFaultTolerance(7).getEqualityQuorum());
    }

}
