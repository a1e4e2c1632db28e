/*
 * Starts real replicas from the shared config directory and drives them with a CollectingSender
 * whose replies land in a blocking queue, so each test waits for replies with a timeout and treats
 * a null as silence. Tests cover a four-replica multicast, a replier whose replica context arrives
 * late, signed requests, the trusted-third-party status reply and the sender's sequence counters.
 * Every replica and sender is added to closeables and closed after each test. Senders read a
 * group.config that is copied into a temporary directory with test-specific lines appended.
 */
package jallavex.tom.sender;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jallavex.configuration.DefaultFlexibleConfiguration;
import jallavex.configuration.FlexibleConfiguration;
import jallavex.identity.NodeIdentifier;
import jallavex.tom.MessageContext;
import jallavex.tom.ReplicaContext;
import jallavex.tom.core.messages.TOMMessage;
import jallavex.tom.core.messages.TOMMessageType;
import jallavex.tom.server.PositiveVerifier;
import jallavex.tom.server.Replier;
import jallavex.tom.server.defaultservices.DefaultReplier;
import jallavex.tom.util.Example;
import jallavex.tom.util.KeyLoader;
import jallavex.tom.util.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

class MulticastTest {

    /**
     * Relative to the working directory; replicas read it directly, and it is the base copied for
     * every sender's group.config.
     */
    static final Path CONFIG = Path.of("config");

    @TempDir
    Path directory;

    /**
     * Loaded as node 0 when the test instance is built and shared by every replica the test
     * starts.
     */
    final FlexibleConfiguration configuration = DefaultFlexibleConfiguration.fromConfigurationDirectory(NodeIdentifier.node(0), CONFIG);
    final List<AutoCloseable> closeables = new ArrayList<>();

    static class CollectingSender extends AbstractLegacyTotalOrderMulticastSender {
        final BlockingQueue<TOMMessage> replies = new LinkedBlockingQueue<>();

        CollectingSender(int processIdentifier, String configurationDirectory, KeyLoader keyLoader) {
            super(processIdentifier, configurationDirectory, keyLoader);
        }

        @Override
        public void replyReceived(TOMMessage reply) {
            replies.add(reply);
        }

