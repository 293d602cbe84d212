/*
 * Shows the pattern export fragment with the launch extras as its arguments. It runs inside a
 * PermissionActivity, which can request permissions and report the result to a listener.
 */
package com.sellavo.seqvence.editors.activities;

import android.app.Fragment;
import android.os.Bundle;

import app.export.PatternExportFragment;

import com.sellavo.seqvence.R;

public class ActivityExportPattern extends PermissionActivity
{

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Only on first creation; restoring the activity brings the fragment back without this
        // step.
        if (savedInstanceState == null)
        {
            Fragment fragment = new PatternExportFragment();
            fragment.setArguments(getIntent().getExtras());

            getFragmentManager().beginTransaction()
                    .add(R.id.placeholderContent, fragment).commit();
        }
    }
}
