/*
 * Tests MainActivity one behaviour at a time under Robolectric: launch, ads, first-run download
 * and compression, the talking loop, touches, buttons, the daily reminder, the sister-app upgrade,
 * pause and resume, and the player's seek limits. Each test starts from Host.setUp, and most call
 * Host.videosReady so the launch skips download and compression; the two first-run tests leave the
 * videos absent. Timed steps are driven with idleFor on the main looper, and background work is
 * awaited with Host.waitFor, which also sleeps in real time. Tests that launch twice pause the
 * first activity before relaunching.
 */
package com.dorvaro.talkingtaylorturkeyfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.appbrain.AppBrainBanner;
import com.dorvaro.utils.AudioUtils;
import com.dorvaro.utils.DatabaseManager;
import com.dorvaro.utils.MD5;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Holds only the latest launch; tearDown pauses that one, so a test that launches again pauses
	 * the earlier activity itself.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	/**
	 * Pausing stops the microphone reads and releases the player (see
	 * pauseReleasesAndResumeStartsAgain), so one test's talking loop does not keep reading into
	 * the next.
	 */
	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause();
		}
	}

	/**
	 * setup() runs create, start, resume and visible, so the activity is on screen when this
	 * returns, but its background work may still be running.
	 */
	private void launch() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	// both videos ready: the player is at the listening segment once "Loading..." is gone
	private void launchReady() throws Exception {
		// Both files exist and the compressed MD5 is saved, so this launch neither downloads nor
		// compresses.
		Host.videosReady();
		launch();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertListening();
	}

	/**
	 * Accepts 414 <= position < 4820 (414 + 4406); the position is read once so the failure
	 * message shows the value that was tested.
	 */
	private void assertListening() {
		int position = ExoPlayerVideoView_.getCurrentPosition();
		assertTrue("at " + position, position >= 414 && position < 414 + 4406);
	}

	/**
	 * Returns the most recent AlertDialog, which can be one shown earlier in the test if the step
	 * under test showed none.
	 */
	private CharSequence alertTitle() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle();
	}

	@Test
	public void launchShowsTheLayoutAndCopiesFfmpeg() throws Exception {
		File ffmpeg = new File("/data/data/" + RuntimeEnvironment.getApplication().getPackageName() + "/ffmpeg");
		// Host.setUp already deletes it; deleting again makes sure a non-empty file can only come
		// from this launch's copy.
		ffmpeg.delete();
		Host.videosReady();
		launch();
		// The copy runs in the background, so the checks wait for a non-empty file instead of
		// reading it straight after launch.
		Host.waitFor(() -> ffmpeg.length() > 0);
		assertNotNull(activity.findViewById(R.id.surface_view));
		assertNotNull(activity.findViewById(R.id.button01Button));
		assertTrue(new String(Files.readAllBytes(ffmpeg.toPath())).contains("exec ffmpeg"));
	}

	@Test
	public void adsUnlessPurchased() throws Exception {
		Host.videosReady();
		launch();
		// The color appears as Integer.toHexString output, because that is how the AdService class
		// in stubs logs it.
		assertTrue(Host.logs("AppBrain").contains("setPopupBorder ffafd334 MEDIUM"));
		assertTrue(Host.logs("AppBrain").contains("showInterstitial"));
		assertTrue(((ViewGroup) activity.findViewById(R.id.mainLayout)).getChildAt(0) instanceof AppBrainBanner);
		// Clearing first means exactly one showInterstitial must come from the back press.
		ShadowLog.clear();
		activity.onBackPressed();
		assertEquals(Arrays.asList("showInterstitial"), Host.logs("AppBrain"));
		assertTrue(activity.isFinishing());
		controller.pause();

		ShadowLog.clear();
		// Set before the second launch, so this activity starts with the purchase already on
		// record and must neither show ad layouts nor request ads on back.
		DatabaseManager.setData("purchased", true);
		launch();
		for (int id : new int[] {R.id.freeAppsLayout, R.id.mainLayout, R.id.noAdsLayout}) {
			assertEquals(View.GONE, activity.findViewById(id).getVisibility());
		}
		activity.onBackPressed();
		assertTrue(Host.logs("AppBrain").isEmpty());
	}

	@Test
	public void firstRunDownloadsTheVideoThenCompressesIt() throws Exception {
		// No videosReady: the original is absent, so the app downloads it through the media server
		// that Host.setUp set as the HTTP proxy.
		launch();
		// Waits for the compressed MD5 because it is saved only after the download and the
		// compression.
		Host.waitFor(() -> !DatabaseManager.getData("compressedVideoMD5", "").isEmpty());
		assertEquals(activity.getString(R.string.video_MD5), MD5.calculateMD5(Host.videoFile(R.string.originalVideoFileName)));
		assertTrue(Host.logs("GAv4").toString().contains("&ea=VideoDownloaded"));
		assertTrue(Host.videoFile(R.string.compressedVideoFileName).exists());
	}

	@Test
	public void firstRunWithoutConnectionOrStorageAlerts() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// A null active network counts as no connection; the alert is checked straight after
		// launch, so it appears during setup() itself.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		launch();
		assertEquals(activity.getString(R.string.internet_connection_problem_title), alertTitle());
		controller.pause();

		// Host.setUp brings back a connected network, so the second launch can fail on removed
		// storage alone.
		Host.setUp();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		launch();
		assertEquals(activity.getString(R.string.external_storage_problem_title), alertTitle());
		assertFalse(Host.videoFile(R.string.originalVideoFileName).exists());
	}

	@Test
	public void compressionSavesTheMd5OrSaysFailed() throws Exception {
		Host.videosReady();
		File compressed = Host.videoFile(R.string.compressedVideoFileName);
		compressed.delete();
		// With the compressed file gone and the MD5 cleared, only compression runs and the
		// original stays in place.
		DatabaseManager.setData("compressedVideoMD5", "");
		launch();
		Host.waitFor(() -> !DatabaseManager.getData("compressedVideoMD5", "").isEmpty());
		assertEquals(MD5.calculateMD5(compressed), DatabaseManager.getData("compressedVideoMD5", ""));
		// 91000 is Host.VIDEO_DURATION, given to the metadata retriever in Host.setUp.
		assertEquals(91000, ExoPlayerVideoView_.getDuration());
		controller.pause();

		// ffmpeg can't be copied nor started: the copy gives up and the compression says it failed
		File ffmpeg = new File("/data/data/" + activity.getPackageName() + "/ffmpeg");
		ffmpeg.delete();
		// A directory at the ffmpeg path keeps a file from being written there.
		ffmpeg.mkdir();
		compressed.delete();
		launch();
		Host.waitFor(() -> Host.logs("GAv4").toString().contains("&el=false"));
		assertEquals("Failed!", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		// After ten more idle passes 50 ms apart, the looper must have nothing left queued, i.e.
		// no repeating task keeps running after the failure.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
		controller.pause();
		// Removes the directory so later launches can copy ffmpeg again.
		ffmpeg.delete();

		// a video whose duration the retriever can't open: compressed without progress
		DatabaseManager.setData("compressedVideoMD5", "");
		// The retriever now throws for the original's path, but the MD5 must still be saved.
		ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(Host.videoFile(R.string.originalVideoFileName).getPath()),
				new IllegalArgumentException());
		launch();
		Host.waitFor(() -> !DatabaseManager.getData("compressedVideoMD5", "").isEmpty());
		assertEquals(MD5.calculateMD5(compressed), DatabaseManager.getData("compressedVideoMD5", ""));
		controller.pause();

		// a video whose duration can't be read
		compressed.delete();
		DatabaseManager.setData("compressedVideoMD5", "");
		// reset drops both the exception and the duration metadata.
		ShadowMediaMetadataRetriever.reset();
		// Without clearing, the "&el=false" logged by the earlier failure would satisfy the wait
		// at once.
		ShadowLog.clear();
		launch();
		Host.waitFor(() -> Host.logs("GAv4").toString().contains("&el=false"));
		assertEquals("Failed!", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		// A failed compression leaves the saved MD5 empty.
		assertEquals("", DatabaseManager.getData("compressedVideoMD5", ""));
	}

	@Test
	@Config(shadows = Host.Speaker.class)
	public void talkingLoopListensThenRepeatsTheVoice() throws Exception {
		launchReady();
		List<Integer> heardAt = Host.voice();
		// Two reads mean the loud buffer and one silent buffer after it have been read.
		Host.waitFor(() -> heardAt.size() > 1);
		assertEquals(60859, (int) heardAt.get(1));
		Host.waitFor(() -> !Host.Speaker.positions.isEmpty() && ExoPlayerVideoView_.getCurrentPosition() == 414);
		assertEquals(5476, (int) Host.Speaker.positions.get(0));
		assertTrue(Host.Speaker.samples.contains((short) 10000));
		// For example, a buffer time mark of 3 and a buffer size of 1024 would give 4096 samples
		// written to the speaker.
		assertEquals((1 + AudioUtils.getBufferTimeMark()) * AudioUtils.getTmpBufferSize(), Host.Speaker.samples.size());
		assertListening();
	}

	@Test
	public void touchPlaysTheSegmentThenListens() throws Exception {
		launchReady();
		Host.touch(activity, MotionEvent.ACTION_DOWN, 170, 450);
		Host.touch(activity, MotionEvent.ACTION_UP, 170, 450);
		// Host.touch maps the point to the display; a tap jumps the player straight to a new
		// position.
		assertEquals(35268, ExoPlayerVideoView_.getCurrentPosition());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3711));
		// 3711 ms of looper time brings the player back to 414.
		assertEquals(414, ExoPlayerVideoView_.getCurrentPosition());

		Host.touch(activity, MotionEvent.ACTION_DOWN, 100, 300);
		Host.touch(activity, MotionEvent.ACTION_MOVE, 200, 400);
		// DOWN then MOVE with no UP is enough to start the swipe's segment.
		assertEquals(52523, ExoPlayerVideoView_.getCurrentPosition());
	}

	@Test
	public void buttonsPlayOpenAndAlert() throws Exception {
		launchReady();
		activity.findViewById(R.id.button01Button).performClick();
		assertEquals(48223, ExoPlayerVideoView_.getCurrentPosition());

		activity.findViewById(R.id.reviewButton).performClick();
		assertEquals(activity.getString(R.string.review_title), alertTitle());

		activity.findViewById(R.id.facebookShareButton).performClick();
		// The share button starts a chooser that wraps an ACTION_SEND intent in EXTRA_INTENT.
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		activity.findViewById(R.id.facebookLikeButton).performClick();
		assertEquals(activity.getString(R.string.facebook_page_url), shadowOf(activity).getNextStartedActivity().getDataString());

		activity.findViewById(R.id.freeAppsButton).performClick();
		assertTrue(Host.logs("AppBrain").contains("showOfferWall"));
		activity.findViewById(R.id.noAdsButton).performClick();
		AlertDialog noAds = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.no_ads_title), alertTitle());
		noAds.dismiss();
		DatabaseManager.setData("purchased", true);
		activity.findViewById(R.id.noAdsButton).performClick();
		// Once purchased, noAds shows no new alert, so the latest stays the one dismissed above.
		assertEquals(noAds, ShadowAlertDialog.getLatestAlertDialog());
		ShadowLog.clear();
		activity.findViewById(R.id.freeAppsButton).performClick();
		// With "purchased" set, freeAppsButton requests nothing from AppBrain.
		assertTrue(Host.logs("AppBrain").isEmpty());
	}

	@Test
	public void dailyReminderIsScheduledAndPosted() throws Exception {
		Host.videosReady();
		launch();
		AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getScheduledAlarms().get(0);
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
		// 24 * 60 * 60 * 1000 = 86400000 ms, one day.
		assertEquals(24 * 60 * 60 * 1000L, alarm.getIntervalMs());
		assertEquals(NotificationService.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Built with no intent; the notification is posted from a background step, hence the wait
		// for stopSelf.
		ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
		Host.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
		Notification notification = shadowOf(nm).getNotification(1);
		assertEquals(activity.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(activity.getString(R.string.notification_description), notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);

		// Clearing first lets the null check below prove the second run posted nothing.
		nm.cancelAll();
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setBackgroundDataSetting(false);
		ServiceController<NotificationService> quiet = Robolectric.buildService(NotificationService.class).create().startCommand(0, 2);
		// With background data off, the service stops itself within startCommand, so no wait is
		// needed.
		assertTrue(shadowOf(quiet.get()).isStoppedBySelf());
		assertNull(shadowOf(nm).getNotification(1));
	}

	@Test
	public void threeSisterAppsUpgradeTwoDoNot() throws Exception {
		String[] sisters = {"com.dorvaro.talkingallanalligatorfree", "com.dorvaro.talkingaryannaskunkfree", "com.dorvaro.talkingwendywormfree"};
		// Only the first two sister packages are present at launch.
		for (int i = 0; i < 2; i++) {
			PackageInfo info = new PackageInfo();
			info.packageName = sisters[i];
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		}
		Host.videosReady();
		launch();
		assertFalse(DatabaseManager.getData("purchased", false));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.mainLayout).getVisibility());

		PackageInfo info = new PackageInfo();
		info.packageName = sisters[2];
		shadowOf(activity.getPackageManager()).installPackage(info);
		// A pause and resume is enough for the app to notice the third package and record the
		// purchase.
		controller.pause().resume();
		assertTrue(DatabaseManager.getData("purchased", false));
		for (int id : new int[] {R.id.freeAppsLayout, R.id.mainLayout, R.id.noAdsLayout}) {
			assertEquals(View.GONE, activity.findViewById(id).getVisibility());
		}
		assertTrue(Host.logs("GAv4").toString().contains("&ea=OfferCompletion"));
	}

	@Test
	public void pauseReleasesAndResumeStartsAgain() throws Exception {
		launchReady();
		controller.pause();
		// The player is released on pause, so reading its position throws.
		assertThrows(NullPointerException.class, () -> ExoPlayerVideoView_.getCurrentPosition());
		// The first sleep lets a read already under way finish before the count is taken.
		Thread.sleep(300);
		int reads = Host.microphoneReads.get();
		Thread.sleep(300);
		assertEquals(reads, Host.microphoneReads.get());

		controller.resume();
		// left and back while "Loading..." shows: the dialog goes with the screen, one talking thread goes on
		Dialog loading = ShadowDialog.getLatestDialog();
		// Pausing while "Loading..." shows must dismiss it.
		controller.pause();
		assertFalse(loading.isShowing());
		controller.resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertListening();
		Host.waitFor(() -> Host.microphoneReads.get() > reads);
		assertTrue(Host.microphoneReads.get() > reads);
		// Waits for the thread from before the pause to end, leaving exactly one running.
		Host.waitFor(() -> talkingThreads() == 1);
		assertEquals(1, talkingThreads());
	}

	/**
	 * Counts only threads whose class is nested in MainActivity; a plain Thread running a Runnable
	 * would not be counted.
	 */
	private static long talkingThreads() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getEnclosingClass() == MainActivity.class).count();
	}

	@Test
	public void videoControlClampsAndCompletesActions() throws Exception {
		launchReady();
		// seekTo clamps to 0 and to the duration.
		ExoPlayerVideoView_.seekTo(-50);
		assertEquals(0, ExoPlayerVideoView_.getCurrentPosition());
		ExoPlayerVideoView_.seekTo(500000);
		assertEquals(ExoPlayerVideoView_.getDuration(), ExoPlayerVideoView_.getCurrentPosition());
		ExoPlayerVideoView_.pause();
		assertFalse(ExoPlayerVideoView_.isPlaying());

		final boolean[] completed = {false};
		// Plays from 10000 for 1000 ms, then pauses and runs the action, so it ends at 10000 +
		// 1000 = 11000.
		ExoPlayerVideoView_.seekTo(10000, 1000, true, () -> completed[0] = true);
		assertTrue(ExoPlayerVideoView_.isPlaying());
		assertTrue(ExoPlayerVideoView_.isSeekingToAction());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertTrue(completed[0]);
		assertFalse(ExoPlayerVideoView_.isPlaying());
		assertFalse(ExoPlayerVideoView_.isSeekingToAction());
		assertEquals(11000, ExoPlayerVideoView_.getCurrentPosition());
	}
}
