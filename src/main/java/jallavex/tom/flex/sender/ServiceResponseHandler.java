package jallavex.tom.flex.sender;

/**
 * Receives what the group answers to a sender's requests.
 */
public interface ServiceResponseHandler {
}
