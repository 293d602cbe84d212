package app.lib.midi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import midifile.Pattern;
import midifile.Project;
import midifile.event.Event;
import midifile.event.NoteOnEvent;

/**
 * Reads a Standard MIDI File (format 0, 1 or 2) into one Pattern per MTrk chunk. Only note-ons
 * with a velocity above 0 are kept, as NoteOnEvents positioned in the app's ticks (96 per quarter
 * note); every other event is read and skipped. Unknown chunks are skipped. A bad header, an
 * SMPTE time division, a bad event or truncated data throws IOException.
 */
public class MidiFileReader extends Project {

    /** The app's ticks per quarter note. */
    private static final int TICKS_PER_QUARTER = 96;

    public MidiFileReader(InputStream stream) throws IOException {
        super(readPatterns(stream));
    }

    private static List<Pattern> readPatterns(InputStream stream) throws IOException {
        Cursor in = new Cursor(readAll(stream), 0, -1);

        if (!in.chunkType().equals("MThd")) {
            throw new IOException("not a MIDI file");
        }
        Cursor header = in.chunk();
        int format = header.u16();
        int trackCount = header.u16();
        int division = header.u16();
        if (format > 2) {
            throw new IOException("unknown MIDI file format " + format);
        }
        if ((division & 0x8000) != 0) {
            throw new IOException("SMPTE time division is not supported");
        }
        if (division == 0) {
            throw new IOException("bad time division 0");
        }

        List<Pattern> patterns = new ArrayList<Pattern>();
        while (patterns.size() < trackCount) {
            String type = in.chunkType();
            Cursor chunk = in.chunk();
            if (type.equals("MTrk")) {
                patterns.add(new Pattern(readTrack(chunk, division)));
            }
        }
        return patterns;
    }

    private static List<Event> readTrack(Cursor in, int division) throws IOException {
        List<Event> events = new ArrayList<Event>();
        long time = 0;
        int status = 0;
        while (in.hasMore()) {
            time += in.varLength();
            int b = in.u8();
            if (b >= 0x80) {
                status = b;
            } else if (status != 0) {
                // running status: b is the first data byte
                in.back();
            } else {
                throw new IOException("data byte without a status");
            }

            if (status == 0xFF) {
                int type = in.u8();
                in.skip(in.varLength());
                status = 0;
                if (type == 0x2F) {
                    break; // end of track
                }
            } else if (status == 0xF0 || status == 0xF7) {
                in.skip(in.varLength());
                status = 0;
            } else if (status >= 0xF0) {
                throw new IOException(String.format("bad status byte 0x%02X", status));
            } else {
                int kind = status & 0xF0;
                int data1 = in.data();
                int data2 = (kind == 0xC0 || kind == 0xD0) ? 0 : in.data();
                if (kind == 0x90 && data2 > 0) {
                    events.add(new NoteOnEvent(time * (double) TICKS_PER_QUARTER / division, data1, data2));
                }
            }
        }
        return events;
    }

    private static byte[] readAll(InputStream stream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = stream.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Reads big-endian values from part of a byte array; reading past its end throws. */
    private static class Cursor {
        private final byte[] data;
        private int pos;
        private final int end;

        Cursor(byte[] data, int pos, int length) {
            this.data = data;
            this.pos = pos;
            this.end = length < 0 ? data.length : pos + length;
        }

        boolean hasMore() {
            return pos < end;
        }

        int u8() throws IOException {
            if (pos >= end) {
                throw new IOException("truncated MIDI data");
            }
            return data[pos++] & 0xFF;
        }

        /** A data byte of a channel message, below 0x80. */
        int data() throws IOException {
            int b = u8();
            if (b >= 0x80) {
                throw new IOException(String.format("bad data byte 0x%02X", b));
            }
            return b;
        }

        int u16() throws IOException {
            return (u8() << 8) | u8();
        }

        void back() {
            pos--;
        }

        void skip(int count) throws IOException {
            if (count > end - pos) {
                throw new IOException("truncated MIDI data");
            }
            pos += count;
        }

        /** A variable-length quantity of at most 4 bytes. */
        int varLength() throws IOException {
            int value = 0;
            for (int i = 0; i < 4; i++) {
                int b = u8();
                value = (value << 7) | (b & 0x7F);
                if (b < 0x80) {
                    return value;
                }
            }
            throw new IOException("variable-length value longer than 4 bytes");
        }

        String chunkType() throws IOException {
            char[] type = new char[4];
            for (int i = 0; i < 4; i++) {
                type[i] = (char) u8();
            }
            return new String(type);
        }

        /** Reads a chunk length and returns a cursor over the chunk's data, skipping it here. */
        Cursor chunk() throws IOException {
            int length = (u16() << 16) | u16();
            if (length < 0 || length > end - pos) {
                throw new IOException("truncated MIDI chunk");
            }
            Cursor chunk = new Cursor(data, pos, length);
            pos += length;
            return chunk;
        }
    }
}
