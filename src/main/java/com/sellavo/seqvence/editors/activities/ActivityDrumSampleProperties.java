/*
 * Shows the drum sample properties fragment in the content placeholder and forwards the launch
 * extras as its arguments. It sits under a toolbar whose home arrow goes back.
 */
package com.sellavo.seqvence.editors.activities;

import android.app.Fragment;
import android.os.Bundle;

import com.sellavo.seqvence.editors.fragment_sample_drums.DrumSamplePropertiesFragment;

import com.sellavo.seqvence.R;

public class ActivityDrumSampleProperties extends ToolbarActivity
{

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Guarded so that a recreated activity keeps its restored fragment instead of gaining a
        // second one.
        if (savedInstanceState == null)
        {
            Fragment fragment = new DrumSamplePropertiesFragment();
            fragment.setArguments(getIntent().getExtras());

            getFragmentManager().beginTransaction()
                    .add(R.id.placeholderContent, fragment).commit();
        }
    }
}
