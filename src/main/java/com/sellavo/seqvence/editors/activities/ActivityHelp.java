/*
 * Adds the help fragment, then sends the back key to the web view with id webViewHelp. Back steps
 * through the web view's page history and leaves the activity only when no earlier page remains.
 */
package com.sellavo.seqvence.editors.activities;

import android.app.Fragment;
import android.os.Bundle;
import android.webkit.WebView;

import app.help.HelpFragment;

import com.sellavo.seqvence.R;

public class ActivityHelp extends ToolbarActivity
{
    WebView helpWebView;

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if(savedInstanceState == null)
        {
            Fragment fragment = new HelpFragment();
            fragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction()
                    .add(R.id.placeholderContent, fragment)
                    .commit();
        }
    }

    @Override protected void onStart()
    {
        super.onStart();
        // The view is looked up here and not in onCreate, because the transaction committed there
        // runs later, so the fragment's views may not exist yet.
        helpWebView = (WebView)findViewById(R.id.webViewHelp);
    }

    @Override public void onBackPressed() {
        // If the view was not found, this check fails and back falls through to the default
        // behaviour.
        if(helpWebView != null && helpWebView.canGoBack()) {
            helpWebView.goBack();
            return;
        }

        // Otherwise defer to system default behavior.
        super.onBackPressed();
    }

}
