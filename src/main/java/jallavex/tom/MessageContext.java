package jallavex.tom;

/**
 * What a replica knows about the delivery of a request besides the request itself.
 */
public class MessageContext {
}
