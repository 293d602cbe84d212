/*
 * Shows a text prompt and, when Ok is pressed, hands the entered text and the dialog's arguments
 * to a TextInputListener. newInstance stores the title, the listener tag and the starting text in
 * the caller's bundle. The listener is resolved once on attach via findTarget. onCreateDialog
 * inflates the input view, fills in the starting text and wires the buttons.
 */
package app.seq.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.sellavo.seqvence.R;

public class TextInputDialog extends BaseDialogFragment {

    private TextInputListener listener;
    /**
     * Set in onCreateDialog and read by the Ok handler, which runs later on a button tap.
     */
    private EditText textField;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        if (listener == null) {
            this.listener = findTarget(getActivity(), getArguments());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflated without a parent; AlertDialog.Builder.setView then places it in the dialog.
        View view = inflater.inflate(R.layout.dialog_enter_text, null);

        textField = view.findViewById(R.id.editKitName);

        // Without "initialText" the field keeps whatever the layout defines.
        final String initialText = getArguments().getString("initialText");
        if (initialText != null) {
            textField.setText(initialText);
        }

        String title = getArguments().getString("title");

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (title != null) {
            builder.setTitle(title);
        }

        builder.setView(view)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // If no listener was resolved, Ok only closes the dialog.
                                if (listener != null) {
                                    listener.onTextEntered(textField.getText().toString(), getArguments());
                                }
                            }
                        }
                )
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    // Cancel does nothing beyond the dialog's own dismissal, so the listener is
                    // not told.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        return builder.create();
    }

    /**
     * Each key is written only when its value is non-null, so a reused bundle keeps any earlier
     * value for a null argument. args itself must be non-null.
     */
    public static TextInputDialog newInstance(String title,
                                              String fragmentName,
                                              String initialText,
                                              Bundle args) {

        if (title != null) {
            args.putString("title", title);
        }

        if (fragmentName != null) {
            args.putString("fragmentName", fragmentName);
        }

        if (initialText != null) {
            args.putString("initialText", initialText);
        }

        TextInputDialog d = new TextInputDialog();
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

    public interface TextInputListener {
        void onTextEntered(String text, Bundle args);
    }
}
