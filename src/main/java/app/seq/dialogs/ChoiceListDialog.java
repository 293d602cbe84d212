/*
 * Shows a list of entries supplied by the caller and reports the tapped one to a ChoiceListener,
 * together with the dialog's arguments. newInstance writes the title, the listener tag and the
 * entries into the caller's bundle, so any extra keys the caller put there come back unchanged in
 * onChoiceSelected.
 */
package app.seq.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

public class ChoiceListDialog extends BaseDialogFragment {

    private ChoiceListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (listener == null) {
            this.listener = findTarget(activity, getArguments());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // entries is final so the click handler can index it. The text passed as the listener's
        // title argument is the chosen entry: for example, which 2 of {"A","B","C"} gives "C".
        final CharSequence [] entries = getArguments().getCharSequenceArray("listEntries");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        String title = getArguments().getString("title");
        if (title != null) {
            builder.setTitle(title);
        }

        builder.setItems(entries, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                listener.onChoiceSelected(which, entries[which].toString(), getArguments());
            }
        });

        return builder.create();
    }

    /**
     * args must be non-null because the keys are written straight into it. With a null title,
     * onCreateDialog sets no title.
     */
    public static ChoiceListDialog newInstance(String title, String fragmentName, CharSequence [] entries, Bundle args) {

        if (title != null) {
            args.putString("title", title);
        }

        if (fragmentName != null) {
            args.putString("fragmentName", fragmentName);
        }

        args.putCharSequenceArray("listEntries", entries);

        ChoiceListDialog d = new ChoiceListDialog();
        d.setArguments(args);

        return d;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        if (listener == null) {
            this.listener = findTarget(getActivity(), getArguments());
        }
    }

    public interface ChoiceListener {
        void onChoiceSelected(int which, String title, Bundle args);
    }
}
