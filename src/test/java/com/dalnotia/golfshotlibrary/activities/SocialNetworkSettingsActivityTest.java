/*
 * Tests the social-network settings screen. Each button's state is read from the drawable resource
 * its background was created from. The Facebook button swaps between its login and logout
 * drawables on a tap and keeps that state when the screen is opened again. A Twitter session
 * stored beforehand shows as connected, and a tap clears the stored token. The share-after-round
 * box stays ticked once it is saved.
 */
package com.dalnotia.golfshotlibrary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.CheckBox;

import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.Screen;
import com.dalnotia.golfshotlibrary.utility.TwitterSessionStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

@RunWith(RobolectricTestRunner.class)
public class SocialNetworkSettingsActivityTest {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private Activity open() throws Exception {
        return Screen.start(SocialNetworkSettingsActivity.createIntent(app())).get();
    }

    /** The drawable the button shows. */
    private static int shown(Activity activity, int buttonId) {
        // getCreatedFromResId gives the resource the background was built from, so states are
        // compared by resource id rather than by image.
        return shadowOf(activity.findViewById(buttonId).getBackground()).getCreatedFromResId();
    }

    @Test
    public void facebookConnectsAndStaysConnectedAfterARestart() throws Exception {
        Activity activity = open();
        assertEquals(R.drawable.facebook_login, shown(activity, R.id.FacebookActionButton));
        activity.findViewById(R.id.FacebookActionButton).performClick();
        assertEquals(R.drawable.facebook_logout, shown(activity, R.id.FacebookActionButton));

        // A second, newly opened activity has to read the connected state from storage.
        assertEquals(R.drawable.facebook_logout, shown(open(), R.id.FacebookActionButton));
    }

    @Test
    public void facebookDisconnects() throws Exception {
        Activity activity = open();
        activity.findViewById(R.id.FacebookActionButton).performClick();
        activity.findViewById(R.id.FacebookActionButton).performClick();
        // The disconnect is waited for rather than asserted right after the click.
        Screen.waitUntil(() -> shown(activity, R.id.FacebookActionButton) == R.drawable.facebook_login);

        assertEquals(R.drawable.facebook_login, shown(open(), R.id.FacebookActionButton));
    }

    @Test
    public void aStoredTwitterSessionShowsAndDisconnects() throws Exception {
        // A session built from fixed key and token values is stored before the screen opens, so
        // the screen starts out connected.
        ConfigurationBuilder conf = new ConfigurationBuilder().setOAuthConsumerKey("key").setOAuthConsumerSecret("secret");
        TwitterSessionStore.save(new TwitterFactory(conf.build()).getInstance(new AccessToken("1-token", "token-secret")), app());

        Activity activity = open();
        assertEquals(R.drawable.twitter_logout, shown(activity, R.id.TwitterActionButton));
        activity.findViewById(R.id.TwitterActionButton).performClick();
        assertEquals(R.drawable.twitter_login, shown(activity, R.id.TwitterActionButton));
        // The tap clears the stored token as well as the drawable.
        assertNull(TwitterSessionStore.getAccessToken(app()));
    }

    @Test
    public void shareAfterRoundIsSaved() throws Exception {
        Activity activity = open();
        ((CheckBox) activity.findViewById(R.id.ShareAfterRoundCheckBox)).setChecked(true);
        activity.findViewById(R.id.SaveButton).performClick();
        // Save finishes the screen, and the next open must show the box still ticked.
        Screen.waitUntil(activity::isFinishing);

        assertTrue(((CheckBox) open().findViewById(R.id.ShareAfterRoundCheckBox)).isChecked());
    }
}
