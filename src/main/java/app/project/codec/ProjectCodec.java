/*
 * Converts the app's project state to and from bytes in two formats. On load the first eight bytes
 * pick the format; on save a section id does. The single-section format holds track 0 of
 * instrument 201, the sampler state and the tempo in a ProjectHeader. The container format packs
 * eight TaggedChunks: both pattern timelines, the tracks of instruments 201 to 206, the visible
 * channels, tempo and transport, engine state, UI state and a misc int. Both paths read and write
 * the live objects of the AppContext singleton, so a load replaces current state in place. Every
 * multi-byte value is little-endian.
 */
package app.project.codec;

import android.util.SparseArray;

import app.util.codec.TimeSignature;
import app.util.codec.ByteBuffer2;
import app.core.AppContext;
import app.data.AudioClipEvent;
import app.data.SampleEvent;
import app.sequence.Config;
import app.sequence.FlagLabel;
import app.sequence.Label;
import app.sequence.PatternLabel;
import app.sequence.PlainLabel;
import app.sequence.Sequencer;
import app.sequence.Timeline;
import app.sequence.Track;
import app.sequence.TrackList;
import app.component.ui.DialogFactory;

import com.sellavo.seqvence.audioprocess.AudioEngine;
import com.sellavo.seqvence.audioprocess.NativeApi;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;

public class ProjectCodec {

    /**
     * Picks the restore path from the eight-byte magic: PROJECT_MAGIC goes to the single-section
     * restore and IFF_MAGIC to the container restore. Anything else returns false and changes
     * nothing. Data shorter than eight bytes is zero-padded by copyOfRange instead of throwing.
     * Exceptions from the single-section restore are not caught here, so they reach the caller.
     */
    public static boolean loadProject(byte[] data) {
        if (data == null) {
            return false;
        }
        final byte[] magic = Arrays.copyOfRange(data, 0, 8);
        final AppContext context = AppContext.getInstance();
        boolean success = false;
        if (Arrays.equals(magic, ProjectHeader.PROJECT_MAGIC)) {
            success = ProjectCodec.restoreHeaderSection(context.model, context.soundGenerator, data);
        } else if (Arrays.equals(magic, ProjectContainer.IFF_MAGIC)) {
            success = ProjectCodec.restoreContainer(context.model, context.transport, context.soundGenerator, context.uiState, data);
        }
        return success;
    }

    /**
     * Serializes the project state in the requested format.
     */
    public static byte[] encodeSection(int sectionId) {
        final AppContext context = AppContext.getInstance();

        byte[] data = null;
        // Id 2 builds the container format and id 1 the single-section format; any other id
        // returns null. The container builder also returns null when it fails, and that null is
        // passed straight through.
        switch (sectionId) {
        case 2: {
            data = ProjectCodec.buildContainer(context.model, 
                        context.transport, context.uiState);
            break;
        }
        case 1: {
            data = ProjectCodec.buildHeaderSection(context.model);
            break;
        }
        }

        return data;
    }

    /**
     * Restores a project stored in the single-section format.
     */
    private static boolean restoreHeaderSection(Sequencer sequencer, AudioEngine soundGenerator, byte[] data) {
        // This format carries only track 0 of instrument 201. If that track is missing, it is
        // created one measure long so the restored timeline has a target.
        TrackList in = sequencer.getInstrument(201);
        Track track = in.getOrCreateTrack(0, sequencer.getTiming());

        // From loadProject this is never null; with null the method still returns true, after
        // making sure the track exists.
        if (data != null) {
            final ByteBuffer inBuf = ByteBuffer.wrap(data);
            inBuf.order(ByteOrder.LITTLE_ENDIAN);

            final ProjectHeader pheader = new ProjectHeader();
            // read does not check the magic, because loadProject already matched it. A length
            // prefix that is negative or larger than the remaining bytes throws
            // BufferUnderflowException, and that exception leaves loadProject.
            pheader.read(inBuf);

            // now reconstruct the actual sequence
            final ByteBuffer seqBuf = ByteBuffer.wrap(pheader.payload);
            seqBuf.order(ByteOrder.LITTLE_ENDIAN);
            final Timeline seq = new Timeline();
            seq.readFrom(seqBuf);

            // and use it right away
            track.timeline = seq;
            // The timeline is swapped before listeners are notified, so anything that reacts sees
            // the restored sequence.
            track.notifyListeners(1, null, null);

            // The sampler bytes are copied into a new array and sent to the sound generator as a
            // raw-data SampleEvent for slot 0, the same slot that buildHeaderSection reads through
            // NativeApi.getSamplerState.
            final SampleEvent evt = new SampleEvent();
            evt.index = 0;
            evt.flags = 1;
            evt.startOffset = 0;
            evt.endOffset = 0;
            evt.hasRawData = true;
            evt.rawData = new byte[pheader.extra.length];
            System.arraycopy(pheader.extra, 0, evt.rawData, 0, pheader.extra.length);
            soundGenerator.addEvent(evt);

            sequencer.setBpm(pheader.bpm);
        }

        return true;
    }

