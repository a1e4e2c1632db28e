/*
 * Construction binds the server socket and starts a daemon accept thread, which starts one daemon
 * thread per accepted connection to run serve. Each serve thread registers its output stream in
 * clients under the identifier the client sends first, then reads request and signature pairs
 * until the connection fails. send looks up those streams to write replies. close shuts the
 * listening socket and every accepted one, which ends the threads' blocking reads.
 */
package jallavex.communication.server;

import jallavex.configuration.FlexibleConfiguration;
import jallavex.identity.NodeIdentifier;
import jallavex.tom.core.messages.TOMMessage;
import jallavex.tom.util.KeyLoader;
import jallavex.tom.util.SocketLogger;

import java.io.Closeable;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.Signature;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/**
 * A replica's connections to its clients. It listens on the replica's configured address, learns
 * which client each connection belongs to, and hands every request to the request handler; with
 * a key loader, a signed request whose signature fails is dropped.
 */
public class CommunicationSystemServerSide implements Closeable {

    protected final int replicaId;
    protected final KeyLoader keyLoader;
    protected final Consumer<TOMMessage> requestHandler;
    protected final ServerSocket serverSocket = new ServerSocket();
    /**
     * Concurrent because serve threads add entries while send reads them; a client that reconnects
     * replaces its earlier stream.
     */
    protected final Map<Integer, ObjectOutputStream> clients = new ConcurrentHashMap<>();
    /**
     * Every accepted socket stays here until the server closes.
     */
    protected final Set<Socket> sockets = ConcurrentHashMap.newKeySet();

    public CommunicationSystemServerSide(int replicaId, FlexibleConfiguration configuration, KeyLoader keyLoader,
                                         Consumer<TOMMessage> requestHandler) throws IOException {
        this.replicaId = replicaId;
        this.keyLoader = keyLoader;
        this.requestHandler = requestHandler;
        // Reuse lets the address be bound again while an earlier socket on it lingers in
        // TIME_WAIT.
        serverSocket.setReuseAddress(true);
        serverSocket.bind(configuration.getAddress(NodeIdentifier.node(replicaId)));
        SocketLogger.info("Replica {} listens at {}.", replicaId, serverSocket.getLocalSocketAddress());
        start(this::accept, "replica" + replicaId);
    }

    protected void start(Runnable task, String name) {
        Thread thread = new Thread(task, name);
        thread.setDaemon(true);
        thread.start();
    }

    protected void accept() {
        try {
            while (true) {
                Socket socket = serverSocket.accept();
                sockets.add(socket);
                start(() -> serve(socket), "replica" + replicaId + "-" + socket.getRemoteSocketAddress());
            }
        } catch (IOException cause) {
            SocketLogger.debug("Replica {} stops accepting clients: {}", replicaId, cause.toString());
        }
    }

    protected void serve(Socket socket) {
        try (ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
             ObjectInputStream in = new ObjectInputStream(socket.getInputStream())) {
            // Sends the stream header, which the client's ObjectInputStream waits for before its
            // reader can start.
            out.flush();
            // The first value on a connection is the client's identifier, written by the client
            // right after connecting.
            int client = in.readInt();
            clients.put(client, out);
            SocketLogger.info("Replica {} accepted client {}.", replicaId, client);
            while (true) {
                TOMMessage request = (TOMMessage) in.readObject();
                byte[] signature = (byte[]) in.readObject();
                // An unsigned request, or any request when there is no key loader, is passed on
                // without checking.
                if (signature == null || keyLoader == null || verify(request, signature)) {
                    requestHandler.accept(request);
                } else {
                    SocketLogger.warn("Replica {} drops {}: its signature fails.", replicaId, request);
                }
            }
        } catch (IOException | ClassNotFoundException cause) {
            SocketLogger.debug("Replica {} closes a client connection: {}", replicaId, cause.toString());
        }
    }

    protected boolean verify(TOMMessage request, byte[] signature) {
        try {
            Signature verifier = Signature.getInstance("SHA256withRSA");
            // The public key is chosen by the sender that the request itself names.
            verifier.initVerify(keyLoader.loadPublicKey(request.getSender()));
            verifier.update(request.getContent());
            return verifier.verify(signature);
        } catch (GeneralSecurityException cause) {
            SocketLogger.warn("Replica {} cannot check the signature of {}: {}", replicaId, request, cause.toString());
            // A key or algorithm problem counts as a failed signature, so the request is dropped.
            return false;
        }
    }

    /**
     * Writes the message to each of these clients; one that is not connected is logged.
     */
    public synchronized void send(int[] clientIds, TOMMessage message) {
        for (int client : clientIds) {
            ObjectOutputStream out = clients.get(client);
            try {
                if (out == null) {
                    // A missing stream is treated as a failed write, so it is logged like any
                    // other.
                    throw new IOException("not connected");
                }
                out.writeObject(message);
                // reset makes a resent message object be written in full instead of as a
                // back-reference.
                out.reset();
                out.flush();
            } catch (IOException cause) {
                SocketLogger.error("Replica {} failed to send to client {}: {}", replicaId, client, cause.toString());
            }
        }
    }

    @Override
    public void close() throws IOException {
        // Closing the listening socket makes accept throw, ending the accept thread.
        serverSocket.close();
        for (Socket socket : sockets) {
            socket.close();
        }
        SocketLogger.info("Replica {} closed.", replicaId);
    }

}
