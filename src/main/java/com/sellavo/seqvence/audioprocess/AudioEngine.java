/*
 * Wraps the audio pipeline. create sizes the blocks and sets up the native engine; start runs an
 * AudioRenderLoop on a maximum-priority thread; stop signals that loop through the shared
 * EventQueue and waits for it. Events from callers go into the queue, and events produced on the
 * render thread come back out through drainEvents.
 */
package com.sellavo.seqvence.audioprocess;

import android.content.res.AssetManager;
import android.media.AudioFormat;
import android.media.AudioTrack;

import java.util.ArrayList;
import java.util.List;

import app.data.EventBase;

public class AudioEngine {

	private EventQueue queue;
	private List<EventBase> pendingEvents = new ArrayList<EventBase>(64);
	private Thread thread;
	private AudioRenderLoop renderLoop;
	private int frameCount;
	private int bufferSize;

	private AudioEngine() {}

	public static AudioEngine create(String path, AssetManager mngr) {
		AudioEngine instance = new AudioEngine();

		instance.queue = new EventQueue();
		
		// A frame is 4 bytes (two channels of 16-bit samples), so e.g. a minimum of 3528 bytes
		// plus 512 gives 4040 bytes and 1010 frames per block.
		instance.bufferSize = AudioTrack.getMinBufferSize(
				44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
		instance.bufferSize += 512;
		instance.frameCount = instance.bufferSize / 2 / 2;
		
		instance.renderLoop = new AudioRenderLoop(
				instance.bufferSize, instance.frameCount, instance.queue);
        // The native engine is given the block size in samples across both channels, matching the
        // render loop's channelSamples.
        NativeApi.Create(path, 2*instance.frameCount, mngr);

		return instance;
	}

	public void destroy() {
		NativeApi.Destroy();
	}

	public long getPosition() {
		return queue.getPosition();
	}

	public long getTimestamp() {
		return queue.getTimestamp();
	}

	public int getFrameCount() {
		return frameCount;
	}

	public void start() {
		queue.setStopRequested(false);
		thread = new Thread(renderLoop);
		thread.setPriority(Thread.MAX_PRIORITY);
		thread.start();
	}

	/**
	 * stop waits for the thread made by start, which checks the flag at the top of each block and
	 * leaves the loop there.
	 */
	public void stop() {
		queue.setStopRequested(true);

		try {
			thread.join();
		}
		catch (InterruptedException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * pendingEvents is reused between calls; insertEvent stores the elements, not the list, so
	 * clearing the list later leaves queued events in place.
	 */
	public void setEvents(List<EventBase> src) {
		pendingEvents.clear();
		for (int i=0; i<src.size(); ++i) {
			EventBase ev = src.get(i).clone();
			pendingEvents.add(ev);
		}
		queue.addEvents(pendingEvents);
	}

	public void addEvent(EventBase src) {
		EventBase ev = src.clone();
		queue.addEvent(ev);
	}

	public void clearEvents() {
		queue.clearEvents();
	}

	public void drainEvents(List<app.protocol.event.EventBase> events) {
		queue.drainOutgoing(events);
	}

	public void setRendering(boolean render) {
		queue.setRendering(render);
	}

}
