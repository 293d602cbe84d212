/*
 * Collects entries from a byte array by acting as the listener of an EntryReader. beginEntry
 * appends a new entry and makes it current, and setName, setCount and setKey fill that current
 * entry, while the other callbacks are ignored. parse clears the list first and returns true on
 * success, or false after an IOException or ParseException.
 */
package app.io.parse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class EntryParser implements ParserListener {

    private List<ParsedEntry> entries;
    private ParsedEntry current;
    public EntryParser() {
        entries = new ArrayList<ParsedEntry>();
        current = null;
    }

    public boolean parse(final byte [] bytes) {
        ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
        EntryReader reader = new EntryReader();
        reader.setListener(this);
        try {
            entries.clear();
            reader.read(stream);
            return true;
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        catch (ParseException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the same list that the next parse clears and refills.
     */
    public List<ParsedEntry> getEntries() { return entries; }

    @Override
    public void beginEntry() {
        current = new ParsedEntry();
        entries.add(current);
    }

    @Override
    public void setName(String name) {
        // Values that arrive before any beginEntry are dropped.
        if(current != null) {
            current.name = name;
        }
    }

    @Override
    public void setCount(String count) {
        if(current != null) {
            // Reset first, so unparsable text such as "12a" or null leaves the count at 0.
            current.count = 0;
            try {
                current.count = Integer.parseInt(count);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void setKey(byte key) {
        if(current != null) {
            // The byte is sign-extended, so byte -1 is stored as -1, not 255.
            current.key = key;
        }
    }

    /**
     * current is not cleared here, so later setters still change the last entry.
     */
    @Override
    public void endEntry() {

    }

    @Override
    public void onFlag(byte flag) {

    }

    @Override
    public void onAltFlag(byte flag) {

    }

    @Override
    public void onThirdFlag(byte flag) {

    }

    @Override
    public void onFourthFlag(byte flag) {

    }

    @Override
    public void onText(String text) {

    }

    @Override
    public void onOtherFlag(byte flag) {

    }

    @Override
    public void onOtherText(String text) {

    }

    @Override
    public void onInt(int value) {

    }

    public static class ParsedEntry {
        public int key;
        public String name;
        public int count;
    }
}
