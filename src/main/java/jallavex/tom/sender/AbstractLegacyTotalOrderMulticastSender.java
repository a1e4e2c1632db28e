/*
 * Base for client-side senders that deliver total-order messages to the replicas of the current
 * group view. The constructor loads the configuration, creates a view controller and the default
 * client-side communication system, and registers this object to receive its replies. The send
 * methods wrap content in TOMMessages stamped with this process's identifier, a per-instance
 * session number and the current view's id. Sequence and operation numbers come from separate
 * atomic counters, and close shuts the communication system down.
 */
package jallavex.tom.sender;

import jallavex.communication.client.CommunicationSystemClientSide;
import jallavex.communication.client.CommunicationSystemClientSideFactory;
import jallavex.communication.client.ReplyReceiver;
import jallavex.group.GroupViewIndex;
import jallavex.identity.NodeIdentifier;
import jallavex.reconfiguration.ClientViewController;
import jallavex.reconfiguration.util.LegacyTOMConfiguration;
import jallavex.reconfiguration.util.TOMConfiguration;
import jallavex.tom.core.messages.TOMMessage;
import jallavex.tom.core.messages.TOMMessageType;
import jallavex.tom.util.KeyLoader;

import java.io.Closeable;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class serves as single way to send requests to a group of
 * servers.
 */
public abstract class AbstractLegacyTotalOrderMulticastSender implements ReplyReceiver, Closeable, AutoCloseable
{
    protected final Logger logger = LoggerFactory.getLogger(this.getClass());

    protected final NodeIdentifier self;

    protected final ClientViewController groupManager;
    protected final TOMConfiguration configuration;
    protected final AtomicInteger sessionCounter;

    protected final AtomicInteger orderedSequenceCounter;
    protected final AtomicInteger unorderedSequenceCounter;
    protected final AtomicInteger operationCounter;
    protected final CommunicationSystemClientSide cs;
    protected final Lock lock = new ReentrantLock();

    protected boolean useSignatures = false;

    public AbstractLegacyTotalOrderMulticastSender(int processIdentifier) {
        // An empty configuration directory and no key loader are passed to the full constructor.
        this(processIdentifier, "", null);
    }

    public AbstractLegacyTotalOrderMulticastSender(int processIdentifier, KeyLoader loader) {
        this(processIdentifier, "", loader);
    }

    public AbstractLegacyTotalOrderMulticastSender(int processIdentifier, String configurationDirectory, KeyLoader keyLoader) {
        this.configuration = new LegacyTOMConfiguration(processIdentifier, configurationDirectory, keyLoader);
        this.self = NodeIdentifier.node(processIdentifier);

        // Initialize channel
        this.groupManager = new ClientViewController(processIdentifier, keyLoader);
        this.cs = CommunicationSystemClientSideFactory.getDefaultCommunicationSystemClientSide(this.self.getIdentifier(), this.groupManager);
        // Replies arriving on the channel are delivered to this object.
        this.cs.setReplyReceiver(this);

        // Signatures are used only when the configured value is exactly 1.
        this.useSignatures = configuration.getUseSignatures() == 1;

        // Initialize sequence counter
        this.sessionCounter = new AtomicInteger(new Random().nextInt());
        this.orderedSequenceCounter = new AtomicInteger(0);
        this.unorderedSequenceCounter = new AtomicInteger(0);
        this.operationCounter = new AtomicInteger(0);
    }

    @Override
    public void close() {
        this.cs.close();
    }

    public int generateSequenceIdentifier(TOMMessageType type) {
        // Unordered requests draw from their own counter, and every other type shares the ordered
        // one, so the two sequences start at 0 independently.
        if (type == TOMMessageType.UNORDERED_REQUEST) {
            return this.unorderedSequenceCounter.getAndIncrement();
        } else {
            return this.orderedSequenceCounter.getAndIncrement();
        }
    }

    public int generateOperationId() {
        return this.operationCounter.getAndIncrement();
    }

    public void multicast(TOMMessage message) {
        // Sends to the processes of whatever view is current at call time.
        this.cs.send(this.useSignatures, this.groupManager.getCurrentView().getProcesses(), message);
    }

    public void multicast(byte[] content, int sequence, int operationId, TOMMessageType type) {
        // The current view is read twice, once for the targets and once for the id stamped into
        // the message.
        cs.send(this.useSignatures, this.groupManager.getCurrentView().getProcesses(),
            new TOMMessage(
                this.self.getIdentifier(),
                this.sessionCounter.get(),
                sequence,
                operationId,
                content,
                new GroupViewIndex(this.groupManager.getCurrentView().getId()),
                type
            )
        );
    }

    public void sendMessageToTargets(byte[] content, int reqId, int operationId, int[] targets, TOMMessageType type) {
        // As TTP, every message is sent as ASK_STATUS.
        if (this.configuration.isTheTTP())
            type = TOMMessageType.ASK_STATUS;

        // Unlike multicast, this sends to the explicit targets array rather than the current view,
        // though the view id is still stamped.
        cs.send(this.useSignatures, targets, new TOMMessage(
            this.self.getIdentifier(),
            this.sessionCounter.get(),
            reqId,
            operationId,
            content,
            new GroupViewIndex(this.groupManager.getCurrentView().getId()),
            type
        ));
    }

    public int getSession() {
        // The session number is fixed at construction, and nothing in this class changes it.
        return this.sessionCounter.get();
    }

}
