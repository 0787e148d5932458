/*
 * Turns a long video into an interactive character that reacts to the user's voice and touch. On
 * first run it fetches the source video, shrinks it to the display size through FFmpegUtils, and
 * stores the MD5 of the result. Once both video files pass their checks, initApp starts a
 * background thread that keeps starting audio recordings. The recording callbacks, the buttons and
 * the touch regions all go through seekToAction, which jumps the video to a clip. The volatile
 * stop flag is set in onPause and checked inside seekToAction, so no seek starts while the screen
 * is paused.
 */
package com.dorvaro.talkingtaylorturkeyfree;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.CamcorderProfile;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.appbrain.AdService;
import com.appbrain.AppBrain;
import com.dorvaro.utils.AudioRepeatManager;
import com.dorvaro.utils.DatabaseManager;
import com.dorvaro.utils.FFmpegUtils;
import com.dorvaro.utils.FileDownloader;
import com.dorvaro.utils.Interfaces;
import com.dorvaro.utils.MD5;

import java.io.File;
import java.util.ArrayList;

public class MainActivity extends Activity {

	/**
	 * Screen size in pixels, read again on every touch event and used by scaleX and scaleY.
	 */
	private int lcd_height;
	private int lcd_width;
	/**
	 * Position of the latest touch event.
	 */
	private int yTouch;
	private int xTouch;
	/**
	 * Point where the current gesture began, used to tell a tap from a swipe; reset to 0 after a
	 * touch region fires.
	 */
	private int yClickOffset;
	private int xClickOffset;
	/**
	 * Cleared by initApp and set by onPause; volatile because the polling thread and the audio
	 * callbacks read it off the main thread.
	 */
	private volatile boolean stop = false;
	/**
	 * The polling loop runs only while this field still points at its own thread, so an older
	 * thread exits once a later initApp assigns a new one.
	 */
	private volatile Thread thread;
	/**
	 * Created in initApp; onPause dismisses it and clears the handler's pending callbacks.
	 */
	private ProgressDialog progress;
	private Handler handler;
	/**
	 * Folder under external storage that holds both video files; the original is the downloaded
	 * source and the compressed one is the video actually played.
	 */
	private String videoFolderPath;
	private String originalVideoFilePath;
	private String compressedVideoFilePath;
	
