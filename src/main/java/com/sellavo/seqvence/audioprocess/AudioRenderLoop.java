/*
 * Runs on the audio thread and produces one block of frames per iteration into a streaming
 * AudioTrack. Each iteration takes the queue's events due in the block, encodes them for the
 * native Process call, plays the returned PCM, advances and publishes the frame position, and
 * decodes the native engine's output events back into the queue. The blocking AudioTrack.write
 * paces the loop to playback speed. After a pause is flagged, it also copies the PCM of the
 * following blocks into memory and saves it to a file.
 */
package com.sellavo.seqvence.audioprocess;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.sellavo.seqvence.editors.browser.FileUtils;

import app.data.EventBase;

class AudioRenderLoop implements Runnable {

    private int bufferSize;
    private int frames;
    private int channelSamples;
    private long position;
    private EventQueue queue;

    /**
     * NativeApi.Process fills this array with the engine's output events, and readBuffer, which
     * wraps the same array, reads them back.
     */
    private byte[] eventBytes;
    private ByteBuffer eventBuffer;
    private ByteBuffer readBuffer;
    private short[] pcm;

    private List<EventBase> pendingEvents;
    private List<app.protocol.event.EventBase> outgoing;


    public AudioRenderLoop(int bufferSize, int frames, EventQueue queue) {
        this.bufferSize = bufferSize;
        this.frames = frames;
        this.channelSamples = frames * 2;
        this.queue = queue;

        this.position = 0L;
        // Little-endian, like every buffer this package exchanges with native code.
        this.eventBuffer = ByteBuffer.allocate(4 * 1024);
        this.eventBuffer.order(ByteOrder.LITTLE_ENDIAN);

        this.eventBytes = new byte[4 * 1024];
        this.readBuffer = ByteBuffer.wrap(eventBytes);
        this.readBuffer.order(ByteOrder.LITTLE_ENDIAN);

        // Interleaved stereo, two shorts per frame.
        this.pcm = new short[channelSamples];

        this.pendingEvents = new ArrayList<>(32);
        this.outgoing = new ArrayList<>(32);
    }

    @Override
    public void run() {

        int playerType = AudioManager.STREAM_MUSIC;
        int sampleRate = 44100;
        int channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
        int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        int mode = AudioTrack.MODE_STREAM;

        AudioTrack audioTrack = new AudioTrack(
                playerType,
                sampleRate,
                channelConfig,
                audioFormat,
                bufferSize,
                mode);

        audioTrack.play();
        int tail = 0;
        ByteBuffer recordBuffer = null;


        for (;;) {
            if (queue.isStopRequested()) {
                break;
            }

            pendingEvents.clear();
            // Takes the events whose frame lies in [position, position + frames); e.g. at position
            // 2020 with 1010 frames the window runs from 2020 to 3029.
            queue.collectEvents(position, position + frames, pendingEvents);

            // While rendering is set, the collected events are discarded and nothing is written to
            // the track, but position still advances by one block.
            if (queue.isRendering()) {
                Arrays.fill(pcm, (short) 0);
            } else {
                EventCodec.writeEvents(pendingEvents, eventBuffer);
                NativeApi.Process(position, frames, eventBuffer.array(), eventBytes, pcm);
                int numWritten = audioTrack.write(pcm, 0, channelSamples);

                if (channelSamples != numWritten) {
                    Log.d("MainLoop", "run: numWritten = " + numWritten);
                }

                if (queue.isPaused()) {
                    queue.onPlaybackEnded(true);
                    queue.setPaused(false);
                    // record the next 100 rendered blocks
                    tail = 100;
                    // Each block adds channelSamples * 2 bytes, which is at most bufferSize, so
                    // 100 blocks fit; with bufferSize 4040 the buffer holds 444400 bytes, of which
                    // the blocks fill 404000.
                    recordBuffer = ByteBuffer.allocate(bufferSize * 110);
                    recordBuffer.order(ByteOrder.LITTLE_ENDIAN);
                }
                else if (tail > 0) {
                    for (int i = 0; i < channelSamples; ++i) {
                        recordBuffer.putShort(pcm[i]);
                    }
                    tail = tail - 1;
                    if (tail == 0) {
                        // The whole backing array is written to the file, including the bytes past
                        // the last recorded block.
                        FileUtils.writeBytes(queue.getCurrentName(), recordBuffer.array());
                        queue.onPlaybackEnded(false);
                        tail = 0;
                        recordBuffer = null;
                    }
                }
            }

            // position counts frames, not bytes or samples.
            position += frames;
            queue.setPosition(position);

            queue.setTimestamp(System.currentTimeMillis());

            // readEvents consumes from the buffer's position, so the buffer is rewound each block
            // to decode eventBytes from its start.
            readBuffer.position(0);
            EventCodec.readEvents(readBuffer, outgoing);
            // outgoing is reused; queueOutgoing copies its elements before the list is cleared.
            if (outgoing.size() > 0) {
                queue.queueOutgoing(outgoing);
                outgoing.clear();
            }
        }
        audioTrack.stop();
        audioTrack.release();
    }
}
