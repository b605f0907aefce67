/*
 * Stand-in for the EasyImage photo picker library (pl.aprilapps.easyphotopicker), which no registry
 * here serves: a small working replacement with only the members that MainActivity calls.
 */
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EasyImage {

    public enum ImageSource {
        GALLERY, CAMERA
    }

    /**
     * Starts the camera app for result under the caller's code; it writes the photo to cameraFile,
     * which the manifest's FileProvider lends it.
     */
    public static void openCamera(Activity activity, int type) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", cameraFile(activity)));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, type);
    }

    /** Starts an image pick for result under the caller's code. */
    public static void openGallery(Activity activity, int type) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        activity.startActivityForResult(intent, type);
    }

    /**
     * Hands the picked image to the callback as a file: a gallery pick (an answer with data) is
     * copied into the cache first, a camera answer is the file the camera wrote.
     */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, DefaultCallback callbacks) {
        // resultCode and requestCode are never read here, unlike the library, which treats an
        // answer that is not OK as cancelled rather than as a pick.
        boolean fromGallery = data != null && data.getData() != null;
        ImageSource source = fromGallery ? ImageSource.GALLERY : ImageSource.CAMERA;
        File file = fromGallery ? new File(activity.getCacheDir(), "picked_image") : cameraFile(activity);
        try {
            if (fromGallery) {
                try (InputStream in = activity.getContentResolver().openInputStream(data.getData());
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            } else if (file.length() == 0) {
                throw new IOException("The camera wrote no photo to " + file);
            }
            callbacks.onImagePicked(file, source, requestCode);
        } catch (Exception e) {
            callbacks.onImagePickerError(e, source, requestCode);
        }
    }

    private static File cameraFile(Activity activity) {
        return new File(activity.getCacheDir(), "camera_photo.jpg");
    }
}
