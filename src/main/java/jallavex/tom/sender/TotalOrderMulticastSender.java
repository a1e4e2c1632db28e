package jallavex.tom.sender;

import jallavex.group.ReconfigurableStandbyGroupView;
import jallavex.identity.NodeIdentifier;
import jallavex.tom.core.messages.TOMMessage;
import jallavex.tom.flex.sender.ServiceResponseHandler;

import java.util.List;

/**
 * This interface serves as single way to send requests to a group of
 * servers.
 */
public interface TotalOrderMulticastSender extends ServiceResponseHandler {

    public void multicast(TOMMessage message);

    /**
     * Sends to the given targets only, instead of the whole group.
     */
    public void multicast(TOMMessage message, List<? extends NodeIdentifier> targets);

    public void establishView(ReconfigurableStandbyGroupView view);

}
