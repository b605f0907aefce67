/*
 * Stand-in for the EasyImage photo picker library (pl.aprilapps.easyphotopicker): what
 * EasyImage.handleActivityResult hands its result to.
 */
package pl.aprilapps.easyphotopicker;

import java.io.File;

public abstract class DefaultCallback {

    public abstract void onImagePickerError(Exception e, EasyImage.ImageSource source, int type);

    public abstract void onImagePicked(File imageFile, EasyImage.ImageSource source, int type);
}
