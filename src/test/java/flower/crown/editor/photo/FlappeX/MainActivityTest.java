/*
 * Robolectric tests that drive MainActivity through its buttons the way a user and Android would.
 * Each test builds the activity with setup(), clicks a view, and then plays the other side itself:
 * the camera app, the gallery, the crop screen or the permission screen. It writes files where
 * those apps would and hands their answers back through ShadowActivity.receiveResult under the
 * intent that was started. Assertions follow the queue of started intents, their request codes,
 * and the toasts and dialogs shown along the way.
 */
package flower.crown.editor.photo.FlappeX;

import static flower.crown.editor.photo.FlappeX.TestSupport.answerPermission;
import static flower.crown.editor.photo.FlappeX.TestSupport.await;
import static flower.crown.editor.photo.FlappeX.TestSupport.photo;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import utils.Data;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The application Robolectric made for the running test; its package manager finds the
     * launcher and its content resolver opens the camera's output uri.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * What Android does on a tap of the app's icon: the manifest's MAIN/LAUNCHER activity is
     * created and shown. Its window is drawn to target/start-screen.png (the README's start).
     */
    @Test
    public void launcherShowsTheStartScreen() throws Exception {
        // Resolving the launcher through the manifest, rather than naming MainActivity, makes the
        // test follow whatever the manifest declares; get(0) throws if no activity answers.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        String launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo.name;
        // setup() runs create, start, resume and visible, so the decor view is laid out and has a
        // real size before it is drawn.
        Activity activity = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), launch).setup().get();

        View window = activity.getWindow().getDecorView();
        // A zero width or height here would make createBitmap throw, so this also fails if the
        // window was never laid out.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        // The path is relative to the working directory, and FileOutputStream makes no folders, so
        // target must already exist.
        File png = new File("target/start-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value has no effect.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The start screen is drawn to " + png);

        // The checks come after the drawing, so the picture is saved even when one of them fails.
        assertTrue(activity instanceof MainActivity);
        // isShown needs the view and all its parents to be visible and attached.
        assertTrue(activity.findViewById(R.id.btn_camera).isShown());
        assertTrue(activity.findViewById(R.id.btn_gallary).isShown());
        assertTrue(activity.findViewById(R.id.txt_about).isShown());
    }

    /**
     * The one test that uses the camera: FileProvider keeps the first cache folder it sees for the
     * process, and Robolectric gives each test a new one.
     */
    @Test
    public void cameraPhotoIsCroppedSquareAndOpensTheEditor() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        // A camera that answers OK without a photo: the picker's error is toasted.
        activity.findViewById(R.id.btn_camera).performClick();
        // With null data the answer counts as a camera one, and the camera file is still empty, so
        // the picker's error path runs and its message is toasted.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals("There is an error to pic a file, Please try again", ShadowToast.getTextOfLatestToast());
        // No crop screen was started after the error.
        assertEquals(null, shadow.getNextStartedActivityForResult());

        activity.findViewById(R.id.btn_camera).performClick();
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(7459, camera.requestCode);
        // The camera app writes its photo where it was asked to and answers OK.
        try (OutputStream out = app.getContentResolver().openOutputStream(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            // A 300 by 200 photo is written through the FileProvider uri that the camera intent
            // carries; being wider than tall, it shows whether the crop comes out square.
            photo(out, 300, 200);
        }
        // The same intent is answered again with null data, and this time the camera file holds
        // the photo, so the crop screen is started.
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);

        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(Crop.REQUEST_CROP, crop.requestCode);

        // The crop screen, as Android starts it; its done button writes the crop and answers.
        ActivityController<CropImageActivity> cropScreen = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup();
        // This is taken right after setup, so it is the crop screen's own dialog; waiting for it
        // to hide lets the image load before done is pressed.
        Dialog preparing = ShadowDialog.getLatestDialog();
        await(() -> !preparing.isShowing());
        cropScreen.get().findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
        // The crop is saved while the looper runs, and the screen finishes after that; await keeps
        // the looper going until it has.
        await(() -> cropScreen.get().isFinishing());
        ShadowActivity cropShadow = shadowOf(cropScreen.get());
        assertEquals(Activity.RESULT_OK, cropShadow.getResultCode());
        // The crop is always written to temp_photo under Data.folder_name, which is joined
        // straight onto the files dir path; decodeFile gives null if it is missing, and the next
        // check would then throw.
        File cropped = new File(activity.getFilesDir() + Data.folder_name, "temp_photo");
        Bitmap square = BitmapFactory.decodeFile(cropped.getPath());
        assertEquals(square.getWidth(), square.getHeight());

        // MainActivity gets the crop screen's real result code and intent under the crop request
        // code.
        shadow.receiveResult(crop.intent, cropShadow.getResultCode(), cropShadow.getResultIntent());
        // The editor is started with plain startActivity, so it sits in the started-activity
        // queue, not in the for-result one.
        Intent editor = shadow.getNextStartedActivity();
        assertEquals(Dashbord.class.getName(), editor.getComponent().getClassName());
        assertEquals(Uri.fromFile(cropped).toString(), editor.getStringExtra("PHOTOURI"));
    }

    @Test
    public void galleryOpensOnceStorageIsGrantedAndItsPickIsCropped() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.btn_gallary).performClick();
        // The first click only asks for storage access; no picker starts until the permission
        // answer arrives.
        assertEquals(100, shadow.getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, shadow.getLastRequestedPermission().requestedPermissions);
        // The grant travels the same result path Android uses, so the activity's permission
        // callback runs.
        answerPermission(activity, PackageManager.PERMISSION_GRANTED);

        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        assertEquals(7458, gallery.requestCode);
        // photo makes the external files folder if it is missing; the pick is handed over as a
        // file uri in the answer's data.
        File picked = photo(new File(app.getExternalFilesDir(null), "picked.png"), 300, 200);
        shadow.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(Crop.REQUEST_CROP, crop.requestCode);
        // Matching bytes show that the crop screen is given an exact copy of the picked file, not
        // a re-encoded one.
        assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(new File(crop.intent.getData().getPath()).toPath()));
    }

    @Test
    public void galleryDenialExplainsAndAsksAgain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.btn_gallary).performClick();
        // The denial goes through the real result path, which leads the activity to show its
        // explanation.
        answerPermission(activity, PackageManager.PERMISSION_DENIED);

        AlertDialog explanation = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("WRITE STORAGE permission must needed for editing images",
                ((TextView) explanation.findViewById(android.R.id.message)).getText().toString());
        // peekNextStartedActivity leaves the queue untouched; its action being no pick shows that
        // a denial opens no gallery.
        assertNotEquals(Intent.ACTION_PICK, shadowOf(activity).peekNextStartedActivity().getAction());
        // Kept to compare identity once the positive button has been pressed.
        ShadowActivity.PermissionsRequest denied = shadowOf(activity).getLastRequestedPermission();
        explanation.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog runs its button listener from a message on the main looper, so idle() is
        // needed before the new request is made.
        shadowOf(Looper.getMainLooper()).idle();
        // A different request object with the same code means the permission was asked for a
        // second time.
        assertNotSame(denied, shadowOf(activity).getLastRequestedPermission());
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void aboutOpensTheAboutScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.txt_about).performClick();
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutMe.class.getName(), about.getComponent().getClassName());
        // Building the screen from the intent MainActivity started shows that this intent creates
        // and lays out AboutMe.
        assertTrue(Robolectric.buildActivity(AboutMe.class, about).setup().get().getWindow().getDecorView().isShown());
    }
}