    /**
     * Serializes sequencing info into a byte array.
     */
    private static byte[] buildHeaderSection(Sequencer sequencer) {
        final TrackList in = sequencer.getInstrument(201);
        final Track track = in.getTrack(0);

        final ProjectHeader hdr = new ProjectHeader();
        hdr.payload = track.timeline.toBytes();
        // get the sampler settings
        final ByteBuffer2 bb = new ByteBuffer2();
        // The native call fills bb with the slot 0 sampler state; restoreHeaderSection later sends
        // it back as a SampleEvent.
        NativeApi.getSamplerState(0, bb);
        hdr.extra = bb.data;
        hdr.bpm = sequencer.getBpm();

        // serialize the header
        final ByteBuffer pbuf = ByteBuffer.allocate(64 * 1024);
        pbuf.order(ByteOrder.LITTLE_ENDIAN);
        hdr.write(pbuf);

        final byte [] data = pbuf.array();
        final int dataLen = pbuf.position();
        final byte[] newData = new byte[dataLen];
        System.arraycopy(data, 0, newData, 0, dataLen);
        return newData;
    }

    /**
     * Serializes the entire app state and returns it in a byte array.
     */
    private static byte[] buildContainer(Sequencer sequencer, Config transport, DialogFactory dlgFactory) {
        byte [] data = null;
        try {
            // Chunks go into slots 0 to 7 in exactly the order restoreContainer reads them by
            // index; on restore only slot 4 is also checked by tag. Every slot must be filled,
            // because ProjectContainer.write reads each payload.
            final ProjectContainer container = new ProjectContainer();
            byte []patternData;

            // store main sequence
            patternData = sequencer.getPattern(301).timeline.toBytes();
            container.chunks[0] = new TaggedChunk(ProjectContainer.MAIN_TAG, patternData);

            // store pattern sequence
            patternData = sequencer.getPattern(302).timeline.toBytes();
            container.chunks[1] = new TaggedChunk(ProjectContainer.PATTERN_TAG, patternData);

            // store tracks (note clips)
            final ByteBuffer pbuf = ByteBuffer.allocate(64 * 1024);
            pbuf.order(ByteOrder.LITTLE_ENDIAN);
            // Placeholder for the record count, overwritten at offset 0 once the loop has counted
            // the records.
            pbuf.putInt(-1);
            int recordCount = 0;
            // Walks instruments 201 to 206 inclusive. Each record is the instrument id, the track
            // index, then the timeline bytes; the track at index 31 is left out.
            for (int id = 201;
                    id <= 206; id++) {
                final TrackList trackList = sequencer.getInstrument(id);
                final SparseArray<Track> tracks = trackList.toSparseArray();
                for (int j = 0; j < tracks.size(); j++) {
                    final int trackIndex = tracks.keyAt(j);
                    if (trackIndex != 31) {
                        final Track track = tracks.valueAt(j);
                        pbuf.putInt(id);
                        pbuf.putInt(trackIndex);
                        track.timeline.writeTo(pbuf);
                        recordCount++;
                    }
                }
            }
            int length = pbuf.position();
            // An absolute put does not move the position, so the length taken just before still
            // marks the end of the data. For example, two tracks give the count 2 followed by two
            // records.
            pbuf.putInt(0, recordCount);
            final byte[] trackData = Arrays.copyOfRange(pbuf.array(), 0, length);
            container.chunks[2] = new TaggedChunk(ProjectContainer.SEQUENCE_TAG, trackData);

            // store channels (format: count + (type + data) * count)
            final ByteBuffer tbuf = ByteBuffer.allocate(1024);
            tbuf.order(ByteOrder.LITTLE_ENDIAN);
            final List<Label> channels = sequencer.getVisibleChannels();
            tbuf.putInt(channels.size());
            for (int i = 0; i < channels.size(); i++) {
                final Label ch = channels.get(i);
                tbuf.putInt(ch.getType());
                ch.writeTo(tbuf);
            }
            final int trackLength = tbuf.position();
            final byte[] trackDataModel =
                    Arrays.copyOfRange(tbuf.array(), 0, trackLength);
            container.chunks[3] =
                    new TaggedChunk(ProjectContainer.TRACKS_TAG, trackDataModel);

            // store internal sequence data and settings
            final ByteBuffer cbuf = ByteBuffer.allocate(128);
            cbuf.order(ByteOrder.LITTLE_ENDIAN);
            double bpm = sequencer.getBpm();
            cbuf.putDouble(bpm);
            cbuf.putInt(transport.getMode());
            cbuf.putInt(transport.getLoopMode());
            cbuf.putInt(transport.getLoopStart());
            cbuf.putInt(transport.getLoopEnd());

            final TimeSignature timeSignature = sequencer.getTiming();
            cbuf.putInt(timeSignature.numerator);
            cbuf.putInt(timeSignature.denominator);
            cbuf.putInt(timeSignature.subdivision);

            length = cbuf.position();
            final byte[] cdata = Arrays.copyOfRange(cbuf.array(), 0, length);
            container.chunks[4] = new TaggedChunk(ProjectContainer.MIDI_HEADER_TAG, cdata);

            // store engine state
            final ByteBuffer2 hbuf = new ByteBuffer2();
            // Engine state comes raw from the native layer and is stored unchanged; restore sends
            // it back as an AudioClipEvent.
            NativeApi.getEngineState(hbuf);
            final byte [] engineData = hbuf.data;
            container.chunks[5] = new TaggedChunk(ProjectContainer.ENGINE_TAG, engineData);

            // store UI state
            final byte[] uiData = dlgFactory.saveState();
            container.chunks[6] = new TaggedChunk(ProjectContainer.UI_TAG, uiData);

            // store misc data
            final ByteBuffer mbuf = ByteBuffer.allocate(128);
            mbuf.order(ByteOrder.LITTLE_ENDIAN);
            mbuf.putInt(0x2d);
            length = mbuf.position();
            final byte[] mdata = Arrays.copyOfRange(mbuf.array(), 0, length);
            container.chunks[7] = new TaggedChunk(ProjectContainer.MISC_TAG, mdata);

            // serialize the container
            final ByteBuffer dbuf = ByteBuffer.allocate(64 * 1024);
            dbuf.order(ByteOrder.LITTLE_ENDIAN);
            container.write(dbuf);

            length = dbuf.position();
            data = Arrays.copyOfRange(dbuf.array(), 0, length);
        } catch (Exception e) {
            // Any failure, including an overflow while staging, yields null instead of a partial
            // array.
            return null;
        }
        return data;
    }

