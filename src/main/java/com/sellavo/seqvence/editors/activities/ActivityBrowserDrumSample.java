/*
 * Shows the sample browser fragment in the content placeholder, with the launching intent's extras
 * as its arguments. It runs under a PermissionActivity, which can request permissions and send the
 * result to a listener.
 */
package com.sellavo.seqvence.editors.activities;

import android.app.Fragment;
import android.os.Bundle;

import app.ui.browser.SampleBrowserFragment;

import com.sellavo.seqvence.R;

public class ActivityBrowserDrumSample extends PermissionActivity
{

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Only on a fresh start: after recreation the fragment manager restores the fragment it
        // already holds, so adding it again would stack a duplicate.
        if (savedInstanceState == null)
        {
            Fragment fragment = new SampleBrowserFragment();
            fragment.setArguments(getIntent().getExtras());

            getFragmentManager().beginTransaction()
                    .add(R.id.placeholderContent, fragment).commit();
        }
    }
}
