/*
 * Helpers that play Android and the user for the tests, all static and sharing no state beyond two
 * colour constants. photo draws a two-coloured PNG, either into a file or into any stream, such as
 * a camera's content uri. await pumps the main looper until a condition holds, and
 * answerPermission sends a permission result through the activity's normal result path.
 */
package flower.crown.editor.photo.FlappeX;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowActivity;

/** What the tests play of Android and of the user: photos, waiting, permission answers. */
final class TestSupport {

    /**
     * Two distinct colours, so a picture's left and right halves can be told apart.
     */
    static final int LEFT = Color.rgb(204, 51, 51), RIGHT = Color.rgb(51, 51, 204);

    /** Runs the main looper, with time passing, until done holds (AsyncTask, Picasso and Volley answer so). */
    static void await(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each round, so one that already holds costs no idling;
        // at most 1000 rounds give 50 seconds of looper time.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // idleFor only moves the main looper's clock, and the real sleep gives background
            // threads time to post their answers.
            Thread.sleep(10);
        }
        // The condition is checked once more, so one that comes true in the last round still
        // passes.
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Writes a PNG photo, its left half LEFT and its right half RIGHT. */
    static File photo(File file, int width, int height) throws IOException {
        // Making the parent folders lets a picture go under a folder no one has made yet, such as
        // the external files dir.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            photo(out, width, height);
        }
        return file;
    }

    static void photo(OutputStream out, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(LEFT);
        Paint paint = new Paint();
        paint.setColor(RIGHT);
        // For 300 by 200, columns 0 to 149 stay LEFT and 150 to 299 become RIGHT.
        new Canvas(bitmap).drawRect(width / 2f, 0, width, height, paint);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }

    /** Answers the activity's last permission request as Android's permission screen does; no result is a cancelled request. */
    static void answerPermission(Activity activity, int... result) {
        ShadowActivity shadow = shadowOf(activity);
        // This is the intent Activity.requestPermissions starts; receiveResult matches it to that
        // pending request and so gets back its request code.
        Intent request = activity.getPackageManager().buildRequestPermissionsIntent(shadow.getLastRequestedPermission().requestedPermissions);
        // The same permission names go back with one result for each; an empty result array reads
        // as a cancelled request.
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, shadow.getLastRequestedPermission().requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, result);
        shadow.receiveResult(request, Activity.RESULT_OK, answer);
    }
}
