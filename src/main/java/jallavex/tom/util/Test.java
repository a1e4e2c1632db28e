/*
 * Builds a TOMMessage of type OPTIMIZATION whose content is the toBytes form of a
 * LatencyDistributionMessage. It then reads that content back with Java object deserialization and
 * prints the resulting message.
 */
package jallavex.tom.util;

import jallavex.communication.message.MessageSerializationException;
import jallavex.group.GroupViewIndex;
import jallavex.identity.NodeIdentifier;
import jallavex.optimization.latencies.ReplicaLatencies;
import jallavex.optimization.message.LatencyDistributionMessage;
import jallavex.optimization.message.OptimizationMessage;
import jallavex.tom.core.messages.TOMMessage;
import jallavex.tom.core.messages.TOMMessageType;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

public class Test {

    public static void main(String[] args) {

        TOMMessage test = null;
        try {
            test = new TOMMessage(0, 1, 2, 3,
                    new LatencyDistributionMessage(NodeIdentifier.node(0), 0,
                            new ReplicaLatencies(NodeIdentifier.node(0), 0, null, null, null, null)).toBytes(),
                    new GroupViewIndex(0), TOMMessageType.OPTIMIZATION);
        } catch (MessageSerializationException e) {
            // If serialization fails, test stays null and reading its content below throws
            // NullPointerException.
            e.printStackTrace();
        }

        OptimizationMessage message = null;
        try (
                ByteArrayInputStream bais =
                        new ByteArrayInputStream(test.getContent());
                ObjectInputStream ois =
                        new ObjectInputStream(bais);
        ) {
            // The cast requires the bytes to deserialize to an OptimizationMessage; any other
            // class throws ClassCastException, which the catch does not handle.
            message = (OptimizationMessage) ois.readObject();
        } catch (IOException | ClassNotFoundException cause) {
            System.err.println(cause.getMessage());
        }

        // message is still null if reading failed, in which case this throws NullPointerException.
        System.out.println(message.toString());
    }

}
