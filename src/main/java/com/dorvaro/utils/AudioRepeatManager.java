/*
 * Records microphone audio into a temporary PCM file and then plays the same file back, so what
 * was said is heard again. startRecording reads chunks from the AudioRecord and starts saving them
 * once a chunk's level passes a threshold. It stops after a run of quiet chunks, calls
 * stopRecording, and then calls play unless playback or a seek is flagged. play streams the file's
 * shorts into the AudioTrack and ends with stopPlaying, which clears firstTimeTalking for the next
 * round. All state is static and shared between these calls, so initialize must run first, and
 * release ends the cycle.
 */
package com.dorvaro.utils;

import android.app.Activity;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Process;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioRepeatManager {
	/**
	 * Level of the latest recorded chunk as returned by AudioUtils.calculateAmplitude; reset to 0
	 * when each recording starts.
	 */
	private static double db;
	private static AudioRecord audioRecord;
	private static AudioTrack audioTrack;
	private static DataInputStream dis;
	private static short[] bufferAudioTrack;
	private static DataOutputStream dos;

	/**
	 * When true, startRecording ends without starting playback.
	 */
	private static boolean isSeekingToAction;
	private static boolean isFirstSoundListening;
	/**
	 * Set by the first chunk above the threshold in a recording and cleared by stopPlaying; while
	 * it is false, recorded chunks are not saved.
	 */
	private static boolean firstTimeTalking;

	private static boolean isSpeaking,isRecording,isPlaying;

	/**
	 * talkingCount counts playback starts up to 20 and then stays at -1; bufferTimeCount counts
	 * consecutive quiet chunks after speech began.
	 */
	private static int talkingCount,bufferTimeCount;
	/**
	 * startRecording writes this file and play reads it; each recording replaces its contents.
	 */
	private static File recordingFile;

	public static boolean isSeekingToAction() {
		return isSeekingToAction;
	}

	public static void setSeekingToAction(boolean isSeekingToAction) {
		AudioRepeatManager.isSeekingToAction = isSeekingToAction;
	}

	public static boolean isFirstSoundListening() {
		return isFirstSoundListening;
	}

	public static void setFirstSoundListening(boolean isFirstSoundListening) {
		AudioRepeatManager.isFirstSoundListening = isFirstSoundListening;
	}

	public static boolean isFirstTimeTalking() {
		return firstTimeTalking;
	}

	public static void setFirstTimeTalking(boolean firstTimeTalking) {
		AudioRepeatManager.firstTimeTalking = firstTimeTalking;
	}

	public static boolean isSpeaking() {
		return isSpeaking;
	}

	public static void setSpeaking(boolean isSpeaking) {
		AudioRepeatManager.isSpeaking = isSpeaking;
	}

	public static boolean isRecording() {
		return isRecording;
	}

	public static void setRecording(boolean isRecording) {
		AudioRepeatManager.isRecording = isRecording;
	}

	public static boolean isPlaying() {
		return isPlaying;
	}

	public static void setPlaying(boolean isPlaying) {
		AudioRepeatManager.isPlaying = isPlaying;
	}

	public static void initialize(Activity activity){
		firstTimeTalking = false;
		isFirstSoundListening = false;
		isSeekingToAction = false;
		// Thread priority applies to the calling thread only.
		Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
		try {
			File outputDir = activity.getCacheDir();
			// createTempFile adds a unique part to the name, so each initialize makes a new file
			// in the app cache; a failure is rethrown unchecked.
			recordingFile = File.createTempFile("recording", ".pcm", outputDir);
		} catch (IOException e) {
			throw new RuntimeException("Couldn't create file on SD card", e);
		}

		audioRecord = AudioUtils.getAudioRecord();
		audioTrack = AudioUtils.getAudioTrack();
	}

	public static void  play(Interfaces.OnPlayAudio onPlayAudio){
		isSpeaking = true;
		if (onPlayAudio != null) {
			onPlayAudio.isSpeaking();
		}

		if(audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED &&
				audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING ){
			try {
				audioTrack.setStereoVolume(AudioTrack.getMaxVolume(), AudioTrack.getMaxVolume());
				if(audioTrack != null){
					audioTrack.play();
				}

				// Example: starting from 0, starts 1 to 20 raise the count to 20; the 21st start
				// sets it to -1, and after that neither branch changes it.
				if(talkingCount >= 20){
					talkingCount = -1;
				}

				if(talkingCount != -1){
					talkingCount++;
				}
			} catch(IllegalStateException | NullPointerException e){
			}
		}

		// Closes a stream left from an earlier play so the file is reopened from its start.
		if (dis != null) {
			try {
				dis.close();
				dis = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		bufferAudioTrack = new short[AudioUtils.getBufferSizeAT()];
		try {
			dis = new DataInputStream(new BufferedInputStream(new FileInputStream(recordingFile)));
			// Reads big-endian shorts, the same order DataOutputStream.writeShort used, in blocks
			// of getBufferSizeAT() shorts; i holds how many were filled, so the last block may be
			// partial.
			while (dis.available() > 0) {
				int i;
				for (i = 0; dis.available() > 0 && i < bufferAudioTrack.length; i++) {
					bufferAudioTrack[i] = dis.readShort();
				}
				try{
					audioTrack.write(bufferAudioTrack, 0, i);
				}catch (IllegalStateException e){

				}
			}

			if(dis != null) {
				dis.close();
				dis = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException e){

		}

		// The completion callback fires only if the track is still playing after all the data was
		// written.
		if (onPlayAudio != null && audioTrack != null && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING){
			onPlayAudio.onSpeakingCompleted();
		}
		stopPlaying();
	}


	public static void  startRecording(Interfaces.OnRecordAudio onRecordAudio, Interfaces.OnPlayAudio onPlayAudio){
		if(dos != null){
			try {
				dos.flush();
				dos.close();
				dos = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Starts capture only when the recorder is initialized and not already recording, so
		// repeated calls do not restart it.
		if(audioRecord != null && audioRecord.getState() == AudioRecord.STATE_INITIALIZED &&
				audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING){
			try {
				audioRecord.startRecording();
			}catch (IllegalStateException e){

			}
		}

		short[] buffer = new short[AudioUtils.getTmpBufferSize()];

		try {
			// FileOutputStream truncates the file, so only the newest recording is kept for
			// playback.
			dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(recordingFile)));
			db = 0;
			isRecording = true;
			isSpeaking = false;
			// Runs on the calling thread until another thread clears isRecording or sets
			// isPlaying, or until enough silence follows speech; if nothing loud is heard, it
			// keeps reading.
			while (isRecording && !isPlaying && audioRecord != null) {
				int bufferReadResult = audioRecord.read(buffer, 0, AudioUtils.getTmpBufferSize());
				if(!isPlaying){
					db = AudioUtils.calculateAmplitude(buffer);
				}

				// A chunk with a level above 95 counts as speech and resets the silence count; the
				// first such chunk of a round also sets isFirstSoundListening.
				if (db > 95) {
					bufferTimeCount = 0;
					if(!firstTimeTalking){
						isFirstSoundListening = true;
					}

					//is listening
					if(onRecordAudio != null){
						onRecordAudio.isListening();
					}

					firstTimeTalking = true;
				}
				else{
					if(firstTimeTalking){
						bufferTimeCount++;
					}
				}

				// Chunks are saved from the first loud one onward, so leading silence is dropped
				// but later pauses are kept.
				if(firstTimeTalking){
					for (int i = 0; i < bufferReadResult; i++) {
						try {
							dos.writeShort(buffer[i]);
						}catch (IOException e){
							e.printStackTrace();
						}catch (NullPointerException e){

						}
					}
				}
					// Example: if getBufferTimeMark() returns 10, ten quiet reads in a row after
					// speech end the loop; a loud read in between resets the count to 0.
					if(bufferTimeCount >= AudioUtils.getBufferTimeMark() || isPlaying) {
						// enough silence after speech, or playback started: stop listening
						bufferTimeCount = 0;
						break;
					}
			}

			try {
				if(dos != null) {
					// If nothing loud was heard, the stream is left open for stopRecording to
					// flush and close.
					if (firstTimeTalking) {
						dos.flush();
						dos.close();
						dos = null;
					}
				}
				stopRecording();

				if(!isPlaying) {
					if (!isSeekingToAction) {
						play(onPlayAudio);
					}
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Leaves the recorder alone when it is already stopped or not initialized, but always closes
	 * any open recording stream and resets isRecording and the silence count.
	 */
	public static void  stopRecording(){
		try {
			if(audioRecord != null && audioRecord.getState() == AudioRecord.STATE_INITIALIZED &&
					audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED){
				try {
					audioRecord.stop();
				}catch (IllegalStateException e){

				}
			}
			if(dos != null) {
				dos.flush();
				dos.close();
				dos = null;
			}
			isRecording = false;
			bufferTimeCount = 0;
		}catch (IllegalStateException e){

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void  stopPlaying(){
		if(audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED){
			try {
				// Mutes before stopping; clearing firstTimeTalking makes the next recording wait
				// again for a loud chunk.
				audioTrack.setStereoVolume(0,0);
				if(audioTrack != null && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING){
					audioTrack.stop();
				}
				firstTimeTalking = false;
			}catch (IllegalStateException e){

			}
		}
	}

	/**
	 * Both objects are nulled after release, so initialize must run again before recording or
	 * playing.
	 */
	public static void  release(){
		if (audioRecord != null) {
			stopRecording();
			audioRecord.release();
			audioRecord = null;
		}
		if (audioTrack != null) {
			stopPlaying();
			audioTrack.release();
			audioTrack = null;
		}
	}
}
