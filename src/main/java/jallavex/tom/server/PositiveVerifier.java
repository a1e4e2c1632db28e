/*
 * Request verifier that reports every TOMMessage as valid without inspecting it.
 */
package jallavex.tom.server;

import jallavex.tom.core.messages.TOMMessage;

public class PositiveVerifier implements RequestVerifier {

    @Override
    public boolean isValidRequest(TOMMessage request) {
        return true;
    }
}
