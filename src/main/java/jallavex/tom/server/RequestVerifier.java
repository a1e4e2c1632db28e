package jallavex.tom.server;

import jallavex.tom.core.messages.TOMMessage;

/**
 * Decides whether a replica serves a request.
 */
public interface RequestVerifier {

    boolean isValidRequest(TOMMessage request);

}
