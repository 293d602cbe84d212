package app.seq.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

/**
 * Asks the user to rate the app; the positive button opens its store page.
 */
public class RateAppDialog extends BaseDialogFragment {

    /**
     * Shown at most once per 72 hours, timed like the main screen's new-app prompt: with no stored
     * time the first check passes, and the time is stored when the dialog is shown.
     */
    public static void showIfDue(Activity activity, FragmentManager fragmentManager) {
        SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();

        if (now - prefs.getLong("rateAppLastTime1", 0) > 72 * 3600 * 1000) {
            prefs.edit().putLong("rateAppLastTime1", now).commit();
            new RateAppDialog().show(fragmentManager, "dialogRateApp");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Rate the app")
                .setMessage("If you enjoy the app, please take a moment to rate it.")
                .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        startActivity(goToMarket);
                    }
                })
                .setNegativeButton("Later", null);
        return builder.create();
    }
}
