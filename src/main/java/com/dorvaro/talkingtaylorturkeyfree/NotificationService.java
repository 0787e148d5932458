/*
 * Posts one notification that opens MainActivity whenever the service is started. Each start takes
 * a partial wake lock and checks the background data setting. If that setting is off, the service
 * stops at once. Otherwise PollTask posts the notification off the main thread and then stops the
 * service. onDestroy releases the lock that handleIntent stored in mWakeLock.
 */
package com.dorvaro.talkingtaylorturkeyfree;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

public class NotificationService extends Service {

	private class PollTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... pArgs) {
			pushNotification();
			return null;
		}

		private void pushNotification() {

	        // A fixed id makes each new notification replace the one already shown instead of
	        // adding another.
	        int notificationId = 1;

	        Intent viewIntent = new Intent(NotificationService.this, MainActivity.class);
	        viewIntent.putExtra("push_notification", "ok");
	        viewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
	        PendingIntent viewPendingIntent = PendingIntent.getActivity(NotificationService.this, 0, viewIntent, 0);

	       	NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(NotificationService.this)
	         		.setSmallIcon(R.drawable.ic_push)
	         		.setContentTitle(getResources().getString(R.string.app_name))
	         		.setContentText(getResources().getString(R.string.notification_description))
	                .setAutoCancel(true)
	                .setContentIntent(viewPendingIntent);
	                
	        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(NotificationService.this);

	        notificationManager.notify(notificationId, notificationBuilder.build());

		}

		@Override
		protected void onPostExecute(Void pResult) {
			// Runs on the main thread after the notification is posted, ending the service and
			// triggering onDestroy.
			stopSelf();
		}
	}

	/**
	 * Set in handleIntent and released in onDestroy.
	 */
	private PowerManager.WakeLock mWakeLock;

	@Override
	public IBinder onBind(Intent pIntent) {
		// Returning null means clients cannot bind, so the service works only through start
		// requests.
		return null;
	}

	private void handleIntent(Intent pIntent) {
		/*
		 * obtain the wake lock
		 */
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "talkingfamily");
		mWakeLock.acquire();

		/*
		 * check the global background data setting
		 */
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		if (!cm.getBackgroundDataSetting()) {
			// Stopping here still goes through onDestroy, so the lock taken above is released.
			stopSelf();
			return;
		}

		new PollTask().execute();
	}

	@Override
	public void onStart(Intent pIntent, int pStartId) {
		handleIntent(pIntent);
	}

	@Override
	public int onStartCommand(Intent pIntent, int pFlags, int pStartId) {
		handleIntent(pIntent);
		// START_NOT_STICKY keeps the system from recreating the service if it is killed before
		// finishing.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mWakeLock.release();
	}

}
