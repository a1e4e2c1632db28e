package jallavex;

/**
 * Unchecked failure of the group library, for conditions a caller cannot be expected to handle.
 */
public class UncheckedJallaVexException extends RuntimeException {

    private static final long serialVersionUID = -2318032716094226651L;

    public UncheckedJallaVexException(String message) {
        super(message);
    }

}
