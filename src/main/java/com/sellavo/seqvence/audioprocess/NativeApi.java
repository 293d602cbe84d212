/*
 * Binds to the "soundgen" native library, loaded when the class is first used, and wraps its state
 * queries. Each wrapper asks native code to fill a static scratch array and then parses or copies
 * it. Sampler and engine state go through the 16 KiB samplerBuffer and are copied out raw; voice,
 * parameter, name and mixer queries go through the 4 KiB outBuffer and are parsed little-endian
 * into the given object. The render loop calls Process once per block.
 */
package com.sellavo.seqvence.audioprocess;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import app.util.codec.ByteBuffer2;

public class NativeApi {
	
	/**
	 * Every caller of the methods that use this array shares it, so each result must be read out
	 * before the next such call overwrites it.
	 */
	private static byte[] samplerBuffer = new byte[16*1024];
	private static byte[] outBuffer = new byte[4*1024];

	static {
        System.loadLibrary("soundgen");
	}

	/**
	 * frameCount receives AudioEngine's 2 * frameCount, the number of samples per block across
	 * both channels.
	 */
	public static native int Create(String path, int frameCount, Object mngr);
	public static native int Destroy();
	
	public static native void Process(
			long framePos, int frameCount, byte[] in, byte[] out, short[] pcm);

	public static native void OpenAudioFileStream(
			int format, String name, float gain);

	public static native void WriteAudioFileStream(short[] pcm, int frameCount);

	public static native void CloseAudioFileStream();

	/**
	 * Copies dataSize bytes starting at offset 0, so the size counts from the buffer's start; e.g.
	 * a size of 200 copies the first 200 bytes, header included. A size over 16384 makes arraycopy
	 * throw.
	 */
	public static void getSamplerState(int index, ByteBuffer2 buf) {
		GetSamplerStateInternal(index, samplerBuffer, samplerBuffer.length);
		int dataSize = ByteUtils.readDataSize(samplerBuffer);
		buf.data = new byte[dataSize];
		System.arraycopy(samplerBuffer, 0, buf.data, 0, dataSize);
	}

	/**
	 * Parsing starts at offset 0 of outBuffer; SamplerState reads a fixed layout whose sample
	 * block alone takes 2048 bytes.
	 */
	public static void readVoiceInfo(int index, int mode, SamplerState voiceState) {
		GetVoiceInfoInternal(index, mode, outBuffer, outBuffer.length);
		ByteBuffer bb = ByteBuffer.wrap(outBuffer);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		voiceState.read(bb);
	}

	public static void readVoiceInfoParams(int index, int mode, ParamBlock params) {
		GetVoiceInfoParamsInternal(index, mode, outBuffer, outBuffer.length);
		ByteBuffer bb = ByteBuffer.wrap(outBuffer);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		params.read(bb);
	}

	public static void readVoicesName(int mode, VoiceNames voices) {
		GetVoicesNameInternal(mode, outBuffer, outBuffer.length);
		ByteBuffer bb = ByteBuffer.wrap(outBuffer);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		voices.read(bb);
	}

	public static void readVoicesPan(int mode, ParamBlock params) {
		GetVoicesPanInternal(mode, outBuffer, outBuffer.length);
		ByteBuffer bb = ByteBuffer.wrap(outBuffer);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		params.read(bb);
	}

	public static void readVoicesAmp(int mode, ParamBlock params) {
		GetVoicesAmpInternal(mode, outBuffer, outBuffer.length);
		ByteBuffer bb = ByteBuffer.wrap(outBuffer);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		params.read(bb);
	}

	public static void getMixerState(MixerState mixerState) {
		GetMixerStateInternal(outBuffer, outBuffer.length);
		ByteBuffer bb = ByteBuffer.wrap(outBuffer);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		mixerState.read(bb);
	}

	/**
	 * Same copy-out as getSamplerState, but for the whole engine state rather than one index.
	 */
	public static void getEngineState(ByteBuffer2 buf) {
		GetEngineStateInternal(samplerBuffer, samplerBuffer.length);
		int dataSize = ByteUtils.readDataSize(samplerBuffer);
		buf.data = new byte[dataSize];
		System.arraycopy(samplerBuffer, 0, buf.data, 0, dataSize);
	}

	private static native void GetSamplerStateInternal(int mode, byte[] buffer, int length);
	private static native void GetVoiceInfoInternal(int index, int mode, byte[] buffer, int length);
	private static native void GetVoiceInfoParamsInternal(int index, int mode, byte[] buffer, int length);
	private static native void GetMixerStateInternal(byte[] buffer, int length);
	private static native void GetEngineStateInternal(byte[] buffer, int length);

	private static native void GetVoicesNameInternal(int mode, byte[] buffer, int length);
	private static native void GetVoicesPanInternal(int mode, byte[] buffer, int length);
	private static native void GetVoicesAmpInternal(int mode, byte[] buffer, int length);
}