        /**
         * Returns null when no reply arrives within the time, which is how tests assert that a
         * request was not answered.
         */
        TOMMessage next(long milliseconds) throws InterruptedException {
            return replies.poll(milliseconds, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Rewrites the file on each call as the shared group.config plus the extra lines, e.g.
     * "tom.ttp=3001\n", so a test changes one setting without touching the shared directory.
     */
    CollectingSender sender(int processIdentifier, String extraConfiguration, KeyLoader keyLoader) throws IOException {
        Files.writeString(directory.resolve("group.config"), Files.readString(CONFIG.resolve("group.config")) + extraConfiguration);
        CollectingSender sender = new CollectingSender(processIdentifier, directory.toString(), keyLoader);
        closeables.add(sender);
        return sender;
    }

    void startReplica(int replica, KeyLoader keyLoader, Replier replier) throws IOException {
        // Replicas always get a PositiveVerifier; only the keys and the replier vary between
        // tests.
        closeables.add(Example.startReplica(replica, configuration, keyLoader, new PositiveVerifier(), replier));
    }

    /**
     * The same public key is returned for any process id; a null argument leaves that half of the
     * loader empty.
     */
    static KeyLoader keys(PrivateKey privateKey, PublicKey publicKey) {
        return new KeyLoader() {
            @Override
            public PrivateKey loadPrivateKey() {
                return privateKey;
            }

            @Override
            public PublicKey loadPublicKey(int processId) {
                return publicKey;
            }
        };
    }

    static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    @AfterEach
    void close() throws Exception {
        // Closes in the order things were added; an exception from one close leaves the later ones
        // unclosed.
        for (AutoCloseable closeable : closeables) {
            closeable.close();
        }
    }

    @org.junit.jupiter.api.Test
    void testReadsBackTheLatencyMessage() {
        // Output of Test.main is captured and System.out is restored in finally, so later tests
        // print normally even if main throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            Test.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().startsWith("LatencyDistributionMessage [sender=server0, optimizationIteration=0, latencies=ReplicaLatencies [source=server0"));
    }

    @org.junit.jupiter.api.Test
    void everyReplicaAnswersAMulticast() throws Exception {
        for (int replica = 0; replica < 4; replica++) {
            startReplica(replica, null, new DefaultReplier());
        }
        CollectingSender sender = sender(1001, "", null);
        // Sequence 7 and operation id 8 must come back unchanged in every reply, with the content
        // echoed in upper case.
        sender.multicast(bytes("hello"), 7, 8, TOMMessageType.ORDERED_REQUEST);

        Set<Integer> answered = new TreeSet<>();
        // Exactly four replies are read; collecting senders into a set catches a replica that
        // answers twice instead of another.
        for (int i = 0; i < 4; i++) {
            // On timeout this is null and the next line fails the test.
            TOMMessage reply = sender.next(5000);
            assertEquals("HELLO", new String(reply.getContent(), StandardCharsets.UTF_8));
            assertEquals(7, reply.getSequence());
            assertEquals(8, reply.getOperationId());
            assertEquals(sender.getSession(), reply.getSession());
            answered.add(reply.getSender());
        }
        assertEquals(Set.of(0, 1, 2, 3), answered);
    }

    @org.junit.jupiter.api.Test
    void aReplyWaitsForTheReplicaContext() throws Exception {
        DefaultReplier replier = new DefaultReplier();
        List<ReplicaContext> contexts = new ArrayList<>();
        startReplica(0, null, new Replier() {
            @Override
            public void manageReply(TOMMessage request, MessageContext messageContext) {
                replier.manageReply(request, messageContext);
            }

            @Override
            public void setReplicaContext(ReplicaContext replicaContext) {
                contexts.add(replicaContext);
            }
        });
        CollectingSender sender = sender(1002, "", null);
        sender.sendMessageToTargets(bytes("later"), 0, 0, new int[] { 0 }, TOMMessageType.UNORDERED_REQUEST);

        // Nothing may arrive within 300 ms because the replier has no context yet.
        assertNull(sender.next(300));
        replier.setReplicaContext(contexts.get(0));
        assertEquals("LATER", new String(sender.next(5000).getContent(), StandardCharsets.UTF_8));

        // The context arrives after the reply thread found none and before it begins to wait.
        startReplica(1, null, new DefaultReplier() {
            ReplicaContext pending;

            @Override
            public void setReplicaContext(ReplicaContext replicaContext) {
                pending = replicaContext;
            }

            // The context stored in pending is handed over only here, just before the base wait
            // starts, forcing the ordering described in the comment above.
            @Override
            protected void waitForReplicaContext() {
                super.setReplicaContext(pending);
                super.waitForReplicaContext();
            }
        });
        sender.sendMessageToTargets(bytes("racing"), 1, 1, new int[] { 1 }, TOMMessageType.UNORDERED_REQUEST);
        // The reply must still go out, so the base wait has to notice a context that was set right
        // before it began.
        assertEquals("RACING", new String(sender.next(5000).getContent(), StandardCharsets.UTF_8));
    }

    @org.junit.jupiter.api.Test
    void onlyCorrectlySignedRequestsAreAnswered() throws Exception {
        // The replica knows only the client key pair's public key; the other pair stands for a
        // wrong signer.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair client = generator.generateKeyPair();
        KeyPair other = generator.generateKeyPair();
        startReplica(0, keys(null, client.getPublic()), new DefaultReplier());

        // Both senders use tom.signatures=1 and differ only in the private key they sign with.
        CollectingSender forger = sender(2002, "tom.signatures=1\n", keys(other.getPrivate(), null));
        forger.sendMessageToTargets(bytes("forged"), 0, 0, new int[] { 0 }, TOMMessageType.ORDERED_REQUEST);
        // The forged request gets no reply within 500 ms.
        assertNull(forger.next(500));

        CollectingSender signer = sender(2001, "tom.signatures=1\n", keys(client.getPrivate(), null));
        signer.sendMessageToTargets(bytes("signed"), 0, 0, new int[] { 0 }, TOMMessageType.ORDERED_REQUEST);
        assertNotNull(signer.next(5000));
    }

    @org.junit.jupiter.api.Test
    void theTrustedThirdPartyAsksForStatus() throws Exception {
        startReplica(1, null, new DefaultReplier());
        // tom.ttp names 3001, the sender's own id, so the replica answers an ordered request with
        // ASK_STATUS.
        CollectingSender sender = sender(3001, "tom.ttp=3001\n", null);
        sender.sendMessageToTargets(bytes("status"), 9, 0, new int[] { 1 }, TOMMessageType.ORDERED_REQUEST);
        TOMMessage reply = sender.next(5000);
        assertEquals(TOMMessageType.ASK_STATUS, reply.getType());
        // The reply carries the caller's request id.
        assertEquals(9, reply.getSequence());
    }

    @org.junit.jupiter.api.Test
    void orderedAndUnorderedSequencesCountApart() throws Exception {
        // No replica is started; only the sender's local counters are exercised.
        CollectingSender sender = sender(4001, "", null);
        assertEquals(0, sender.generateSequenceIdentifier(TOMMessageType.UNORDERED_REQUEST));
        assertEquals(1, sender.generateSequenceIdentifier(TOMMessageType.UNORDERED_REQUEST));
        // Ordered requests count from 0 apart from unordered ones, and ASK_STATUS and OPTIMIZATION
        // continue the ordered counter as 1 and 2.
        assertEquals(0, sender.generateSequenceIdentifier(TOMMessageType.ORDERED_REQUEST));
        assertEquals(1, sender.generateSequenceIdentifier(TOMMessageType.ASK_STATUS));
        assertEquals(2, sender.generateSequenceIdentifier(TOMMessageType.OPTIMIZATION));
    }

}
