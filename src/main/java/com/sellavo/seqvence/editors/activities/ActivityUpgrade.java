/*
 * Shows the upgrade fragment in the content placeholder with the launch extras as its arguments.
 * It sits under a toolbar whose home arrow goes back.
 */
package com.sellavo.seqvence.editors.activities;

import android.app.Fragment;
import android.os.Bundle;

import app.seq.ui.fragments.upgrade.UpgradeFragment;

import com.sellavo.seqvence.R;

public class ActivityUpgrade extends ToolbarActivity
{
    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Skipped on recreation, since the fragment manager restores the fragment already added.
        if (savedInstanceState == null)
        {
            Fragment fragment = new UpgradeFragment();
            fragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction()
                    .add(R.id.placeholderContent, fragment)
                    .commit();
        }
    }
}
