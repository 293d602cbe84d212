/*
 * Shows the drum kit fragment in the content placeholder with the launch extras as its arguments.
 * It sits under a toolbar whose home arrow acts as back.
 */
package com.sellavo.seqvence.editors.activities;

import android.app.Fragment;
import android.os.Bundle;

import app.midi.DrumKitFragment;

import com.sellavo.seqvence.R;

public class ActivityBrowserKits extends ToolbarActivity
{

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null)
        {
            Fragment fragment = new DrumKitFragment();
            fragment.setArguments(getIntent().getExtras());
            // The tag lets code find this fragment again with findFragmentByTag.
            getFragmentManager().beginTransaction()
                    .add(R.id.placeholderContent, fragment, "fragmentBrowserPresetsKits")
                    .commit();
        }
    }
}
