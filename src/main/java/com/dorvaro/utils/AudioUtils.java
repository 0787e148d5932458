/*
 * Picks a working mono 16-bit microphone recorder and a matching streaming player, and measures
 * recorded loudness. Call getAudioRecord before getAudioTrack so the player rate follows the
 * chosen recording rate; both store their buffer sizes in static fields.
 */
package com.dorvaro.utils;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

public class AudioUtils {
	private static int bufferSizeAT = 0;
	private static int tmpBufferSize = 0;
	private static int bufferTimeMark = 0;
	private static int audioRecordSampleRate = 11025;

	/**
	 * Returns the RMS in decibels relative to 0.000002, minus 80; e.g. every sample 1000 gives
	 * 20·log10(5e8) − 80 ≈ 93.98. An empty buffer gives NaN, an all-zero one negative infinity.
	 */
	public static Double calculateAmplitude(short[] buffer) {
		Double amplitude = 0.0;
		Double rms = 0.0;

		for (int i = 0; i < buffer.length; i++) {
			rms += buffer[i] * buffer[i];
		}
		rms = rms / buffer.length;
		rms = Math.sqrt(rms);
		amplitude = 20.0 * Math.log10(rms / 0.000002);
		amplitude = amplitude - 80.0;
		return amplitude;
	}

	public static int getBufferSizeAT() {
		return bufferSizeAT;
	}

	public static void setBufferSizeAT(int bufferSizeAT) {
		AudioUtils.bufferSizeAT = bufferSizeAT;
	}

	public static int getTmpBufferSize() {
		return tmpBufferSize;
	}

	public static void setTmpBufferSize(int tmpBufferSize) {
		AudioUtils.tmpBufferSize = tmpBufferSize;
	}

	public static int getBufferTimeMark() {
		return bufferTimeMark;
	}

	public static void setBufferTimeMark(int bufferTimeMark) {
		AudioUtils.bufferTimeMark = bufferTimeMark;
	}

	public static AudioTrack getAudioTrack() {
		try {
			int audioTrackSampleRate;
			// Plays back 1.8 times the recording rate, capped at 44100: 11025 gives 19845, 22050
			// gives 39690.
			if (audioRecordSampleRate * 1.8 < 44100) {
				audioTrackSampleRate = (int) (audioRecordSampleRate * 1.8);
			} else {
				audioTrackSampleRate = 44100;
			}
			bufferSizeAT = AudioTrack.getMinBufferSize(audioTrackSampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
			return new AudioTrack(AudioManager.STREAM_MUSIC, audioTrackSampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSizeAT, AudioTrack.MODE_STREAM);
		} catch (IllegalArgumentException ex) {
		}
		return null;
	}

	public static AudioRecord getAudioRecord() {
		// Rates are tried in ascending order and the first recorder that initializes wins; failed
		// ones are released, and null comes back when none works.
		int[] mSampleRates = new int[]{11025, 16000, 22050, 44100};
		for (int i = 0; i < mSampleRates.length; i++) {
			try {
				tmpBufferSize = AudioRecord.getMinBufferSize(mSampleRates[i], AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
				if (tmpBufferSize < 4096) {
					tmpBufferSize = 4096;
				}
				AudioRecord tmpAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRates[i], AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, tmpBufferSize);
				if (tmpAudioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
					// E.g. 4096 gives 5, 8000 gives 4, 12000 gives 2; sizes on a boundary or from
					// 18000 up fall to 5.
					if(tmpBufferSize > 3000 && tmpBufferSize < 6000){
						bufferTimeMark = 5;
					}
					else if(tmpBufferSize > 6000 && tmpBufferSize < 10000){
						bufferTimeMark = 4;
					}
					else if(tmpBufferSize > 10000 && tmpBufferSize < 18000){
						bufferTimeMark = 2;
					}
					else if(tmpBufferSize < 3000) {
						bufferTimeMark = 15;
					}
					else{
						bufferTimeMark = 5;
					}
					// Read later by getAudioTrack to derive its playback rate.
					audioRecordSampleRate = mSampleRates[i];

					return tmpAudioRecord;
				}
				tmpAudioRecord.release();
			}catch (IllegalArgumentException e){

			}
		}
		return null;
	}
}
