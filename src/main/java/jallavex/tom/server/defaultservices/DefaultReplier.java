package jallavex.tom.server.defaultservices;

import jallavex.tom.MessageContext;
import jallavex.tom.ReplicaContext;
import jallavex.tom.core.messages.TOMMessage;
import jallavex.tom.server.Replier;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends each reply back to its sender once a replica context is available. Calls to manageReply
 * block until setReplicaContext has run, or until their thread is interrupted.
 */
public class DefaultReplier implements Replier {

    protected final Logger logger = LoggerFactory.getLogger(getClass());
    protected final Lock replyLock = new ReentrantLock();
    protected final Condition contextSet = replyLock.newCondition();
    protected volatile ReplicaContext replicaContext;

    @Override
    public void manageReply(TOMMessage reply, MessageContext messageContext) {
        // Re-checks in a loop because a spurious wakeup returns from the wait without a context
        // being set; an interrupted thread gives up the reply.
        while(replicaContext == null) {
            if (Thread.currentThread().isInterrupted()) return;
            waitForReplicaContext();
        }
        // Only the request's sender is addressed.
        replicaContext.getServerCommunicationSystem().send(new int[] { reply.getSender() }, reply.reply);
    }

    /**
     * Waits for one signal of contextSet unless the context is already set. An interrupt is logged
     * and the thread's interrupt flag kept, so the caller must re-check the context itself.
     */
    protected void waitForReplicaContext() {
        replyLock.lock();
        try {
            if (replicaContext == null) contextSet.await();
        } catch (InterruptedException ignore) {
            logger.warn("Interuption during wait for context set condition.", ignore);
            Thread.currentThread().interrupt();
        } finally {
            replyLock.unlock();
        }
    }

    @Override
    public void setReplicaContext(ReplicaContext replicaContext) {
        replyLock.lock();
        try {
            this.replicaContext = replicaContext;
            // Wakes every thread blocked in waitForReplicaContext, not just one.
            contextSet.signalAll();
        } finally {
            replyLock.unlock();
        }
    }

}
