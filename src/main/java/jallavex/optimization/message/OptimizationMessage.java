/*
 * Base of the messages that replicas exchange while optimizing their group: each message records
 * its sender and its optimization iteration, and toBytes writes the whole object, subclass fields
 * included, in Java serialization.
 */
package jallavex.optimization.message;

import jallavex.communication.message.MessageSerializationException;
import jallavex.identity.NodeIdentifier;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A message that replicas exchange for the optimization of their group.
 */
public abstract class OptimizationMessage implements Serializable {

    private static final long serialVersionUID = 8167014815788521377L;

    protected final NodeIdentifier sender;
    protected final int optimizationIteration;

    protected OptimizationMessage(NodeIdentifier sender, int optimizationIteration) {
        this.sender = sender;
        this.optimizationIteration = optimizationIteration;
    }

    /**
     * The message in Java serialization.
     */
    public byte[] toBytes() throws MessageSerializationException {
        try (ByteArrayOutputStream bytes = new ByteArrayOutputStream();
             ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(this);
            // The byte array is taken before try-with-resources closes the streams, so without
            // this flush, data still buffered in the ObjectOutputStream would be missing from it.
            out.flush();
            return bytes.toByteArray();
        } catch (IOException cause) {
            // Any IOException, such as a field that cannot be serialized, is wrapped together with
            // the message's toString.
            throw new MessageSerializationException("Failed to serialize " + this, cause);
        }
    }

}
