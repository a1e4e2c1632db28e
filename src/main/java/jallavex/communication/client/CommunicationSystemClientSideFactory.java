/*
 * Builds a client's replica connections for a client identifier and view controller; each call
 * returns a new instance with no connection opened yet.
 */
package jallavex.communication.client;

import jallavex.reconfiguration.ClientViewController;

public class CommunicationSystemClientSideFactory {

    public static CommunicationSystemClientSide getDefaultCommunicationSystemClientSide(int clientId, ClientViewController controller) {
        return new CommunicationSystemClientSide(clientId, controller);
    }

}
