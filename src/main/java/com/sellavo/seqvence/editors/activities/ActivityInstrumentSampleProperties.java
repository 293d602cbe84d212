/*
 * Shows the instrument sample properties fragment in the content placeholder with the launch
 * extras as its arguments. Unlike its siblings it extends BaseActivity directly, so
 * ToolbarActivity's up-arrow handling does not apply here.
 */
package com.sellavo.seqvence.editors.activities;

import android.app.Fragment;
import android.os.Bundle;

import app.ui.instrument.InstrumentSamplePropertiesFragment;

import com.sellavo.seqvence.R;

public class ActivityInstrumentSampleProperties extends BaseActivity
{

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Skipped when restoring, since the fragment returns on its own.
        if (savedInstanceState == null)
        {
            Fragment fragment = new InstrumentSamplePropertiesFragment();
            fragment.setArguments(getIntent().getExtras());

            getFragmentManager().beginTransaction()
                    .add(R.id.placeholderContent, fragment).commit();
        }
    }
}
