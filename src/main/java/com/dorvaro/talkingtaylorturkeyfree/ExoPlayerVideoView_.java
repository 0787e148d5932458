/*
 * Plays one MP4 file through a single static ExoPlayer drawing into the activity's SurfaceView,
 * with a static Handler used to pause playback after timed segments. initialize builds the player
 * and starts it, and most other methods read or drive that shared player without a null check, so
 * they need initialize to have run first. The delayed seekTo plays from a given position for a set
 * time, then pauses and reports back. release pauses, frees the player, cancels any pending pause
 * and clears the action flag.
 */
package com.dorvaro.talkingtaylorturkeyfree;

import android.app.Activity;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceView;

import com.google.android.exoplayer.DummyTrackRenderer;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.extractor.mp4.Mp4Extractor;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.util.Util;
import com.dorvaro.utils.Interfaces;

public class ExoPlayerVideoView_ {
  private static ExoPlayer exoPlayer;
  private static Handler handler;
  private static Runnable pendingRunnable = null;
  /**
   * Set while a seekTo call marked as an action is playing, and cleared when its delayed pause
   * runs or on release.
   */
  private static boolean seekingToAction;
  public static boolean isSeekingToAction() {
    return seekingToAction;
  }
  public static void setSeekingToAction(boolean seekingToActionValue) {
    seekingToAction = seekingToActionValue;
  }
  public static void initialize(Activity activity, String file) {
    try {
      Uri contentUri = Uri.parse(file);
      // The Handler is created on the thread calling initialize, and the delayed pauses are posted
      // to it.
      handler = new Handler();
      DataSource dataSource = new DefaultUriDataSource(activity, Util.getUserAgent(activity, activity.getString(R.string.app_name)));
      // The audio and video renderers share this one sample source; 10485760 bytes is a 10 MiB
      // buffer.
      ExtractorSampleSource sampleSource =  new ExtractorSampleSource(contentUri, dataSource, new Mp4Extractor(), 2, 10485760);
      MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(sampleSource, null, true,
          MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT, 5000, null, null, null, 50);
      MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource, null, true, null, null);
      // The array length must equal the renderer count of 5 passed to Factory.newInstance below;
      // slots 2 to 4 get dummy renderers, so prepare receives no null entries.
      TrackRenderer[] renderers = new TrackRenderer[5];
      renderers[0] = videoRenderer;
      renderers[1] = audioRenderer;
      for (int i = 0; i < 5; i++) {
        if (renderers[i] == null) {
          // Convert a null renderer to a dummy renderer.
          renderers[i] = new DummyTrackRenderer();
        }
      }
      exoPlayer = ExoPlayer.Factory.newInstance(5, 1000, 5000);

      exoPlayer.prepare(renderers);
      // let's wire up the views
      SurfaceView surfaceView = (SurfaceView)activity.findViewById(R.id.surface_view);
      // The surface is handed to the video renderer as a message, not set directly.
      exoPlayer.sendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surfaceView.getHolder().getSurface());
      // Start the playback
      exoPlayer.setPlayWhenReady(true);
    } catch (Exception e) {
      Log.e("Error", "Pass a real Activity.");
    }
  }
  public static void release() {
    if (exoPlayer != null) {
      pause();
      exoPlayer.release();
      exoPlayer = null;
    }
    // Removing the pending runnable keeps it from calling pause after exoPlayer has been set to
    // null.
    if (pendingRunnable != null && handler != null) {
      handler.removeCallbacks(pendingRunnable);
    }
    pendingRunnable = null;
    handler = null;
    seekingToAction = false;
  }
  public static boolean canPause() {
    return true;
  }
  public static boolean canSeekBackward() {
    return true;
  }
  public static boolean canSeekForward() {
    return true;
  }
  public static int getAudioSessionId() {
    throw new UnsupportedOperationException();
  }
  public static int getBufferPercentage() {
    return exoPlayer.getBufferedPercentage();
  }
  public static int getCurrentPosition() {
    // While the duration is unknown, the position reads as 0.
    return exoPlayer.getDuration() == ExoPlayer.UNKNOWN_TIME ? 0 : (int) exoPlayer.getCurrentPosition();
  }
  public static int getDuration() {
    return exoPlayer.getDuration() == ExoPlayer.UNKNOWN_TIME ? 0 : (int) exoPlayer.getDuration();
  }
  public static boolean isPlaying() {
    return exoPlayer.getPlayWhenReady();
  }
  public static void start() {
    exoPlayer.setPlayWhenReady(true);
  }
  public static void pause() {
    exoPlayer.setPlayWhenReady(false);
  }
  public static void seekTo(int ms) {
    // Clamps to the range 0 to duration; with a duration of 4000, a request of 5000 seeks to 4000
    // and -20 seeks to 0.
    long positionMs = exoPlayer.getDuration() == ExoPlayer.UNKNOWN_TIME ? 0 : Math.min(Math.max(0, ms), getDuration());
    exoPlayer.seekTo(positionMs);
  }
  /**
   * Starts playback at msinitial and schedules a pause delay ms later, then calls
   * onActionCompleted if it is not null.
   */
  public static void seekTo(final long msinitial, final int delay, boolean isAction, final Interfaces.OnActionCompleted onActionCompleted) {
    // pending configurations for pause
    ExoPlayer playerInternal = exoPlayer;
    try {
      if (playerInternal != null) {
        if (isAction) {
          seekingToAction = true;
        }
        start();
        long ms = playerInternal.getDuration() == ExoPlayer.UNKNOWN_TIME ? 0 : Math.min(Math.max(0, msinitial), getDuration());
        // Only one timed segment is kept; a new call cancels the previous pause, so the earlier
        // callback never fires.
        if (pendingRunnable != null && handler != null) {
          handler.removeCallbacks(pendingRunnable);
        }
        pendingRunnable = new Runnable() {
          public void run() {
            try {
              pause();
              seekingToAction = false;
              if (onActionCompleted != null) {
                onActionCompleted.onActionCompleted();
              }
            } catch (IllegalStateException ex) {
            }
          }
        };
        // Reads the field again rather than playerInternal, so this seek is skipped if exoPlayer
        // has been cleared in the meantime.
        if (exoPlayer != null)
        exoPlayer.seekTo(ms);
        if (handler != null)
        handler.postDelayed(pendingRunnable, delay);
      }
    } catch (IllegalStateException ex) {
    System.out.println("IllegalStateException");
    }
  }
}
