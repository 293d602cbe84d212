/*
 * Base for the file-browser fragments. It holds the BrowserView that subclasses create, stops
 * preview playback on navigation, and runs the storage-read permission request that hides or shows
 * the permission overlay. The browser state is written to the activity's private preferences on
 * every pause. It is read back only when the activity is created without a saved bundle.
 * Subclasses must assign browser before onActivityCreated and onPause run, since both use it
 * directly.
 */
package app.ui.browser;

import android.Manifest;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;

import app.core.AppContext;

import com.sellavo.seqvence.R;
import com.sellavo.seqvence.editors.activities.PermissionActivity;
import com.sellavo.seqvence.editors.browser.BrowserView;
import com.sellavo.seqvence.editors.browser.ItemState;

public abstract class BrowserFragment extends Fragment
        implements BrowserView.BrowserListener, PermissionActivity.PermissionResultListener {
    /**
     * Set by the subclasses in onCreateView and null until then.
     */
    protected BrowserView browser;

    @Override
    public void onNavigate() {
        AppContext.getInstance().player.stopPreview();
    }

    /**
     * Passes the position straight to the browser without any check, so browser must already be
     * set.
     */
    public ItemState getItem(int pos) {
        return browser.describeItem(pos);
    }

    /**
     * If the permission is already held, the overlay is hidden at once. Otherwise the overlay
     * keeps its inflated visibility and the answer arrives later in onPermissionsResult with
     * request code 123. getView must be non-null here, so call this only after the view exists.
     */
    protected void requestStoragePermission() {
        View overlayPermissionRequired = getView().findViewById(R.id.overlayRequestPermissions);
        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ((PermissionActivity)this.getActivity()).requestPermissions(
                    new String[] { Manifest.permission.READ_EXTERNAL_STORAGE } ,
                    123,
                    this);
        } else {
            overlayPermissionRequired.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A non-null bundle means the fragment is being recreated from saved state, so the
        // preferences are not read again.
        if (savedInstanceState == null) {
            // Restore reads the same store that onPause writes.
            SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
            browser.restoreState(preferences);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Writing on every pause keeps the stored state equal to the screen the user last left.
        SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
        browser.saveState(preferences);
    }

    @Override
    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 123, the one sent by requestStoragePermission, is handled; other codes fall
        // through untouched.
        switch (requestCode) {
            case 123: {
                View overlayPermissionRequired = getView().findViewById(R.id.overlayRequestPermissions);
                // An empty result array, as when the request is interrupted, counts as a denial
                // and shows the overlay.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    overlayPermissionRequired.setVisibility(View.GONE);
                } else {
                    overlayPermissionRequired.setVisibility(View.VISIBLE);
                }
                return;
            }
        }
    }
}
