/*
 * Checked exception carrying a message for a failed parse.
 */
package app.io.parse;

public class ParseException extends Exception {
    public ParseException(final String detailMessage) {
        super(detailMessage);
    }
}
