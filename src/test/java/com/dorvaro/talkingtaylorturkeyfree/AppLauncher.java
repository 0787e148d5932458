/*
 * Plays one scripted user session against MainActivity under Robolectric and prints what each step
 * yields instead of asserting it. Host.setUp prepares the device and setup() launches with no
 * videos on disk, so the app downloads and compresses first; Host.waitFor then blocks on the saved
 * MD5 and a showing ProgressDialog before anything is printed. The later stages share the single
 * activity, the static player in ExoPlayerVideoView_, Host.Speaker's static lists and
 * Host.microphoneReads, so each stage reads state the one before it left and they must run in this
 * order.
 */
package com.dorvaro.talkingtaylorturkeyfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvaro.utils.DatabaseManager;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

// Starts the app on its host, Robolectric: MainActivity through create, start and resume on a first run,
// prints what the screen shows once the download, the compression and the loading are done,
// then goes through a user's session (voice, touches, buttons, the daily reminder, leaving and coming back, back)
// and prints what each brings.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Speaker.class)
public class AppLauncher {

	/**
	 * Assigned in start() and read by layouts(), so layouts() would throw a NullPointerException
	 * if called before the launch.
	 */
	private MainActivity activity;

	private void say(String what) {
		System.out.println(what);
	}

	/**
	 * Reads the player's static position; MainActivityTest shows this throws a
	 * NullPointerException while the activity is paused, so it is called only before pause or
	 * after resume.
	 */
	private String video() {
		return "video at " + ExoPlayerVideoView_.getCurrentPosition() + " ms";
	}

	/**
	 * Advances the main looper's clock by ms and runs the tasks due in that span, without waiting
	 * for background threads the way Host.waitFor does.
	 */
	private void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Looks each view up by resource name; an unknown name gives id 0, a null view and a
	 * NullPointerException. INVISIBLE also prints as "gone", and mainLayout's child count stands
	 * for banners because MainActivityTest finds an AppBrainBanner as its first child.
	 */
	private void layouts() {
		for (String name : new String[] {"surface_view", "freeAppsLayout", "noAdsLayout", "mainLayout"}) {
			View view = activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
			say("view " + name + ": " + (view.getVisibility() == View.VISIBLE ? "visible" : "gone")
					+ (name.equals("mainLayout") ? ", " + ((ViewGroup) view).getChildCount() + " ad banner(s)" : ""));
		}
	}

	@Test
	public void start() throws Exception {
		Host.setUp();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// Host.waitFor polls at most 1200 times at 50 ms (about 60 s) and then returns without
		// failing, so a stalled download only shows up in the printed output.
		Host.waitFor(() -> !DatabaseManager.getData("compressedVideoMD5", "").isEmpty());
		Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
		// The same 3 s of looper time MainActivityTest's launchReady waits before the player is in
		// its listening segment.
		idle(3000);

		say("== Talking Taylor Turkey Free ==");
		layouts();
		say("ads: " + Host.logs("AppBrain"));
		// getShownDialogs keeps every dialog shown since the test began, dismissed ones included;
		// a dialog without a standard message view prints its class name instead.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			TextView message = dialog.findViewById(android.R.id.message);
			say("dialog: " + (message == null ? dialog.getClass().getSimpleName() : message.getText())
					+ (dialog.isShowing() ? " (showing)" : " (dismissed)"));
		}
		File folder = Host.videoFile(R.string.originalVideoFileName).getParentFile();
		String[] files = folder.list();
		// File.list gives no fixed order, so sorting keeps the printout stable; it returns null,
		// failing here, if the folder was never made.
		Arrays.sort(files);
		for (String file : files) {
			say("video folder: " + file + " (" + new File(folder, file).length() + " bytes)");
		}
		say("player: " + video() + " of " + ExoPlayerVideoView_.getDuration() + " ms, "
				+ (ExoPlayerVideoView_.isPlaying() ? "playing" : "paused"));

		say("== the user speaks ==");
		// The new source gives one buffer of value 10000 and then silence, and records the player
		// position at each read; index 1 is the first silent read after the loud buffer.
		List<Integer> heardAt = Host.voice();
		// Waits for at least one AudioTrack write and for the player to be back at 414, the start
		// of the range assertListening accepts.
		Host.waitFor(() -> !Host.Speaker.positions.isEmpty() && ExoPlayerVideoView_.getCurrentPosition() == 414);
		say("heard: video at " + heardAt.get(1) + " ms; voice played back (" + Host.Speaker.samples.size()
				+ " samples) with the video at " + Host.Speaker.positions.get(0) + " ms; then " + video());
		// Needed before the pause stage: the voice source does not count microphoneReads and
		// silentMicrophone's does.
		Host.silentMicrophone();

