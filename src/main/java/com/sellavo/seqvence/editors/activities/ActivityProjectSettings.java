/*
 * Shows the time signature fragment as the project settings screen. It forwards the launch extras
 * and tags the fragment so it can be looked up later.
 */
package com.sellavo.seqvence.editors.activities;

import android.app.Fragment;
import android.os.Bundle;

import app.ui.timesignature.TimeSignatureFragment;

import com.sellavo.seqvence.R;

public class ActivityProjectSettings extends ToolbarActivity
{
    /**
     * Package-visible tag for that fragment, usable with findFragmentByTag.
     */
    static final String TAG_PROJECT_PROPS = "fragmentProjectProps";

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Skipped on recreation, when the tagged fragment is restored.
        if (savedInstanceState == null )
        {
            Fragment fragment = new TimeSignatureFragment();
            fragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction()
                    .add(R.id.placeholderContent, fragment, TAG_PROJECT_PROPS)
                    .commit();
        }
    }
}
