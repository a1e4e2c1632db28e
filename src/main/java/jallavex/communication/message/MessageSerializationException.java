package jallavex.communication.message;

/**
 * A message could not be turned into bytes.
 */
public class MessageSerializationException extends Exception {

    private static final long serialVersionUID = 3342905519587164563L;

    public MessageSerializationException(String message, Throwable cause) {
        super(message, cause);
    }

}
