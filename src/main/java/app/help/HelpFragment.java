/*
 * Shows the bundled help page in a WebView. The view is looked up in onCreateView, and the page is
 * loaded in onActivityCreated, with LinkWebViewClient handling link navigation.
 */
package app.help;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sellavo.seqvence.R;

public class HelpFragment extends Fragment{

    /**
     * Assigned in onCreateView, which the fragment lifecycle runs before onActivityCreated uses
     * it.
     */
    private WebView helpView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loads the HTML bundled in the app's assets, so no network access is needed.
        helpView.loadUrl("file:///android_asset/help/help.html");
        helpView.setWebViewClient(new LinkWebViewClient());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_help, parent, false);
        helpView = (WebView)fragmentView.findViewById(R.id.webViewHelp);
        return fragmentView;
    }
}
