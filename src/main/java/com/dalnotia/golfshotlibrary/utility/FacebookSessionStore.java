package com.dalnotia.golfshotlibrary.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.android.Facebook;

/**
 * Keeps the Facebook access token in the private preferences file "facebook-session".
 */
public class FacebookSessionStore {
	private static final String KEY = "facebook-session";
	private static final String TOKEN = "access_token";

	public static boolean save(Facebook session, Context context)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
		editor.putString(TOKEN, session.getAccessToken());
		return editor.commit();
	}

	/**
	 * Puts the stored token into the session and answers whether the session is then valid.
	 */
	public static boolean restore(Facebook session, Context context)
	{
		session.setAccessToken(context.getSharedPreferences(KEY, Context.MODE_PRIVATE).getString(TOKEN, null));
		return session.isSessionValid();
	}

	public static void clear(Context context)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
		editor.clear();
		editor.commit();
	}
}
