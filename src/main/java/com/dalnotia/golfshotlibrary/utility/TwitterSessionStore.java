/*
 * Persists a Twitter OAuth access token and secret in a private preferences file and rebuilds a
 * client from them. save writes both values, and restore reads them back and pairs them with the
 * consumer key and secret from ServerSettings. clear wipes the file, so a later restore yields
 * null.
 */
package com.dalnotia.golfshotlibrary.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalnotia.golfshotlibrary.models.ServerSettings;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterSessionStore {	
	private static final String KEY = "twitter-session";
	private static final String TOKEN = "access_token";
	private static final String SECRET = "access_token_secret";
		
	public static boolean save(Twitter session, Context context)
	{
		boolean result = false;		
		try 
		{
			// Can throw TwitterException, which is logged and makes save return false.
			AccessToken token = session.getOAuthAccessToken();
			
			SharedPreferences.Editor editor =context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
			editor.putString(TOKEN, token.getToken());
			editor.putString(SECRET, token.getTokenSecret());

			// commit writes synchronously and reports whether both values were stored.
			result = editor.commit();
		} 
		catch (TwitterException e)
		{
			L.i("TwitterSessionStore save exception", e);
		}
		
		return result;
	}
	
	public static Twitter restore(Context context)
	{
		Twitter twitter = null;
		
		// retrieve previously saved session
		SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		String token = savedSession.getString(TOKEN, null);
		String secret = savedSession.getString(SECRET, null);
		
		// Both values must be present; otherwise null is returned and the caller has no session.
		if(token != null && secret != null)
		{
			// retrieve keys from server settings
			AccessToken accessToken = new AccessToken(token, secret);
			ConfigurationBuilder confBuilder = new ConfigurationBuilder();
			confBuilder.setOAuthConsumerKey(ServerSettings.getSharedInstance(context).getTwitterPublicKey());
			confBuilder.setOAuthConsumerSecret(ServerSettings.getSharedInstance(context).getTwitterSecretKey());
			
			Configuration conf = confBuilder.build();
			twitter = new TwitterFactory(conf).getInstance(accessToken);			
		}
		
		return twitter;
	}
	
	public static void clear(Context context)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
		// Removes every key in this preferences file, token and secret alike.
		editor.clear();
		
		editor.commit();
	}
	
	public static String getAccessToken(Context context)
	{
		// Returns only the token string, or null when nothing is saved or after clear.
		return context.getSharedPreferences(KEY, Context.MODE_PRIVATE).getString(TOKEN, null);
	}
}
