/*
 * Takes each reply that a client connection's reader thread reads from a replica.
 */
package jallavex.communication.client;

import jallavex.tom.core.messages.TOMMessage;

public interface ReplyReceiver {

    void replyReceived(TOMMessage reply);

}
