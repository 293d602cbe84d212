/*
 * Turns on the action bar's up arrow and makes tapping it behave like the back key.
 */
package com.sellavo.seqvence.editors.activities;

import android.os.Bundle;
import android.view.MenuItem;

public class ToolbarActivity extends BaseActivity
{
    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item)
    {
        // handle arrow click here
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            // Returning true marks the item as handled, so it is not passed on any further.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
