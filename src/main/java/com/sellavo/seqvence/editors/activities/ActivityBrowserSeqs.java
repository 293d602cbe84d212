/*
 * Shows the pattern fragment in the content placeholder, passes it the launch extras, and tags it
 * so it can be looked up later.
 */
package com.sellavo.seqvence.editors.activities;

import android.app.Fragment;
import android.os.Bundle;

import app.midi.PatternFragment;

import com.sellavo.seqvence.R;

public class ActivityBrowserSeqs extends ToolbarActivity
{
    /**
     * Package-visible tag for the pattern fragment, so findFragmentByTag with this value finds it.
     */
    static final String TAG_BROWSER_SEQ = "fragmentBrowserPresetsSeqs";

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Skipped on recreation, because the tagged fragment is restored automatically.
        if (savedInstanceState == null)
        {
            Fragment fragment = new PatternFragment();
            fragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction()
                    .add(R.id.placeholderContent, fragment, TAG_BROWSER_SEQ)
                    .commit();
        }
    }
}
