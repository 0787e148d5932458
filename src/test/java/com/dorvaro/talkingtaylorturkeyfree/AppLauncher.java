package com.dorvaro.talkingtaylorturkeyfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dorvaro.utils.DatabaseManager;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

// Starts the app on its host, Robolectric: MainActivity through create, start and resume on a first run,
// then prints what the screen shows once the download, the compression and the loading are done.
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		Host.setUp();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.waitFor(() -> !DatabaseManager.getData("compressedVideoMD5", "").isEmpty());
		Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

		System.out.println("== Talking Taylor Turkey Free ==");
		for (String name : new String[] {"surface_view", "freeAppsLayout", "noAdsLayout", "mainLayout"}) {
			View view = activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
			System.out.println("view " + name + ": " + (view.getVisibility() == View.VISIBLE ? "visible" : "gone")
					+ (name.equals("mainLayout") ? ", " + ((android.view.ViewGroup) view).getChildCount() + " ad banner(s)" : ""));
		}
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			TextView message = dialog.findViewById(android.R.id.message);
			System.out.println("dialog: " + (message == null ? dialog.getClass().getSimpleName() : message.getText())
					+ (dialog.isShowing() ? " (showing)" : " (dismissed)"));
		}
		File folder = Host.videoFile(R.string.originalVideoFileName).getParentFile();
		String[] files = folder.list();
		Arrays.sort(files);
		for (String file : files) {
			System.out.println("video folder: " + file + " (" + new File(folder, file).length() + " bytes)");
		}
		System.out.println("player: at " + ExoPlayerVideoView_.getCurrentPosition() + " of " + ExoPlayerVideoView_.getDuration()
				+ " ms, " + (ExoPlayerVideoView_.isPlaying() ? "playing" : "paused"));
	}
}
