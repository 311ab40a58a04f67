/*
 * Checks that the help screen, run with the German locale qualifier, loads the user guide page in
 * its web view with the language code de passed as a query parameter.
 */
package com.dalnotia.golfshotlibrary.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class HelpViewActivityTest {

    /**
     * The de qualifier sets the resources and configuration locale for this test only, which is
     * why the expected URL carries de and not the default language.
     */
    @Test
    @Config(qualifiers = "de")
    public void theUserGuideLoadsInTheUsersLanguage() throws Exception {
        Activity activity = Screen.start(HelpViewActivity.createIntent(RuntimeEnvironment.getApplication())).get();
        WebView web = activity.findViewById(R.id.WebView);
        assertEquals("http://resources.golfshot.example/userguide.aspx?localeLanguageCode=de",
                shadowOf(web).getLastLoadedUrl());
    }
}
