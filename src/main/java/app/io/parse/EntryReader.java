package app.io.parse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads .sfz text: "//" comments, headers such as {@code <region>} and opcodes {@code name=value}
 * separated by whitespace. A sample= value may contain spaces; it runs to the next opcode, header,
 * comment or the end of the line.
 *
 * <p>Calls to the listener:
 * <ul>
 * <li>every header: onText(header name), after the previous region has been reported;</li>
 * <li>every region, when it ends: beginEntry; setName(sample path, prefixed with the control's
 * default_path, backslashes turned into '/'); setKey((byte) key) from key=, else lokey=, else
 * pitch_keycenter=, or -1 when none is given; setCount(count= value) when given; onInt or
 * onOtherText for each of its other opcodes; endEntry;</li>
 * <li>every other opcode: onInt(value) when the value is an integer, else
 * onOtherText("name=value"). Opcodes outside a region are reported where they are read.</li>
 * </ul>
 * Opcodes of {@code <global>}, {@code <master>} and {@code <group>} are inherited by the regions
 * that follow, as in SFZ. The flag callbacks are not used.
 */
public class EntryReader {

    private static final List<String> HEADERS = Arrays.asList(
            "region", "group", "control", "global", "master", "curve", "effect", "midi", "sample");

    private ParserListener listener;

    private String header;
    private int line;
    private String defaultPath;
    private Map<String, String> global;
    private Map<String, String> master;
    private Map<String, String> group;
    private Map<String, String> region;

    public EntryReader() {
    }

    public void setListener(ParserListener listener) {
        this.listener = listener;
    }

    /**
     * Reads the whole stream as UTF-8 text. Throws ParseException, naming the line, for an unknown
     * or unterminated header, an opcode without '=', an opcode before the first header, a key
     * that is not a MIDI note number (0..127) or a '#' directive (#define, #include).
     */
    public void read(InputStream stream) throws IOException, ParseException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
        header = null;
        line = 0;
        defaultPath = "";
        global = new HashMap<String, String>();
        master = new HashMap<String, String>();
        group = new HashMap<String, String>();
        region = null;

        String text;
        while ((text = reader.readLine()) != null) {
            line++;
            if (line == 1 && text.startsWith("\uFEFF")) {
                text = text.substring(1);
            }
            readLine(text);
        }
        endRegion();
    }

    private void readLine(String text) throws ParseException {
        int comment = text.indexOf("//");
        if (comment >= 0) {
            text = text.substring(0, comment);
        }
        int n = text.length();
        int i = 0;
        while (true) {
            while (i < n && Character.isWhitespace(text.charAt(i))) {
                i++;
            }
            if (i >= n) {
                return;
            }
            if (text.charAt(i) == '<') {
                int close = text.indexOf('>', i);
                if (close < 0) {
                    throw error("unterminated header \"" + text.substring(i) + "\"");
                }
                beginHeader(text.substring(i + 1, close));
                i = close + 1;
                continue;
            }
            if (text.charAt(i) == '#') {
                throw error("unsupported directive \"" + text.substring(i).trim() + "\"");
            }

            int start = i;
            while (i < n && text.charAt(i) != '=' && text.charAt(i) != '<'
                    && !Character.isWhitespace(text.charAt(i))) {
                i++;
            }
            if (i >= n || text.charAt(i) != '=') {
                throw error("opcode without '=' at \"" + text.substring(start, i) + "\"");
            }
            if (i == start) {
                throw error("'=' without an opcode name");
            }
            String name = text.substring(start, i);
            i++;
            int end = name.equals("sample") ? sampleEnd(text, i) : valueEnd(text, i);
            opcode(name, text.substring(i, end).trim());
            i = end;
        }
    }

    /** A value ends at whitespace or at a header. */
    private static int valueEnd(String text, int i) {
        while (i < text.length() && text.charAt(i) != '<' && !Character.isWhitespace(text.charAt(i))) {
            i++;
        }
        return i;
    }

    /** A sample path ends at a header, or at whitespace followed by another name=. */
    private static int sampleEnd(String text, int i) {
        int n = text.length();
        for (int j = i; j < n; j++) {
            char c = text.charAt(j);
            if (c == '<') {
                return j;
            }
            if (Character.isWhitespace(c)) {
                int k = j;
                while (k < n && Character.isWhitespace(text.charAt(k))) {
                    k++;
                }
                int m = k;
                while (m < n && text.charAt(m) != '=' && text.charAt(m) != '<'
                        && !Character.isWhitespace(text.charAt(m))) {
                    m++;
                }
                if (m > k && m < n && text.charAt(m) == '=') {
                    return j;
                }
            }
        }
        return n;
    }

    private void beginHeader(String name) throws ParseException {
        if (!HEADERS.contains(name)) {
            throw error("unknown header <" + name + ">");
        }
        endRegion();
        header = name;
        if (name.equals("global")) {
            global.clear();
            master.clear();
            group.clear();
        } else if (name.equals("master")) {
            master.clear();
            group.clear();
        } else if (name.equals("group")) {
            group.clear();
        }
        listener.onText(name);
        if (name.equals("region")) {
            region = new LinkedHashMap<String, String>();
        }
    }

    private void opcode(String name, String value) throws ParseException {
        if (header == null) {
            throw error("opcode " + name + " before any header");
        }
        if (header.equals("region")) {
            region.put(name, value);
            return;
        }
        if (header.equals("global")) {
            global.put(name, value);
        } else if (header.equals("master")) {
            master.put(name, value);
        } else if (header.equals("group")) {
            group.put(name, value);
        } else if (header.equals("control") && name.equals("default_path")) {
            defaultPath = value;
        }
        other(name, value);
    }

    /** Reports the open region, with the opcodes it inherits, and closes it. */
    private void endRegion() throws ParseException {
        if (region == null) {
            return;
        }
        Map<String, String> all = new LinkedHashMap<String, String>(global);
        all.putAll(master);
        all.putAll(group);
        all.putAll(region);
        region = null;

        String sample = all.remove("sample");
        String count = all.remove("count");
        int key = -1;
        for (String name : new String[] {"key", "lokey", "pitch_keycenter"}) {
            String value = all.get(name);
            if (value != null) {
                key = parseKey(name, value);
                break;
            }
        }

        ParserListener l = listener;
        l.beginEntry();
        if (sample != null) {
            l.setName((defaultPath + sample).replace('\\', '/'));
        }
        l.setKey((byte) key);
        if (count != null) {
            l.setCount(count);
        }
        for (Map.Entry<String, String> e : all.entrySet()) {
            other(e.getKey(), e.getValue());
        }
        l.endEntry();
    }

    private int parseKey(String name, String value) throws ParseException {
        try {
            int key = Integer.parseInt(value);
            if (0 <= key && key <= 127) {
                return key;
            }
        } catch (NumberFormatException ex) {
            // reported below
        }
        throw error(name + "=" + value + " is not a MIDI key 0..127");
    }

    private void other(String name, String value) {
        try {
            listener.onInt(Integer.parseInt(value));
        } catch (NumberFormatException ex) {
            listener.onOtherText(name + "=" + value);
        }
    }

    private ParseException error(String message) {
        return new ParseException("line " + line + ": " + message);
    }
}
