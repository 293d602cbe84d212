/*
 * Shows the project fragment in the content placeholder, passes it the launch extras, and tags it
 * so it can be found later.
 */
package com.sellavo.seqvence.editors.activities;

import android.app.Fragment;
import android.os.Bundle;

import app.midi.ProjectFragment;

import com.sellavo.seqvence.R;

public class ActivityBrowserProjects extends ToolbarActivity
{
    /**
     * Package-visible tag under which the project fragment is added; findFragmentByTag with this
     * value returns it.
     */
    static final String TAG_BROWSER_PROJECTS = "fragmentProjects";

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Not repeated on recreation, because the fragment manager brings back the tagged
        // fragment.
        if (savedInstanceState == null)
        {
            Fragment fragment = new ProjectFragment();
            fragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction()
                    .add(R.id.placeholderContent, fragment, TAG_BROWSER_PROJECTS)
                    .commit();
        }
    }
}
