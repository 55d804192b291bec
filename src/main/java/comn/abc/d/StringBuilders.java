package comn.abc.d;

/**
 * Starts the message of an error log line.
 */
public class StringBuilders {

    public static StringBuilder create(String prefix) {
        return new StringBuilder(prefix);
    }
}
