/*
 * Shows the instrument browser fragment in the content placeholder and hands it the launching
 * intent's extras. It runs under a PermissionActivity, which offers permission requests with a
 * result listener.
 */
package com.sellavo.seqvence.editors.activities;

import android.app.Fragment;
import android.os.Bundle;

import app.ui.browser.InstrumentBrowserFragment;

import com.sellavo.seqvence.R;

public class ActivityBrowserInstrument extends PermissionActivity
{

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A restored instance already gets its fragment back from the fragment manager, so the
        // fragment is added only here.
        if (savedInstanceState == null)
        {
            Fragment fragment = new InstrumentBrowserFragment();
            fragment.setArguments(getIntent().getExtras());

            getFragmentManager().beginTransaction()
                    .add(R.id.placeholderContent, fragment).commit();
        }
    }
}