		say("== the user touches the turkey ==");
		// Host.touch scales from a 360 x 576 frame to the display, e.g. (170, 450) becomes (340,
		// 900) on a 720 x 1152 display.
		Host.touch(activity, MotionEvent.ACTION_DOWN, 170, 450);
		Host.touch(activity, MotionEvent.ACTION_UP, 170, 450);
		say("tap on the body: " + video());
		// 3711 ms is the span MainActivityTest waits for the tapped segment to end at 414.
		idle(3711);
		say("segment over: " + video() + ", " + (ExoPlayerVideoView_.isPlaying() ? "playing" : "paused"));
		// A DOWN then a MOVE with no UP; MainActivityTest shows this alone moves the player.
		Host.touch(activity, MotionEvent.ACTION_DOWN, 100, 300);
		Host.touch(activity, MotionEvent.ACTION_MOVE, 200, 400);
		say("swipe on the circle: " + video());
		idle(2500);

		say("== the user presses the buttons ==");
		for (int id : new int[] {R.id.button01Button, R.id.button02Button, R.id.button03Button, R.id.buyAppButton,
				R.id.facebookShareButton, R.id.facebookLikeButton, R.id.reviewButton, R.id.noAdsButton, R.id.freeAppsButton}) {
			activity.findViewById(id).performClick();
			// getNextStartedActivity removes the intent it returns, so each button reports only
			// what its own click started; an intent with neither data nor EXTRA_INTENT would fail
			// at getAction.
			Intent started = shadowOf(activity).getNextStartedActivity();
			say(activity.getResources().getResourceEntryName(id) + ": " + video()
					+ (started != null ? ", opens " + started.getAction() + " " + (started.getData() != null ? started.getData()
							: ((Intent) started.getParcelableExtra(Intent.EXTRA_INTENT)).getAction()) : "")
					+ (ShadowAlertDialog.getLatestAlertDialog().isShowing() ? ", dialog \""
							+ shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle() + "\"" : ""));
			// Without this, an alert left open by one button would be reported again for the next.
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
		}
		// logs() rereads ShadowLog on each call; the last entry is the request made by the last
		// button pressed.
		say("ads asked: " + Host.logs("AppBrain").get(Host.logs("AppBrain").size() - 1));
		idle(3100);

		say("== a day later ==");
		AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getScheduledAlarms().get(0);
		Intent reminder = shadowOf(alarm.operation).getSavedIntent();
		// The interval is in ms, so 86400000 / 3600000 prints 24.
		say("alarm: every " + alarm.getIntervalMs() / 3600000 + " h, starts " + reminder.getComponent().getShortClassName());
		// Starts the service with the alarm's own intent, flags 0 and start id 1, then waits until
		// it stops itself before reading notification 1.
		ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class, reminder).create().startCommand(0, 1);
		Host.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
		Notification notification = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		say("notification 1: " + notification.extras.getString(Notification.EXTRA_TITLE) + " - "
				+ notification.extras.getString(Notification.EXTRA_TEXT) + ", opens "
				+ shadowOf(notification.contentIntent).getSavedIntent().getComponent().getShortClassName());

		say("== the user leaves, installs three sister apps and comes back ==");
		controller.pause();
		// Counted straight after pause, so a read already under way can still raise the second
		// number.
		int reads = Host.microphoneReads.get();
		Thread.sleep(300);
		say("paused: microphone reads " + reads + " -> " + Host.microphoneReads.get());
		// MainActivityTest shows all three installed packages set "purchased" on resume, while two
		// are not enough.
		for (String sister : new String[] {"talkingallanalligator", "talkingaryannaskunk", "talkingwendyworm"}) {
			PackageInfo info = new PackageInfo();
			info.packageName = "com.dorvaro." + sister + "free";
			shadowOf(activity.getPackageManager()).installPackage(info);
		}
		controller.resume();
		idle(3000);
		say("resumed: " + video() + ", purchased " + DatabaseManager.getData("purchased", false));
		layouts();

		// Counts AppBrain lines before back so only the requests made by back are printed.
		int adRequests = Host.logs("AppBrain").size();
		activity.onBackPressed();
		say("back: finishing " + activity.isFinishing() + ", new ad requests " + (Host.logs("AppBrain").size() - adRequests));
	}
}
