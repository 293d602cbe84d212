/*
 * Builds a small page in code: a padded vertical layout with one line of text and one button,
 * added to the inherited placeholder container. Clicking the button opens the new app's store
 * listing.
 */
package com.sellavo.seqvence.editors.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellavo.seqvence.R;

/**
 * The page about the maker's new sequencer app, opened from the menu and by the main screen's
 * 72-hour prompt. Its button opens the app's store page.
 */
public class ActivityNewApp extends ToolbarActivity implements View.OnClickListener
{
    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // 16 dp turned into pixels with the screen density, e.g. 32 px at density 2.0.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        TextView text = new TextView(this);
        text.setText("Our new sequencer app is out. Have a look at it in the store.");
        layout.addView(text);

        Button button = new Button(this);
        button.setText("Open in the store");
        button.setOnClickListener(this);
        layout.addView(button);

        ((ViewGroup) findViewById(R.id.placeholderContent)).addView(layout);
    }

    @Override public void onClick(View view)
    {
        // The listing is addressed by the package name held in a string resource.
        Uri uri = Uri.parse("market://details?id=" + getString(R.string.new_app_package));
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // These flags start the store in a separate task and keep it out of the back stack once
        // the user leaves it.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        startActivity(goToMarket);
    }
}
