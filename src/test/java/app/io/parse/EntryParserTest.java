/*
 * Checks EntryParser on the shipped basic kit, which yields twelve entries on keys 36 to 47, and
 * on broken texts, for which parse returns false. For a broken line, EntryReader throws a
 * ParseException whose message starts with the line number and the offending text.
 */
package app.io.parse;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EntryParserTest {

    /** The shipped basic kit, as the drum kit browser loads it: one entry per voice on keys 36..47. */
    @Test
    public void parsesTheBasicKit() throws Exception {
        EntryParser parser = new EntryParser();
        assertTrue(parser.parse(RuntimeEnvironment.getApplication().getAssets()
                .open("files7cffee04b571/Presets/Drum kits/01 basic kit.sfz").readAllBytes()));
        List<EntryParser.ParsedEntry> entries = parser.getEntries();
        assertEquals(12, entries.size());
        // Key and count are joined into one string so a failure shows both; each of the twelve
        // entries has count 1.
        for (int i = 0; i < 12; i++) assertEquals(36 + i + " 1", entries.get(i).key + " " + entries.get(i).count);
        assertEquals("files7cffee04b571/Samples/Drums/Basic/kick.wav", entries.get(0).name);
    }

    /** A broken text fails the parse; the reader throws ParseException naming the line. */
    @Test
    public void brokenTextIsReported() {
        for (String broken : new String[] {"<regoin>", "<region> key=128", "<region> sample", "key=36", "#define $K 36"}) {
            // Each broken text is the failure message, so a wrongly accepted one names itself.
            assertFalse(broken, new EntryParser().parse(broken.getBytes(UTF_8)));
        }
        EntryReader reader = new EntryReader();
        reader.setListener(new EntryParser());
        ParseException e = assertThrows(ParseException.class,
                () -> reader.read(new ByteArrayInputStream("<region> sample=a.wav\n<region> lokey=x".getBytes(UTF_8))));
        assertTrue(e.getMessage(), e.getMessage().startsWith("line 2: lokey=x"));
    }
}
