/*
 * Keeps one socket and one object output stream per replica, in two maps keyed by replica
 * identifier; connect fills them and closeConnection empties them. send and close are synchronized
 * on the instance, so their writes and map changes do not interleave. Each connection's reader
 * runs on its own daemon thread and hands replies to whatever receiver is set at that moment.
 */
package jallavex.communication.client;

import jallavex.reconfiguration.ClientViewController;
import jallavex.tom.core.messages.TOMMessage;
import jallavex.tom.util.SocketLogger;

import java.io.Closeable;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.Signature;
import java.util.HashMap;
import java.util.Map;

/**
 * A client's connections to the replicas. A connection is opened on first use: the client says
 * which client it is, then writes each request followed by its signature (null when unsigned),
 * and a reader hands every reply to the reply receiver.
 */
public class CommunicationSystemClientSide implements Closeable {

    protected final int clientId;
    protected final ClientViewController controller;
    protected final Map<Integer, Socket> sockets = new HashMap<>();
    protected final Map<Integer, ObjectOutputStream> connections = new HashMap<>();
    /**
     * Volatile because reader threads read it while another thread may set it.
     */
    protected volatile ReplyReceiver replyReceiver;

    public CommunicationSystemClientSide(int clientId, ClientViewController controller) {
        this.clientId = clientId;
        this.controller = controller;
    }

    public void setReplyReceiver(ReplyReceiver replyReceiver) {
        this.replyReceiver = replyReceiver;
    }

    /**
     * Writes the message to each target; a target that cannot be reached is logged and skipped.
     */
    public synchronized void send(boolean sign, int[] targets, TOMMessage message) {
        // The signature covers only the message content and is computed once for all targets.
        byte[] signature = sign ? sign(message.getContent()) : null;
        for (int target : targets) {
            try {
                ObjectOutputStream out = connect(target);
                out.writeObject(message);
                out.writeObject(signature);
                // reset clears the stream's record of written objects, so a message object sent
                // again is written in full rather than as a back-reference to its earlier state.
                out.reset();
                out.flush();
            } catch (IOException cause) {
                SocketLogger.error("Client {} failed to send to replica {}: {}", clientId, target, cause.toString());
                // Dropping the connection makes the next send to this target open a fresh one.
                closeConnection(target);
            }
        }
    }

    protected byte[] sign(byte[] content) {
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            // The private key is loaded again on each signing.
            signature.initSign(controller.getKeyLoader().loadPrivateKey());
            signature.update(content);
            return signature.sign();
        } catch (GeneralSecurityException cause) {
            throw new IllegalStateException("Client " + clientId + " cannot sign its request.", cause);
        }
    }

    protected ObjectOutputStream connect(int target) throws IOException {
        ObjectOutputStream out = connections.get(target);
        if (out == null) {
            Socket socket = new Socket();
            // The socket is recorded before connecting, so closeConnection can close it even when
            // connect fails.
            sockets.put(target, socket);
            socket.connect(controller.getAddress(target));
            out = new ObjectOutputStream(socket.getOutputStream());
            // The replica reads this int first to learn which client the connection belongs to.
            out.writeInt(clientId);
            out.flush();
            connections.put(target, out);
            SocketLogger.info("Client {} connected to replica {} at {}.", clientId, target, socket.getRemoteSocketAddress());
            // The reader thread is a daemon, so open connections do not keep the JVM running.
            Thread reader = new Thread(() -> read(target, socket), "client" + clientId + "-replica" + target);
            reader.setDaemon(true);
            reader.start();
        }
        return out;
    }

    protected void read(int target, Socket socket) {
        try (ObjectInputStream in = new ObjectInputStream(socket.getInputStream())) {
            while (true) {
                // Loops until the stream fails or the socket is closed, which ends the thread.
                replyReceiver.replyReceived((TOMMessage) in.readObject());
            }
        } catch (IOException | ClassNotFoundException cause) {
            SocketLogger.debug("Client {} stops reading from replica {}: {}", clientId, target, cause.toString());
        }
    }

    protected void closeConnection(int target) {
        connections.remove(target);
        Socket socket = sockets.remove(target);
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException cause) {
            SocketLogger.warn("Client {} failed to close its connection to replica {}: {}", clientId, target, cause.toString());
        }
    }

    @Override
    public synchronized void close() {
        // Copies the keys first, since closeConnection removes entries from the map being walked.
        for (Integer target : sockets.keySet().toArray(new Integer[0])) {
            closeConnection(target);
        }
        SocketLogger.info("Client {} closed its connections.", clientId);
    }

}
