/*
 * One list row inflated from browser_list_item, with a label, an icon and a load button. The
 * adapter fills in the text, icon and loadable flag, and the button shows only while the row is
 * activated and loadable; activation follows the list's single-choice check.
 */
package com.sellavo.seqvence.editors.browser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellavo.seqvence.R;

public class BrowserItemView extends FrameLayout {

    Button startButton;
    TextView label;
    ImageView icon;
    private boolean loadable;

    public BrowserItemView(Context context) {
        super(context);

        setUp(context);
    }

    private void setUp(Context context){

        LayoutInflater.from(context).inflate(R.layout.browser_list_item, this);

        startButton = (Button) findViewById(R.id.btnLoad);
        label = (TextView) findViewById(R.id.text);
        icon = (ImageView) findViewById(R.id.image);
    }

    public void setDisplayText(String text){

        label.setText(text);
    }

    /**
     * -1 clears the icon rather than passing it on as a resource id.
     */
    public void setImageResource(int res){

        if(-1 != res)
            icon.setImageResource(res);
        else
            icon.setImageDrawable(null);
    }

    public void setBtnLoadOnClickListener(View.OnClickListener listener){

        startButton.setOnClickListener(listener);
    }

    @Override
    public void setActivated(boolean flag){

        super.setActivated(flag);

        // INVISIBLE keeps the button's space, so the row's layout stays the same whether the
        // button shows or not.
        if(isActivated() && loadable) {
            startButton.setVisibility(VISIBLE);
        }
        else {
            startButton.setVisibility(INVISIBLE);
        }
    }

    /**
     * Only stored; it takes effect the next time setActivated runs.
     */
    public void setLoadable(boolean flag){

        loadable = flag;
    }
}
