/*
 * Opens help from the main screen's drawer and checks that its web view loads the bundled help
 * page. That page links to its own mixer section. Back goes back in the web view while there is
 * history and only then finishes the activity.
 */
package com.sellavo.seqvence.editors.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.sellavo.seqvence.MainScreen;
import com.sellavo.seqvence.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Help, opened from the main screen's drawer. */
@RunWith(RobolectricTestRunner.class)
public class ActivityHelpTest {
    private MainScreen screen;

    @After
    public void tearDown() {
        screen.finish();
    }

    @Test
    public void showsThePageAndBackWalksItsHistory() throws Exception {
        screen = MainScreen.start();
        // Clearing the queue makes the next started activity the one the help item starts.
        shadowOf(screen.activity).clearNextStartedActivities(); // the new-app page
        screen.selectDrawerItem(R.id.action_help);
        Intent intent = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(ActivityHelp.class.getName(), intent.getComponent().getClassName());
        ActivityHelp help = Robolectric.buildActivity(ActivityHelp.class, intent).setup().get();

        WebView web = help.findViewById(R.id.webViewHelp);
        ShadowWebView shadow = shadowOf(web);
        String page = "file:///android_asset/help/help.html";
        assertEquals(page, shadow.getLastLoadedUrl());
        String html;
        // The asset is read directly because the shadow web view does not render the page.
        try (InputStream in = help.getAssets().open("help/help.html")) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(html.contains("<a href=\"#mixer\">") && html.contains("<h2 id=\"mixer\">"));

        // A tap on the link: the page's client lets the web view follow it, into its history.
        assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(web, page + "#mixer"));
        // The shadow web view keeps only the history it is given, so both entries are pushed to
        // give the first Back somewhere to return to.
        shadow.pushEntryToHistory(page);
        shadow.pushEntryToHistory(page + "#mixer");

        help.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(help.isFinishing());
        // After the first Back went back in the web view, the second one finishes the activity.
        help.onBackPressed();
        assertTrue(help.isFinishing());
    }
}
