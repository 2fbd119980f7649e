/*
 * Static debug logging that prints to standard output when enabled and also forwards each message
 * to a registered sink.
 */
package EldeTec;

public class DebugLog {
    private static LogSink logger;
    private static boolean debugEnabled = false;

    public static void setLogger(LogSink sink) {
        logger = sink;
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void log(String message, Object[] args) {
        if (debugEnabled) {
            // Pads the message to 30 characters, left-justified, before the formatted argument
            // list.
            System.out.println(String.format("%1$-30s, %2$s", message, formatArgs(args)));
        }
        if (logger != null) {
            logger.log(message, args);
        }
    }

    /**
     * Gives "null" for a null array, "[]" for an empty one, and otherwise joins the elements, for
     * example {1, "a"} becomes "[1, a]".
     */
    public static String formatArgs(Object[] oa) {
        if (oa == null)
            return "null";
        int iMax = oa.length - 1;
        if (iMax == -1)
            return "[]";

        StringBuilder b = new StringBuilder();
        b.append('[');
        for (int i = 0; ; i++) {
            b.append(oa[i]);
            if (i == iMax)
                return b.append(']').toString();
            b.append(", ");
        }
    }
}
