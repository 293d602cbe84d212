/*
 * Resolves the object a dialog reports back to, using the "fragmentName" argument. Each dialog
 * subclass calls findTarget when it is attached and keeps the result as its listener, so that
 * object must implement the subclass's listener interface.
 */
package app.seq.dialogs;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;

public class BaseDialogFragment extends DialogFragment {

    @SuppressWarnings("unchecked")
    protected static <T> T findTarget(Activity activity, Bundle arguments) {
        String fragmentName;
        Object target = activity;

        fragmentName = arguments.getString("fragmentName");

        // A missing name or "parentActivity" leaves the activity as the target. Any other name is
        // looked up as a fragment tag, first in the activity and then among the children of the
        // fragment tagged "fragmentMain".
        if (fragmentName == null || fragmentName.equals("parentActivity")) {
            // do nothing
        } else if (fragmentName != null) {
            Fragment fragment = activity.getFragmentManager().findFragmentByTag(fragmentName);
            if (fragment == null) {
                // try to search in the children of the main fragment
                fragment = activity.getFragmentManager().findFragmentByTag("fragmentMain");
                fragment = fragment.getChildFragmentManager().findFragmentByTag(fragmentName);
            }
            target = fragment;
        } else {
            activity = null;
            target = null;
        }

        return (T) target;
    }
}
