/*
 * Stores and reads int, String and boolean values in the app's private SharedPreferences file,
 * which is named after the package. initialize must run first. Before it runs, the setters do
 * nothing, and the getters return 0, an empty string or false rather than the given default,
 * because the null access is caught.
 */
package com.dorvaro.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class DatabaseManager{

	private static SharedPreferences prefs;
	private static SharedPreferences.Editor edit;

	public static void initialize(Context context) {
		prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		edit = prefs.edit();
	}

	public static void setData(String TAG, int val) {
		if(edit != null) {
			edit.putInt(TAG, val);
			// commit writes synchronously, so the caller waits for the disk write; one shared
			// editor serves every call.
			edit.commit();
		}
	}

	public static void setData(String TAG, String val) {
		if(edit != null) {
			edit.putString(TAG, val);
			edit.commit();
		}
	}

	public static void setData(String TAG, boolean val){
		if(edit != null){
			edit.putBoolean(TAG, val);
			edit.commit();
		}
	}

	public static int getData(String TAG, int DEFAULTVAL) {
		int returnValue = 0;
		try {
			returnValue =  prefs.getInt(TAG, DEFAULTVAL);
		} catch (Exception e) {

		}
		return returnValue;
	}

	public static String getData(String TAG, String DEFAULTVAL) {
		String returnValue = "";
		try {
			returnValue =  prefs.getString(TAG, DEFAULTVAL);
		} catch (Exception e) {

		}
		return returnValue;
	}

	public static boolean getData(String TAG, boolean DEFAULTVAL){
		boolean returnValue = false;
		try {
			returnValue = prefs.getBoolean(TAG, DEFAULTVAL);
		} catch (Exception e) {

		}
		return returnValue;
	}

}