    /**
     * Replaces current state with the data unpacked from {@code data}.
     */
    private static boolean restoreContainer(Sequencer sequencer, Config transport, AudioEngine soundGenerator, DialogFactory dlgFactory, byte[] data) {
        boolean success = false;

        if (data == null) {
            return success;
        }

        try {
            final ByteBuffer bbuf = ByteBuffer.wrap(data);
            bbuf.order(ByteOrder.LITTLE_ENDIAN);

            final ProjectContainer container = new ProjectContainer();
            // A nonzero result means a chunk marker did not match. Nothing has been changed yet,
            // so returning false leaves the current state intact.
            if (container.read(bbuf) != 0) {
                return success;
            }

            // read main sequence
            ByteBuffer buf = ByteBuffer.wrap(container.chunks[0].payload);
            buf.order(ByteOrder.LITTLE_ENDIAN);
            final Timeline mainPattern = new Timeline();
            mainPattern.readFrom(buf);
            sequencer.getPattern(301).timeline = mainPattern;

            // read pattern sequence
            buf = ByteBuffer.wrap(container.chunks[1].payload);
            buf.order(ByteOrder.LITTLE_ENDIAN);
            final Timeline fillPattern = new Timeline();
            fillPattern.readFrom(buf);
            sequencer.getPattern(302).timeline = fillPattern;

            // read sequences for each track
            buf = ByteBuffer.wrap(container.chunks[2].payload);
            buf.order(ByteOrder.LITTLE_ENDIAN);
            // Each record is read in full even when its instrument id is unknown, which keeps the
            // buffer aligned for the next record. Known ids get the track at its saved index
            // through newTrackWithSequence.
            final int numTracks = buf.getInt();
            for (int i = 0; i < numTracks; i++) {
                final int id = buf.getInt();
                final int index = buf.getInt();
                final Timeline seq = new Timeline();
                seq.readFrom(buf);

                final TrackList trackList = sequencer.getInstrument(id);
                if (trackList != null) {
                    trackList.newTrackWithSequence(seq, index);
                }
            }

            // read channels
            buf = ByteBuffer.wrap(container.chunks[3].payload);
            buf.order(ByteOrder.LITTLE_ENDIAN);
            final int channelCount = buf.getInt();
            for (int i = 0; i < channelCount; i++) {
                final int channelType = buf.getInt();
                Label ch = null;
                // Types 0, 1 and 2 create PlainLabel, PatternLabel and FlagLabel; any other value
                // builds no label.
                switch (channelType) {
                    case 0:
                        ch = new PlainLabel();
                        break;
                    case 1:
                        ch = new PatternLabel();
                        break;
                    case 2:
                        ch = new FlagLabel();
                        break;
                }

                if (ch != null) {
                    ch.readFrom(buf);
                    ch.init();
                    sequencer.addChannel(ch);
                    // Each PatternLabel pushes its filter to the player, so when there are
                    // several, the last one read wins.
                    if (ch.getType() == 1) {
                        final PatternLabel pc = (PatternLabel)ch;
                        final AppContext context = AppContext.getInstance();
                        context.player.setFilter(pc.getFilter());
                    }
                }
            }

            // read sequencer config
            byte[] magic1 = {'m', 's', 'c', 'h', 'd', 'r', '0', '1'};
            buf = ByteBuffer.wrap(container.chunks[4].payload);
            buf.order(ByteOrder.LITTLE_ENDIAN);

            // Chunk 4 is read by its tag. With magic1 only tempo and transport are set, timing
            // stays as it was, and fillPatterns is not called. With MIDI_HEADER_TAG the three
            // timing ints are also read and the patterns are refilled. Any other tag skips the
            // chunk.
            if (Arrays.equals(container.chunks[4].tag, magic1)) {
                sequencer.setBpm(buf.getDouble());
                transport.setMode(buf.getInt());
                transport.setLoopMode(buf.getInt());
                transport.setLoopStart(buf.getInt());
                transport.setLoopEnd(buf.getInt());
            } else if (Arrays.equals(container.chunks[4].tag, ProjectContainer.MIDI_HEADER_TAG)) {
                sequencer.setBpm(buf.getDouble());
                transport.setMode(buf.getInt());
                transport.setLoopMode(buf.getInt());
                transport.setLoopStart(buf.getInt());
                transport.setLoopEnd(buf.getInt());
                sequencer.setTiming(buf.getInt(), buf.getInt(), buf.getInt());
                sequencer.fillPatterns();
            }

            // restore engine state
            final AudioClipEvent clipEvt = new AudioClipEvent();
            // The engine bytes are copied and sent to the sound generator as a raw-data clip event
            // at index 31.
            clipEvt.index = 31;
            clipEvt.flags = 1;
            clipEvt.useRawData = true;
            clipEvt.rawData = Arrays.copyOf(
                container.chunks[5].payload,
                container.chunks[5].payload.length);
            soundGenerator.addEvent(clipEvt);

            // restore UI state
            buf = ByteBuffer.wrap(container.chunks[6].payload);
            buf.order(ByteOrder.LITTLE_ENDIAN);
            dlgFactory.restoreState(buf);

            // misc data, read and ignored
            buf = ByteBuffer.wrap(container.chunks[7].payload);
            buf.order(ByteOrder.LITTLE_ENDIAN);
            buf.getInt();

            // success is set only after every chunk has been applied. An exception partway through
            // is swallowed and false is returned, while the steps already done stay in effect.
            success = true;
        } catch (Exception e) {

        }

        return success;
    }
}
