/*
 * Shows a message with a confirm button and a cancel button and reports the pressed one to a
 * ConfirmListener. newInstance stores all texts and the listener's fragment tag in the caller's
 * bundle. On attach the listener is resolved once via findTarget. Both callbacks receive the same
 * arguments bundle, so callers can carry their own keys through the dialog.
 */
package app.seq.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

public class ConfirmDialog extends BaseDialogFragment {

    private ConfirmListener listener;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // Guarded so that a second onAttach overload for the same attach does not repeat the
        // lookup.
        if (listener == null) {
            this.listener = findTarget(getActivity(), getArguments());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        String title = getArguments().getString("title");
        if (title != null) {
            builder.setTitle(title);
        }

        builder.setMessage(getArguments().getString("messageText"));
        builder.setPositiveButton(getArguments().getString("btnOkText"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int whichButton) {
                listener.onConfirm(getArguments());
            }
        });

        // Cancel sits on the neutral button, not the negative one. Dismissing the dialog without
        // pressing a button calls neither listener method.
        builder.setNeutralButton(getArguments().getString("btnCancelText"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int whichButton) {
                listener.onCancel(getArguments());
            }
        });

        return builder.create();
    }

    public static ConfirmDialog newInstance(String title,
                                            String fragmentName,
                                            String messageText,
                                            String btnOkText,
                                            String btnCancelText,
                                            Bundle args) {

        if (title != null) {
            args.putString("title", title);
        }

        if (fragmentName != null) {
            args.putString("fragmentName", fragmentName);
        }

        // Unlike the title, these three keys are stored even when their values are null, replacing
        // any value the caller left under the same key.
        args.putString("messageText", messageText);
        args.putString("btnOkText", btnOkText);
        args.putString("btnCancelText", btnCancelText);

        ConfirmDialog d = new ConfirmDialog();
        d.setArguments(args);

        return d;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (listener == null) {
            this.listener = findTarget(activity, getArguments());
        }
    }

    public interface ConfirmListener {
        void onConfirm(Bundle args);

        void onCancel(Bundle args);
    }
}
