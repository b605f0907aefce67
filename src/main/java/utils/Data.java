/*
 * Everything is static, so these values and the single progress dialog are shared by every screen
 * for the life of the process. The permission helpers work as a pair: permissionWrite asks first,
 * and sDRuntime asks again after an explanation. Both route the answer by request code to the
 * activity's onRequestPermissionsResult. sD and hD bracket a long task by showing and then
 * dismissing one progress dialog.
 */
package utils;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;

/**
 * Settings and helpers shared by the screens: the app's folder, the ad counter, the update feed,
 * the effect styles, the runtime permission requests and the dialogs.
 */
public class Data {

    // Appended to a storage path with no separator, so it carries both slashes.
    public static String folder_name = "/FlowerCrown/";

    /**
     * In this class only incAdsCounter raises it; nothing here compares it with
     * ads_threeshold_counter or resets it.
     */
    public static int ads_counter = 0;
    public static int ads_threeshold_counter = 3;

    // Where checkForUpdate reads the update feed; stubs/feed holds one to serve on this machine.
    public static String update_alert = "http://127.0.0.1:8000/update.json";

    /**
     * The one dialog shown by sD; hD dismisses it and clears the slot, so a second hD, or one
     * before any sD, does nothing.
     */
    private static ProgressDialog progressDialog;

    /**
     * Lists the effect styles; variants of one kind sit side by side, such as the two
     * EFFECT_COLOR_DEPTH_ and the three EFFECT_SHEDING_ constants.
     */
    public enum style {
        EFFECT_HIGHLIGHT,
        EFFECT_BLACK,
        EFFECT_BOOST_1,
        EFFECT_BOOST_3,
        EFFECT_BRIGHTNESS,
        EFFECT_COLOR_RED,
        EFFECT_COLOR_GREEN,
        EFFECT_COLOR_BLUE,
        EFFECT_COLOR_DEPTH_64,
        EFFECT_COLOR_DEPTH_32,
        EFFECT_CONTRAST,
        EFFECT_EMBOSS,
        EFFECT_ENGRAVE,
        EFFECT_FLEA,
        EFFECT_GAUSSIAN_BLUE,
        EFFECT_GAMMA,
        EFFECT_GRAYSCALE,
        EFFECT_HUE,
        EFFECT_INVERT,
        EFFECT_MEAN_REMOVE,
        EFFECT_SATURATION,
        EFFECT_SEPIA,
        EFFECT_SEPIA_GREEN,
        EFFECT_SEPIA_BLUE,
        EFFECT_SMOOTH,
        EFFECT_SHEDING_CYAN,
        EFFECT_SHEDING_YELLOW,
        EFFECT_SHEDING_GREEN,
        EFFECT_TINT,
    }

    public static void incAdsCounter() {
        ads_counter++;
    }

    /**
     * Always asks, even when already granted, so the answer always arrives in the activity's
     * onRequestPermissionsResult under code 100.
     */
    public static void permissionWrite(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
    }

    /**
     * Explains why a denied permission is needed, then asks for it again under the same code:
     * 100 for storage, 101 for internet.
     */
    public static void sDRuntime(final Activity activity, String message, final int requestCode) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Any code other than 101 asks for storage, so only 100 and 101 make sense
                        // as requestCode.
                        String permission = requestCode == 101
                                ? Manifest.permission.INTERNET
                                : Manifest.permission.WRITE_EXTERNAL_STORAGE;
                        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
                    }
                })
                .show();
    }

    public static void sD(Activity activity, String message) {
        // ProgressDialog.show builds the dialog and shows it at once; the reference is kept so
        // that hD can dismiss it from any screen.
        progressDialog = ProgressDialog.show(activity, null, message);
    }

    public static void hD() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public static void displaySnackbar(View view, String message) {
        // LENGTH_LONG; view is only used to find a parent to attach the bar to.
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }
}
