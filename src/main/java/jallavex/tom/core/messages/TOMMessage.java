/*
 * Holds one client request or replica reply as final header fields plus a content byte array, and
 * is Java-serializable. The only mutable field is reply: in Example, a replica fills it with a
 * TOMMessage that copies the request's session, sequence, operation id, view index and type, and
 * then passes the request to a Replier.
 */
package jallavex.tom.core.messages;

import jallavex.group.GroupViewIndex;

import java.io.Serializable;

/**
 * A request of a client to the group, or a replica's reply to one.
 */
public class TOMMessage implements Serializable {

    private static final long serialVersionUID = -4262520290434318573L;

    protected final int sender;
    protected final int session;
    protected final int sequence;
    protected final int operationId;
    /**
     * The array is stored and returned as given, with no copy, so a caller that changes it changes
     * the message.
     */
    protected final byte[] content;
    protected final GroupViewIndex viewIndex;
    protected final TOMMessageType type;

    /**
     * The replica's reply to this request, set before the Replier sends it.
     */
    public TOMMessage reply;

    public TOMMessage(int sender, int session, int sequence, int operationId, byte[] content, GroupViewIndex viewIndex, TOMMessageType type) {
        this.sender = sender;
        this.session = session;
        this.sequence = sequence;
        this.operationId = operationId;
        this.content = content;
        this.viewIndex = viewIndex;
        this.type = type;
    }

    public int getSender() {
        return sender;
    }

    public int getSession() {
        return session;
    }

    public int getSequence() {
        return sequence;
    }

    public int getOperationId() {
        return operationId;
    }

    public byte[] getContent() {
        return content;
    }

    public GroupViewIndex getViewIndex() {
        return viewIndex;
    }

    public TOMMessageType getType() {
        return type;
    }

    @Override
    public String toString() {
        // A null content is printed as 0 bytes, so toString still works for a message that has no
        // content.
        return String.format("%s [sender=%d, session=%d, sequence=%d, operationId=%d, %s, type=%s, %d bytes]", getClass().getSimpleName(),
                sender, session, sequence, operationId, viewIndex, type, content == null ? 0 : content.length);
    }

}
