/*
 * Groups callbacks that report finished actions, tasks and video compression, plus speech playback
 * and listening states.
 */
package com.dorvaro.utils;

public class Interfaces {
	public interface OnActionCompleted{
		void onActionCompleted();
	}
	public interface OnTaskCompleted{
		void onTaskCompleted();
	}
	public interface OnVideoCompressed{
		void onVideoCompressed(boolean is_success);
	}
	public interface OnPlayAudio{
		void isSpeaking();
		void onSpeakingCompleted();
	}
	public interface OnRecordAudio{
		void isListening();
	}
}
