package jallavex.tom.server;

import jallavex.tom.MessageContext;
import jallavex.tom.ReplicaContext;
import jallavex.tom.core.messages.TOMMessage;

/**
 * Sends the reply that a replica put into a request.
 */
public interface Replier {

    void manageReply(TOMMessage request, MessageContext messageContext);

    void setReplicaContext(ReplicaContext replicaContext);

}
