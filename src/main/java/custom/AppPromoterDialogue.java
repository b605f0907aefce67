/*
 * Shows a confirmation dialog that names the promoted app and, on GET IT, opens that app's store
 * listing. Both the name and the package come from string resources, so changing the promoted app
 * needs no code change. CANCEL has no listener and only dismisses the dialog.
 */
package custom;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import flower.crown.editor.photo.FlappeX.R;

/**
 * The More apps dialog: promotes the app named in the strings and opens its store page.
 */
public class AppPromoterDialogue {

    public void show(final Activity activity) {
        // Read once when the dialog is built, then captured by the click listener below.
        final String appPackageName = activity.getString(R.string.promoted_app_package);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.promoted_app_name)
                .setMessage("Get " + activity.getString(R.string.promoted_app_name) + " from the store?")
                .setPositiveButton("GET IT", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The store app's market: URI first, the web page when no app handles it.
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            // Reached only when no installed app handles the market scheme; the
                            // same package id goes into the web listing's query.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                    }
                })
                .setNegativeButton("CANCEL", null)
                .show();
    }
}
