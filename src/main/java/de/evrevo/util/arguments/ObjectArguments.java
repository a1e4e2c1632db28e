package de.evrevo.util.arguments;

public class ObjectArguments {

    /**
     * The value, or IllegalArgumentException naming the argument when it is null.
     */
    public static <T> T objectNotNull(T value, String name) {
        if (value == null) {
            throw new IllegalArgumentException("Argument " + name + " must not be null.");
        }
        return value;
    }

}
