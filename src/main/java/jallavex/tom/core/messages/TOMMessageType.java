/*
 * Kinds of TOMMessage; a reply built in Example keeps the kind of its request.
 */
package jallavex.tom.core.messages;

public enum TOMMessageType {
    ORDERED_REQUEST,
    UNORDERED_REQUEST,
    ASK_STATUS,
    OPTIMIZATION
}
