package app.util.codec;

/**
 * No-op state check; failed checks are ignored.
 */
public class StateCheck {
    /**
     * The condition is evaluated by the caller but never read here.
     */
    public static void check(boolean state) {
    }
}
