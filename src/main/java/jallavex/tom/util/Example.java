/*
 * Runs a whole group and one client inside a single JVM. main reads the initial active view from
 * config, starts one CommunicationSystemServerSide per active replica through startReplica, and
 * then a PrintingSender multicasts two ordered requests and sends one unordered request to the
 * first replica only. Each replica's handler builds an upper-cased reply and hands it to its own
 * Replier. The sender prints each reply and counts it down on a latch, and the finally block
 * closes every server whether or not all replies arrived.
 */
package jallavex.tom.util;

import jallavex.communication.server.CommunicationSystemServerSide;
import jallavex.configuration.DefaultFlexibleConfiguration;
import jallavex.configuration.FlexibleConfiguration;
import jallavex.identity.NodeIdentifier;
import jallavex.reconfiguration.util.LegacyTOMConfiguration;
import jallavex.tom.MessageContext;
import jallavex.tom.ReplicaContext;
import jallavex.tom.core.messages.TOMMessage;
import jallavex.tom.core.messages.TOMMessageType;
import jallavex.tom.sender.AbstractLegacyTotalOrderMulticastSender;
import jallavex.tom.server.PositiveVerifier;
import jallavex.tom.server.Replier;
import jallavex.tom.server.RequestVerifier;
import jallavex.tom.server.defaultservices.DefaultReplier;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Starts the replicas of config/group.config in this process, each answering a request with its
 * content upper-cased, and lets a client multicast two requests and send one to a single replica.
 */
public class Example {

    /**
     * Starts a replica whose answers go out through the replier. The answer keeps the request's
     * session, sequence, operation id, view index and type.
     */
    public static CommunicationSystemServerSide startReplica(int replicaId, FlexibleConfiguration configuration, KeyLoader keyLoader,
                                                             RequestVerifier verifier, Replier replier) throws IOException {
        CommunicationSystemServerSide server = new CommunicationSystemServerSide(replicaId, configuration, keyLoader, request -> {
            // A request that the verifier rejects gets no reply at all: reply stays unset and the
            // replier is not called, so the client's latch is never counted down for it.
            if (verifier.isValidRequest(request)) {
                // The content is decoded and encoded again as UTF-8, e.g. "hello group" comes back
                // as "HELLO GROUP"; toUpperCase without a locale argument uses the default locale.
                request.reply = new TOMMessage(replicaId, request.getSession(), request.getSequence(), request.getOperationId(),
                        new String(request.getContent(), StandardCharsets.UTF_8).toUpperCase().getBytes(StandardCharsets.UTF_8),
                        request.getViewIndex(), request.getType());
                // The reply has to be in request.reply before this call, because the Replier takes
                // it from the request; each call gets a new, empty MessageContext.
                replier.manageReply(request, new MessageContext());
            }
        });
        // A ReplicaContext needs the server, so it can only be given to the replier once the
        // server has been constructed.
        replier.setReplicaContext(new ReplicaContext(server));
        return server;
    }

    /**
     * Prints each reply and counts it down.
     */
    static class PrintingSender extends AbstractLegacyTotalOrderMulticastSender {
        /**
         * Its count is fixed at construction; further countDown calls leave it at zero, and
         * getCount shows how many replies are still missing.
         */
        final CountDownLatch replies;

        PrintingSender(int processIdentifier, int expectedReplies) {
            super(processIdentifier);
            this.replies = new CountDownLatch(expectedReplies);
        }

        @Override
        public void replyReceived(TOMMessage reply) {
            System.out.printf("Reply of replica %d to operation %d (%s): %s%n", reply.getSender(), reply.getOperationId(),
                    reply.getType(), new String(reply.getContent(), StandardCharsets.UTF_8));
            replies.countDown();
        }
    }

    public static void main(String[] args) throws Exception {
        FlexibleConfiguration configuration = DefaultFlexibleConfiguration.fromConfigurationDirectory(NodeIdentifier.node(0),
                Path.of(LegacyTOMConfiguration.DEFAULT_CONFIGURATION_DIRECTORY));
        int[] replicas = configuration.getInitialView().getActiveView().getProcesses();
        List<CommunicationSystemServerSide> servers = new ArrayList<>();
        for (int replica : replicas) {
            // A new DefaultReplier for each replica, because startReplica ties the replier's
            // context to that replica's server; the KeyLoader passed is null.
            servers.add(startReplica(replica, configuration, null, new PositiveVerifier(), new DefaultReplier()));
        }
        // Each of the two multicasts should draw one reply from every replica, and the
        // single-target send one more, e.g. 4 replicas give 2 * 4 + 1 = 9 expected replies.
        try (PrintingSender sender = new PrintingSender(1001, 2 * replicas.length + 1)) {
            for (String content : List.of("hello group", "total order")) {
                sender.multicast(content.getBytes(StandardCharsets.UTF_8), sender.generateSequenceIdentifier(TOMMessageType.ORDERED_REQUEST),
                        sender.generateOperationId(), TOMMessageType.ORDERED_REQUEST);
            }
            sender.sendMessageToTargets("just one replica".getBytes(StandardCharsets.UTF_8),
                    sender.generateSequenceIdentifier(TOMMessageType.UNORDERED_REQUEST), sender.generateOperationId(),
                    new int[] { replicas[0] }, TOMMessageType.UNORDERED_REQUEST);
            // Waits at most 10 seconds and reports the count of missing replies instead of
            // throwing.
            System.out.println(sender.replies.await(10, TimeUnit.SECONDS) ? "All replies received." : "Replies missing: " + sender.replies.getCount());
        } finally {
            for (CommunicationSystemServerSide server : servers) {
                server.close();
            }
        }
    }

}
