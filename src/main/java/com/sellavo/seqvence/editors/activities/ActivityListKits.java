/*
 * Shows the kit list fragment in the content placeholder with the launch extras as its arguments.
 * It is tagged fragmentCollections, the same tag the sequence list activity uses.
 */
package com.sellavo.seqvence.editors.activities;

import android.app.Fragment;
import android.os.Bundle;

import app.fragment.kits.ListKitsFragment;

import com.sellavo.seqvence.R;

public class ActivityListKits extends ToolbarActivity
{

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Fresh starts only, which avoids a duplicate fragment after recreation.
        if (savedInstanceState == null)
        {
            Fragment fragment = new ListKitsFragment();
            fragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction()
                    .add(R.id.placeholderContent, fragment, "fragmentCollections")
                    .commit();
        }
    }
}
