package com.sellavo.seqvence.editors.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.sellavo.seqvence.R;

/**
 * A screen with the toolbar as its action bar above one container, placeholderContent, which
 * subclasses fill with their fragment.
 */
public class BaseActivity extends AppCompatActivity
{
    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    }
}
