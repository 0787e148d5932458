package com.dorvaro.talkingtaylorturkeyfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioTrack;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.dorvaro.utils.AudioRepeatManager;
import com.dorvaro.utils.DatabaseManager;
import com.dorvaro.utils.MD5;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import media.MediaServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowNetworkInfo;

// What a phone gives the app, set up on Robolectric: the media server behind the proxy setting,
// a connected network, mounted external storage, background data, the video's duration and a silent microphone.
public class Host {

	/**
	 * The media server serves this file's folder, and the first run downloads from it.
	 */
	static final File PLACEHOLDER = new File("stubs/media/talkingtaylorturkey.mp4");
	static final String VIDEO_DURATION = "91000";

	static final AtomicInteger microphoneReads = new AtomicInteger();

	private static boolean serverStarted;

	static void setUp() throws Exception {
		// Only the first call starts the server and sets the proxy. Later calls keep that port.
		if (!serverStarted) {
			int port = MediaServer.start(PLACEHOLDER.getParentFile()).getAddress().getPort();
			// Java's HTTP client sends plain-http requests through this proxy, so the app's
			// download reaches the local server.
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(port));
			serverStarted = true;
		}
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// With background data off, NotificationService stops without posting.
		shadowOf(cm).setBackgroundDataSetting(true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The duration is keyed on the original video's path. Compression reads it (91000 ms).
		ShadowMediaMetadataRetriever.addMetadata(videoFile(R.string.originalVideoFileName).getPath(),
				MediaMetadataRetriever.METADATA_KEY_DURATION, VIDEO_DURATION);
		silentMicrophone();
		// a new install: ffmpeg is not copied yet
		new File("/data/data/" + context.getPackageName() + "/ffmpeg").delete();
		// a new process: no sound is playing or recording yet
		AudioRepeatManager.setPlaying(false);
		AudioRepeatManager.setRecording(false);
	}

	static File videoFile(int name) {
		Context context = RuntimeEnvironment.getApplication();
		// The app's external files folder: <storage>/Android/data/<package>/files/<name from the
		// string resource>.
		return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/"
				+ context.getPackageName() + "/files", context.getString(name));
	}

	// the placeholder as both videos, as after a first run's download and compression
	static void videosReady() throws Exception {
		File original = videoFile(R.string.originalVideoFileName);
		File compressed = videoFile(R.string.compressedVideoFileName);
		original.getParentFile().mkdirs();
		Files.copy(PLACEHOLDER.toPath(), original.toPath(), StandardCopyOption.REPLACE_EXISTING);
		Files.copy(PLACEHOLDER.toPath(), compressed.toPath(), StandardCopyOption.REPLACE_EXISTING);
		DatabaseManager.initialize(RuntimeEnvironment.getApplication());
		// A non-empty MD5 is what the app and the tests take as "compressed".
		DatabaseManager.setData("compressedVideoMD5", MD5.calculateMD5(compressed));
	}

	// a microphone in a quiet room: a buffer of silence about each 20 ms
	static void silentMicrophone() {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
				// Counting reads shows whether recording goes on after pause.
				microphoneReads.incrementAndGet();
				// 20,000,000 ns = 20 ms, which paces reads like a device instead of spinning.
				LockSupport.parkNanos(20000000);
				return sizeInShorts;
			}
		});
	}

	// a loud voice for one buffer, then silence; returns where the video is at each read
	static List<Integer> voice() {
		// The test thread reads this list while the recording thread appends to it.
		final List<Integer> heardAt = new CopyOnWriteArrayList<Integer>();
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
				// Only the first buffer is loud (10000). The emptiness check runs before the add,
				// so every later buffer is zero.
				Arrays.fill(audioData, offsetInShorts, offsetInShorts + sizeInShorts, heardAt.isEmpty() ? (short) 10000 : 0);
				heardAt.add(ExoPlayerVideoView_.getCurrentPosition());
				LockSupport.parkNanos(20000000);
				return sizeInShorts;
			}
		});
		return heardAt;
	}

	// the speaker: records what is written to the AudioTrack and where the video is meanwhile
	@Implements(AudioTrack.class)
	public static class Speaker extends ShadowAudioTrack {
		static final List<Short> samples = new CopyOnWriteArrayList<Short>();
		static final List<Integer> positions = new CopyOnWriteArrayList<Integer>();

		@Implementation
		protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts, int format, boolean isBlocking) {
			// Recorded before the samples, so positions.get(0) is where the video was at the first
			// write.
			positions.add(ExoPlayerVideoView_.getCurrentPosition());
			for (int i = 0; i < sizeInShorts; i++) {
				samples.add(audioData[offsetInShorts + i]);
			}
			return sizeInShorts;
		}
	}

	// a finger on the screen, at a point of the app's 360 x 576 frame
	static void touch(Activity activity, int action, float x, float y) {
		// Scaled to the display: on 720 x 1152, (170, 450) lands at (340, 900).
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		int height = activity.getWindowManager().getDefaultDisplay().getHeight();
		activity.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
				width * x / 360, height * y / 576, 0));
	}

	static List<String> logs(String tag) {
		// A copy, so logs written later do not change it.
		List<String> messages = new CopyOnWriteArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	// runs the main looper until the condition holds, while the app's background tasks go on
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Gives up after 1200 rounds of 50 ms (about 60 s) without failing. Callers check the
		// condition themselves afterwards. The sleep lets background threads run between rounds.
		for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}
}