	/**
	 * Starts playback: it sets up the player and audio manager, pauses, and shows a non-cancelable
	 * loading dialog. After 3000 ms the dialog closes and the video seeks to the listening clip
	 * (position 414, delay 4406). Then it starts the polling thread that drives voice interaction.
	 */
	private void initApp(){
			
		stop = false;
		
		//init and show video
		ExoPlayerVideoView_.initialize(this, compressedVideoFilePath);
		
		//initialize audio repeat manager
		AudioRepeatManager.initialize(this);
		
		//pause video
		ExoPlayerVideoView_.pause();
		
		//show loading dialog
		progress = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
		progress.setMessage("Loading...");
		progress.setCancelable(false);
		progress.show();
		
		//seek to loading action
		handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				//dismiss loading dialog
				if(progress != null){
					progress.dismiss();
				}
				
				// The same position and delay pair is used after every action and after speech
				// ends to return to the listening clip.
				seekToAction(414, 4406, false);
			}
		}, 3000);
		
		final Interfaces.OnRecordAudio onRecordAudio = new Interfaces.OnRecordAudio() {
			@Override
			public void isListening() {
				
				// Only the first listening callback of a recording switches clips: the flag is
				// cleared before seeking, so repeated callbacks do not restart the clip.
				if(AudioRepeatManager.isFirstSoundListening() && !AudioRepeatManager.isPlaying() && !stop){
					AudioRepeatManager.setFirstSoundListening(false);
					seekToAction(60859, 28841, false);
				}
				
			}
		};
		
		final Interfaces.OnPlayAudio onPlayAudio = new Interfaces.OnPlayAudio() {
			
			@Override
			public void isSpeaking() {
				
				// Same pattern as isListening: the speaking flag is cleared first, so the clip at
				// 5476 starts once per utterance.
				if(AudioRepeatManager.isSpeaking() && !AudioRepeatManager.isPlaying() && !stop){
					AudioRepeatManager.setSpeaking(false);
					seekToAction(5476, 28703, false);
				}
				
			}

			@Override
			public void onSpeakingCompleted() {
				
				// After playback ends, the video returns to the listening clip and playing is
				// cleared, which lets the polling thread start the next recording.
				if(!stop){
					seekToAction(414, 4406, false); //listening
					AudioRepeatManager.setPlaying(false);
					AudioRepeatManager.stopPlaying();
				}
				
			}
		};
		
		// Checks every 100 ms and starts a recording only when nothing is recording, playing or
		// seeking. For example, while a touch action plays, isPlaying stays true until its
		// completion callback clears it, so no recording starts during the clip.
		thread = new Thread(){
			public void run() {
				try {
					while(!stop && thread == this){
						sleep(100);
						if(!stop && thread == this && !(AudioRepeatManager.isRecording() || AudioRepeatManager.isPlaying() ||ExoPlayerVideoView_.isSeekingToAction())){
							AudioRepeatManager.startRecording(onRecordAudio, onPlayAudio);
						}
					}				
				} catch (InterruptedException e) {
					// The catch sits outside the loop, so an interrupt ends polling for good.
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Paths are built before anything else because the file checks below and initApp both
		// depend on them.
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main);
		
		//construct video file paths
		videoFolderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/"+getPackageName()+"/files";
		originalVideoFilePath = videoFolderPath + "/" + getString(R.string.originalVideoFileName);
		compressedVideoFilePath = videoFolderPath + "/" + getString(R.string.compressedVideoFileName);
		
		//initialize database manager
		DatabaseManager.initialize(this);
		
		//initialize google analytics manager
		GoogleAnalyticsManager.initialize(this);
		
    	//initialize FFmpeg Utilities
		FFmpegUtils.initialize(this);
		
		//initialize Ad Manager
		AdManager.initialize(this);
		
		//show ads if application is not purchased
		if(!DatabaseManager.getData("purchased", false)){
			AppBrain.init(this);
	        AppBrain.getAds().setPopupBorder(Color.parseColor("#afd334"), AdService.BorderSize.MEDIUM);
			AdManager.showBanner();
			AdManager.showInterstitial();
		} else {
			findViewById(R.id.freeAppsLayout).setVisibility(View.GONE);
			findViewById(R.id.mainLayout).setVisibility(View.GONE);
			findViewById(R.id.noAdsLayout).setVisibility(View.GONE);
		}
		
		// If the original matches its MD5 and only the compressed copy does not match its stored
		// hash, only compression runs. If the original fails, the stored compressed hash is
		// blanked so the compressed file counts as stale, and a download starts when both internet
		// and storage are available.
		if(Utils.isVideoFileReady(getString(R.string.video_MD5), originalVideoFilePath)){
			if(!Utils.isVideoFileReady(DatabaseManager.getData("compressedVideoMD5", ""), compressedVideoFilePath)){
				videoCompressing();
			}
		} else {
			//write details in db that video is not downloaded yet
			DatabaseManager.setData("compressedVideoMD5", "");
			if(Utils.isInternetConnectionActive(this)){
				if(Utils.isExternalStoragePresent(this)){
					String[] taskParams = {"http://media.example/", getString(R.string.originalVideoFileName)};
					new FileDownloader(this, new Interfaces.OnTaskCompleted() {
						@Override
						public void onTaskCompleted() {
							GoogleAnalyticsManager.sendEvent("System", "VideoDownloaded", "true");
							// Compression runs only after the download completes; initApp is then
							// called from the compression callback, not from onResume.
							videoCompressing();
						}
					}).execute(taskParams);
				} else {
					Utils.showAlertDialog(this, getString(R.string.external_storage_problem_title), getString(R.string.external_storage_problem_message));
				}
			} else {
				Utils.showAlertDialog(this, getString(R.string.internet_connection_problem_title), getString(R.string.internet_connection_problem_message));
			}
		}
		
	}
	
	@Override
	public void onBackPressed() {
		// The interstitial is requested before finish, and only for unpurchased installs.
		if(!DatabaseManager.getData("purchased", false)){
			AppBrain.getAds().showInterstitial(this);
		}
		finish();
	}
	
	@Override
	protected void onResume() {

		super.onResume();
		
		// Cancelling with an equal PendingIntent before rescheduling keeps repeated resumes from
		// stacking alarms. The service first fires one day after this resume and then about daily,
		// waking the device.
		int minutes = 24 * 60;
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(this, NotificationService.class);
		PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
		am.cancel(pi);
		
		if(minutes > 0){
			am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, pi);
		}
		
		// Both files must pass their checks. On first run they fail here, and playback starts
		// later from videoCompressing's callback.
		if(Utils.isVideoFileReady(getString(R.string.video_MD5), originalVideoFilePath) && Utils.isVideoFileReady(DatabaseManager.getData("compressedVideoMD5", ""), compressedVideoFilePath)){
			initApp();
			// Runs on every resume until the purchased flag is stored as true.
			if(!DatabaseManager.getData("purchased", false)){
				incentivizedUpgrade();
			}
		}
		
	}
	
	@Override
	protected void onPause() {
		
		// The player is released and stop is set before the dialog and audio cleanup, so callbacks
		// that arrive during teardown do not seek.
		super.onPause();
		
		ExoPlayerVideoView_.release();
		stop = true;
		
		//dismiss loading dialog
		if(progress != null){
			// Drops the pending 3000 ms runnable so it cannot dismiss the dialog or seek after
			// pause.
			handler.removeCallbacksAndMessages(null);
			progress.dismiss();
		}
		
		//release audio recoder
		AudioRepeatManager.release();
		
	}
	
	//all clicks
	public void UIButtons(View v){
		// The three numbered buttons and the buy button all play clips with isAction true, which
		// halts audio first. The analytics events record only the three social buttons.
		switch (v.getId()) {
		case R.id.facebookShareButton:
			Utils.openFacebookShareIntent(this);
			GoogleAnalyticsManager.sendEvent("UX", "Click", "facebookShareButton");
			break;
		case R.id.reviewButton:
			Utils.showReviewAlertDialog(this);
			GoogleAnalyticsManager.sendEvent("UX", "Click", "reviewButton");
			break;
		case R.id.facebookLikeButton:
			Utils.openFacebookLikeIntent(this);
			GoogleAnalyticsManager.sendEvent("UX", "Click", "facebookLikeButton");
			break;
		case R.id.button01Button:
			seekToAction(48223, 4300, true);
			break;
		case R.id.button02Button:
			seekToAction(38979, 3100, true);
			break;
		case R.id.button03Button:
			seekToAction(55023, 2200, true);
			break;
		case R.id.buyAppButton:
			seekToAction(57223, 3100, true);
			break;
		case R.id.freeAppsButton:
			// Ad-related buttons do nothing once the app is marked purchased.
			if(!DatabaseManager.getData("purchased", false)){
				AppBrain.getAds().showOfferWall(this);
			}
			break;
		case R.id.noAdsButton:
			if(!DatabaseManager.getData("purchased", false)){
				Utils.showNoAdsAlert(this);
			}
			break;
		}
	}
	
	/**
	 * For an action, playing is set and recording cleared before audio stops, so the polling
	 * thread starts no recording during the clip. The completion callback returns to the listening
	 * clip and then clears playing. Nothing happens while stop is set.
	 */
	private void seekToAction(long position, int delay, boolean isAction){
		if(!stop){
			if(isAction){
				AudioRepeatManager.setPlaying(true);
				AudioRepeatManager.setRecording(false);
				AudioRepeatManager.stopPlaying();
			}
			ExoPlayerVideoView_.seekTo(position, delay, isAction, new Interfaces.OnActionCompleted() {
				
				@Override
				public void onActionCompleted() {
					
					System.out.println("Action done.");
					seekToAction(414, 4406, false); //listening
					AudioRepeatManager.setPlaying(false);
					AudioRepeatManager.stopPlaying();
				}
			});
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// Read on each event so the scaled regions follow the current display size.
		lcd_height = getWindowManager().getDefaultDisplay().getHeight();
     	lcd_width = getWindowManager().getDefaultDisplay().getWidth();
		
		// Records where the gesture started; later moves and the release are measured from this
		// point.
		if (event.getAction() == MotionEvent.ACTION_DOWN){
            xTouch = (int)event.getX();
            yTouch = (int)event.getY();
            
            yClickOffset = yTouch;
            xClickOffset = xTouch;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE){
            xTouch = (int)event.getX();
            yTouch = (int)event.getY();
            
            //circle	left: 58, top: 250, right: 287, bottom: 480
            if(Math.abs(event.getY() - yClickOffset) > 30 && Math.abs(event.getX() - xClickOffset) > 30 &&
            		event.getY() > scaleY(250) && event.getY() < scaleY(480) && event.getX() > scaleX(58) && event.getX() < scaleX(287)){
            	seekToAction(52523, 2500, true);
            	yClickOffset = 0;
            	xClickOffset = 0;
            }
            
        } else if(event.getAction() == MotionEvent.ACTION_UP){
        	
        	//skin head left: 19, top: 23, right: 335, bottom: 253
        	if((Math.abs(event.getY() - yClickOffset) < 60) && (Math.abs(event.getX() - xClickOffset) < 60) &&
            		event.getY() > scaleY(23) && event.getY() < scaleY(253) && event.getX() > scaleX(19) && event.getX() < scaleX(335)){
            	seekToAction(45023, 3100, true);
            	yClickOffset = 0;
            	xClickOffset = 0;
            }
            
            //Nose			left: 8, top: 261, right: 329, bottom: 336
            if((Math.abs(event.getY() - yClickOffset) < 60) && (Math.abs(event.getX() - xClickOffset) < 60) &&
            		event.getY() > scaleY(261) && event.getY() < scaleY(336) && event.getX() > scaleX(8) && event.getX() < scaleX(329)){
            	seekToAction(42079, 2944, true);
            	yClickOffset = 0;
            	xClickOffset = 0;
            }
            
            //Body			left: 13, top: 340, right: 334, bottom: 557
            if((Math.abs(event.getY() - yClickOffset) < 60) && (Math.abs(event.getX() - xClickOffset) < 60) &&
            		event.getY() > scaleY(340) && event.getY() < scaleY(557) && event.getX() > scaleX(13) && event.getX() < scaleX(334)){
            	seekToAction(35268, 3711, true);
            	yClickOffset = 0;
            	xClickOffset = 0;
            }
        }
		
		// The event still goes to the default handler whether or not a region fired.
		return super.onTouchEvent(event);
	}
	
	/**
	 * Counts how many of the listed apps are installed, skipping this app's own package and
	 * sending an analytics event for each one found. Three or more unlock the purchased state and
	 * hide the promotion layouts at once.
	 */
	private void incentivizedUpgrade(){
		ArrayList<DataCharacter> characters = new ArrayList<MainActivity.DataCharacter>();
		characters.add(new DataCharacter("Talking Allan Alligator"));
		characters.add(new DataCharacter("Talking Aryanna Skunk"));
		characters.add(new DataCharacter("Talking Baby Boy"));
		characters.add(new DataCharacter("Talking Baby Dinosaur"));
		characters.add(new DataCharacter("Talking Baby Dragon"));
		characters.add(new DataCharacter("Talking Baby Eagle"));
		characters.add(new DataCharacter("Talking Barney Puma"));
		characters.add(new DataCharacter("Talking Barry Bandage"));
		characters.add(new DataCharacter("Talking Beth Butterfly"));
		characters.add(new DataCharacter("Talking Bonnie Banana"));
		characters.add(new DataCharacter("Talking Brian Bread"));
		characters.add(new DataCharacter("Talking Cassie Cowfish"));
		characters.add(new DataCharacter("Talking Chad Chameleon"));
		characters.add(new DataCharacter("Talking Charlie Koala"));
		characters.add(new DataCharacter("Talking Chelsey Chicken"));
		characters.add(new DataCharacter("Talking Christopher Cat"));
		characters.add(new DataCharacter("Talking Crazy Frog"));
		characters.add(new DataCharacter("Talking Dan Snake"));
		characters.add(new DataCharacter("Talking Dancing Dario"));
		characters.add(new DataCharacter("Talking Danny Dragon"));
		characters.add(new DataCharacter("Talking Diddy Dog"));
		characters.add(new DataCharacter("Talking Don Donkey"));
		characters.add(new DataCharacter("Talking Draco the Bat"));
		characters.add(new DataCharacter("Talking Droid"));
		characters.add(new DataCharacter("Talking Eddie Eagle"));
		characters.add(new DataCharacter("Talking Edward Egg"));
		characters.add(new DataCharacter("Talking Emily Unicorn"));
		characters.add(new DataCharacter("Talking Fernando Farmer"));
		characters.add(new DataCharacter("Talking Fire Fly"));
		characters.add(new DataCharacter("Talking Flying Pig"));
		characters.add(new DataCharacter("Talking Frannie Fairy"));
		characters.add(new DataCharacter("Talking Gary Flamingo"));
		characters.add(new DataCharacter("Talking Gary Gorilla"));
		characters.add(new DataCharacter("Talking Gigi Giraffe"));
		characters.add(new DataCharacter("Talking Green Apple"));
		characters.add(new DataCharacter("Talking Harry Hen"));
		characters.add(new DataCharacter("Talking Johnny Corn"));
		characters.add(new DataCharacter("Talking June Pencil"));
		characters.add(new DataCharacter("Talking Katy Cow"));
		characters.add(new DataCharacter("Talking Ken Kangaroo"));
		characters.add(new DataCharacter("Talking Larry Lightbulb"));
		characters.add(new DataCharacter("Talking Lenny Leaf"));
		characters.add(new DataCharacter("Talking Leonard Tiger"));
		characters.add(new DataCharacter("Talking Lisa Ladybug"));
		characters.add(new DataCharacter("Talking Lolo Elephant"));
		characters.add(new DataCharacter("Talking Maddy Moon"));
		characters.add(new DataCharacter("Talking Manny Monkey"));
		characters.add(new DataCharacter("Talking Mark Horse"));
		characters.add(new DataCharacter("Talking Mary Bird"));
		characters.add(new DataCharacter("Talking Matt Mushroom"));
		characters.add(new DataCharacter("Talking Michael Fish"));
		characters.add(new DataCharacter("Talking Moms Boy"));
		characters.add(new DataCharacter("Talking Nikito Ninja"));
		characters.add(new DataCharacter("Talking Oceana Octopus"));
		characters.add(new DataCharacter("Talking Ollie Owl"));
		characters.add(new DataCharacter("Talking Omar Ostrich"));
		characters.add(new DataCharacter("Talking Orange Fruit"));
		characters.add(new DataCharacter("Talking Paul Panda"));
		characters.add(new DataCharacter("Talking Paulo Potato"));
		characters.add(new DataCharacter("Talking Pauly Pelican"));
		characters.add(new DataCharacter("Talking Pepe Penguin"));
		characters.add(new DataCharacter("Talking Planet Earth"));
		characters.add(new DataCharacter("Talking Pong Pig"));
		characters.add(new DataCharacter("Talking Popo Parrot"));
		characters.add(new DataCharacter("Talking Prancer Reindeer"));
		characters.add(new DataCharacter("Talking Red Riding Hood"));
		characters.add(new DataCharacter("Talking Rick Rabbit"));
		characters.add(new DataCharacter("Talking Robby Ruler"));
		characters.add(new DataCharacter("Talking Robert Rat"));
		characters.add(new DataCharacter("Talking Rocky Rocket"));
		characters.add(new DataCharacter("Talking Ronald Hippo"));
		characters.add(new DataCharacter("Talking Rumba Robot"));
		characters.add(new DataCharacter("Talking Sam Sheep"));
		characters.add(new DataCharacter("Talking Sammy Sting Ray"));
		characters.add(new DataCharacter("Talking Santa Claus"));
		characters.add(new DataCharacter("Talking Santa Friends"));
		characters.add(new DataCharacter("Talking Sara Snail"));
		characters.add(new DataCharacter("Talking Sheila Seahorse"));
		characters.add(new DataCharacter("Talking Shelly Shell"));
		characters.add(new DataCharacter("Talking Simon Squirrel"));
		characters.add(new DataCharacter("Talking Soccer Ball"));
		characters.add(new DataCharacter("Talking Solar Sun"));
		characters.add(new DataCharacter("Talking Sonny Sunflower"));
		characters.add(new DataCharacter("Talking Star Fish"));
		characters.add(new DataCharacter("Talking Taylor Turkey"));
		characters.add(new DataCharacter("Talking Tina Tooth"));
		characters.add(new DataCharacter("Talking Tito Turtle"));
		characters.add(new DataCharacter("Talking Tobby Tomato"));
		characters.add(new DataCharacter("Talking Tommy Thermometer"));
		characters.add(new DataCharacter("Talking Wally Woodpecker"));
		characters.add(new DataCharacter("Talking Wendy Worm"));
		
		// Counts installed apps only; the list itself is rebuilt on every call.
		int totalOfInstalledApps = 0;
		for(DataCharacter d : characters){
			if(!d.getPackage().equals(getPackageName())){
				if(isPackageInstalled(d.getPackage(), this)) {
					totalOfInstalledApps++;
					GoogleAnalyticsManager.sendEvent("IncentivizedUpgrade", "InstalledApp", d.getPackage());
					GoogleAnalyticsManager.sendEvent("IncentivizedUpgrade", "totalOfInstalledApps", String.valueOf(totalOfInstalledApps));
				}
			}
		}
        // Once purchased is stored, onResume no longer calls this method and onCreate hides the
        // ads on later launches.
        if(totalOfInstalledApps >= 3){
        	GoogleAnalyticsManager.sendEvent("IncentivizedUpgrade", "OfferCompletion", "true");
        	DatabaseManager.setData("purchased", true);
        	findViewById(R.id.freeAppsLayout).setVisibility(View.GONE);
			findViewById(R.id.mainLayout).setVisibility(View.GONE);
			findViewById(R.id.noAdsLayout).setVisibility(View.GONE);
        }
        
	}
	
	/**
	 * The lookup throws NameNotFoundException for a package that is not installed, and that case
	 * is mapped to false.
	 */
	private boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
               pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
               return true;
        } catch (PackageManager.NameNotFoundException e) {
               return false;
        }
	}
	
	/**
	 * Maps an x on a 360-wide reference layout to pixels; for example 180 on a 1080-wide screen
	 * gives 540.
	 */
	private float scaleX(float x){
		return (lcd_width * (x/360));
	}
	/**
	 * Maps a y on a 576-tall reference layout to pixels; for example 288 on a 1152-tall screen
	 * gives 576.
	 */
	private float scaleY(float y){
		return (lcd_height * (y/576));
	}
	
	/**
	 * Holds a display title from which the matching package name is derived.
	 */
	private class DataCharacter {
		private String title;
		public DataCharacter(String title) {
			this.title = title;
		}
		public String getPackage(){
			// Removes spaces, lowercases, then adds the fixed prefix and the "free" suffix. For
			// example, "Talking Ab Cd" yields "talkingabcd" between them. Only spaces are removed.
			return "com.dorvaro."+title.replace(" ", "").toLowerCase()+"free";
		}
	}
	
	/**
	 * Picks the bitrate as the lower of the high-quality camcorder bitrate and 1976000, falling
	 * back to 1976000 when there is no profile. For example, 17000000 becomes 1976000, and 1200000
	 * is kept. The output size is the display's width and height, such as "1080:1920".
	 */
	private void videoCompressing(){
		// This is the same folder as videoFolderPath, built again here.
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/"+getPackageName()+"/files";
		int mTargetVideoBitRate = 1976000;
		//auto calculate bitrate
		CamcorderProfile cProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
		if(cProfile != null) {
			mTargetVideoBitRate = cProfile.videoBitRate;	
		}
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;
		
		if(mTargetVideoBitRate > 1976000) {
			mTargetVideoBitRate = 1976000;
		}
		
		String size = width+":"+height;
		
		//compress file
		FFmpegUtils.runCommand(path + "/" + getString(R.string.originalVideoFileName), path + "/" + getString(R.string.compressedVideoFileName), size, String.valueOf(mTargetVideoBitRate), new Interfaces.OnVideoCompressed() {
			
			@Override
			public void onVideoCompressed(boolean isCompressed) {
				// The outcome is always reported, but a failed compression stores no hash and
				// leaves the app without playback until a later launch.
				GoogleAnalyticsManager.sendEvent("System", "VideoCompressing", String.valueOf(isCompressed));
				if(isCompressed){
					// Storing the hash of the new file lets the checks in onCreate and onResume
					// pass, so later launches skip compression and go straight to initApp.
					DatabaseManager.setData("compressedVideoMD5", MD5.calculateMD5(new File(compressedVideoFilePath)));
					initApp();
				}
			}
		});
		
	}
	
}
