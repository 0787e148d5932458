/*
 * Static helpers for the app's activities. They check a downloaded video against its checksum,
 * check network and storage state, and show dialogs and intents for rating the app, sharing text
 * and opening a page URL. Each method stands alone and keeps no state.
 */
package com.dorvaro.talkingtaylorturkeyfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;

import com.dorvaro.utils.MD5;

import java.io.File;

public class Utils {

	public static boolean isVideoFileReady(String md5, String path) {
		File file = new File(path);
		// exists() is checked first so a missing file is never hashed; MD5.calculateMD5 returns
		// null when reading fails, which md5.equals treats as not ready.
		return file.exists() && md5.equals(MD5.calculateMD5(file));
	}

	public static boolean isInternetConnectionActive(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, hence the check before
		// isConnected.
		return networkInfo != null && networkInfo.isConnected();
	}

	public static boolean isExternalStoragePresent(Context context) {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static void showAlertDialog(Context context, String title, String message) {
		new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("OK", null)
				.show();
	}

	public static void showReviewAlertDialog(final Activity activity) {
		new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT)
				.setTitle(activity.getString(R.string.review_title))
				.setMessage(activity.getString(R.string.review_message))
				.setPositiveButton(activity.getString(R.string.review_positive), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// Opens the store listing by package name; if no app handles the
							// market scheme, the exception is swallowed and the dialog simply
							// closes.
							activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
						} catch (ActivityNotFoundException e) {
						}
					}
				})
				.setNegativeButton(activity.getString(R.string.review_negative), null)
				.show();
	}

	public static void openFacebookShareIntent(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_text));
		// The chooser lets the user pick any app that accepts plain text.
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_title)));
	}

	public static void openFacebookLikeIntent(Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.facebook_page_url))));
	}

	public static void showNoAdsAlert(Activity activity) {
		// Reuses showAlertDialog, so the no-ads notice has a single OK button.
		showAlertDialog(activity, activity.getString(R.string.no_ads_title), activity.getString(R.string.no_ads_message));
	}
}
