/*
 * Downloads one file on a background thread into the app's folder under external storage, showing
 * a non-cancelable progress dialog meanwhile. execute takes a base URL and a file name, joined for
 * the request, with the name reused for the local file. On success the listener is called; on
 * failure an alert is shown.
 */
package com.dorvaro.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Environment;

import com.dorvaro.talkingtaylorturkeyfree.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader extends AsyncTask<String, Integer, Boolean> {

	private Activity activity;
	private Interfaces.OnTaskCompleted listener;
	private ProgressDialog dialog;

	public FileDownloader(Activity activity, Interfaces.OnTaskCompleted listener) {
		this.activity = activity;
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		dialog = new ProgressDialog(activity, AlertDialog.THEME_HOLO_LIGHT);
		dialog.setIndeterminate(false);
		dialog.setMax(100);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setCancelable(false);
		dialog.setMessage("Downloading...");
		dialog.show();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + activity.getPackageName() + "/files");
		folder.mkdirs();
		File file = new File(folder, params[1]);
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(params[0] + params[1]).openConnection();
			try {
				// Any non-200 status ends the task as failed before anything is written.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return false;
				}
				int total = connection.getContentLength();
				InputStream input = connection.getInputStream();
				OutputStream output = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[8192];
					// done is a long so done * 100 cannot overflow; at 30,000,000 bytes an int
					// product would exceed its range.
					long done = 0;
					int read;
					while ((read = input.read(buffer)) != -1) {
						output.write(buffer, 0, read);
						done += read;
						// getContentLength gives -1 when the size is unknown, so progress is
						// skipped and the bar stays at 0; 500,000 of 2,000,000 bytes publishes 25.
						if (total > 0) {
							publishProgress((int) (done * 100 / total));
						}
					}
				} finally {
					output.close();
					input.close();
				}
			} finally {
				connection.disconnect();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			// A partial file is removed on I/O errors so it isn't left behind.
			file.delete();
			return false;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		dialog.setProgress(values[0]);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		dialog.dismiss();
		if (result) {
			if (listener != null) {
				listener.onTaskCompleted();
			}
		} else {
			AlertDialog.Builder ad = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
			ad.setTitle(activity.getString(R.string.app_name))
					.setMessage(activity.getString(R.string.download_failed))
					.setNegativeButton("Ok", null);
			ad.show();
		}
	}
}
