// Stand-in for ExoPlayer r1's ExoPlayer (a player is not rebuilt here): no decoding or drawing.
// It keeps the player's state for real: the duration read from the MP4 file's mvhd box,
// the position that seekTo sets and that moves on with the clock while playWhenReady.
package com.google.android.exoplayer;

import android.os.SystemClock;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class ExoPlayer {

	public static final long UNKNOWN_TIME = -1;

	public static final class Factory {
		public static ExoPlayer newInstance(int rendererCount, int minBufferMs, int minRebufferMs) {
			return new ExoPlayer();
		}
	}

	private long durationMs = UNKNOWN_TIME;
	private long positionMs;
	private long startedAt;
	private boolean playWhenReady;

	public synchronized void prepare(TrackRenderer... renderers) {
		for (TrackRenderer renderer : renderers) {
			if (renderer.source != null && durationMs == UNKNOWN_TIME) {
				durationMs = readDurationMs(renderer.source.uri.getPath());
			}
		}
	}

	public void sendMessage(TrackRenderer target, int messageType, Object message) {
	}

	public synchronized void setPlayWhenReady(boolean play) {
		positionMs = getCurrentPosition();
		startedAt = SystemClock.elapsedRealtime();
		playWhenReady = play;
	}

	public synchronized boolean getPlayWhenReady() {
		return playWhenReady;
	}

	public int getBufferedPercentage() {
		return durationMs == UNKNOWN_TIME ? 0 : 100;
	}

	public synchronized long getCurrentPosition() {
		long position = positionMs + (playWhenReady ? SystemClock.elapsedRealtime() - startedAt : 0);
		return durationMs == UNKNOWN_TIME ? position : Math.min(position, durationMs);
	}

	public long getDuration() {
		return durationMs;
	}

	public synchronized void seekTo(long ms) {
		positionMs = ms;
		startedAt = SystemClock.elapsedRealtime();
	}

	public synchronized void release() {
		playWhenReady = false;
	}

	// walks the boxes down to moov/mvhd and returns its duration in ms
	private static long readDurationMs(String path) {
		try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
			long left = Long.MAX_VALUE;
			while (left > 8) {
				long size = in.readInt() & 0xffffffffL;
				String type = new String(new byte[] {in.readByte(), in.readByte(), in.readByte(), in.readByte()}, "US-ASCII");
				long header = 8;
				if (size == 1) {
					size = in.readLong();
					header = 16;
				}
				if (type.equals("moov")) {
					left = size - header;
				} else if (type.equals("mvhd")) {
					int version = in.readUnsignedByte();
					in.skipBytes(3 + (version == 1 ? 16 : 8));
					long timescale = in.readInt() & 0xffffffffL;
					long duration = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
					return timescale == 0 ? UNKNOWN_TIME : duration * 1000 / timescale;
				} else {
					in.skipNBytes(size - header);
					left -= size;
				}
			}
		} catch (IOException | RuntimeException e) {
		}
		return UNKNOWN_TIME;
	}
}
