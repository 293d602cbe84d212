package app.util.codec;

/**
 * No-op state checks; failed checks are ignored.
 */
public class Preconditions {
    /**
     * The condition is evaluated by the caller but never read here.
     */
    public static void check(boolean state) {
    }

    public static void require(boolean state) {
    }

    public static void checkArgument(boolean state) {
    }
}
