/*
 * Start screen that lets the user take a photo or pick one from the gallery, crops it to a square
 * and opens Dashbord with the result. Camera and gallery both go through EasyImage with the two
 * private request codes, and the gallery is opened only from onRequestPermissionsResult when
 * request code 100 comes back granted. onActivityResult sends each picked file to Crop, which
 * writes to the fixed outputuri built in onCreate, and on the crop result passes that uri as a
 * string extra named PHOTOURI. outputuri is shared state and has to be set before any result
 * arrives.
 */
package flower.crown.editor.photo.FlappeX;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soundcloud.android.crop.Crop;

import java.io.File;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

import utils.Data;

public class MainActivity extends AppCompatActivity {

    /**
     * Request codes for EasyImage that onActivityResult compares against, so they must differ from
     * each other and from Crop.REQUEST_CROP.
     */
    private int FLAG_TAKE_IMAGE = 7459;
    private int FLAG_SELECT_IMAGE = 7458;
    private ImageView imageView6;
    private CoordinatorLayout parent;
    private TextView txt_about;
    private Uri outputuri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_main_two);

        // setNavigationBarColor and setStatusBarColor exist only from API 21, hence the version
        // guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.Black));
            getWindow().setStatusBarColor(getResources().getColor(R.color.Black));
        }

        // Built before either button can be tapped, so the crop step always has a destination;
        // every crop writes over the same file.
        outputuri = getUri();

        txt_about=findViewById(R.id.txt_about);
        imageView6 = findViewById(R.id.imageView6);
        final Button btn_camera = findViewById(R.id.btn_camera);
        final Button btn_gallary = findViewById(R.id.btn_gallary);

        btn_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EasyImage.openCamera(MainActivity.this, FLAG_TAKE_IMAGE);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });

        btn_gallary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Data.permissionWrite(MainActivity.this);
            }
        });
        txt_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, AboutMe.class));
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are skipped, so backing out of the camera, gallery or crop
        // leaves the user on this screen.
        if (resultCode == RESULT_OK) {

            if (requestCode == FLAG_TAKE_IMAGE || requestCode == FLAG_SELECT_IMAGE) {

                EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {

                    @Override
                    public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
                        Toast.makeText(MainActivity.this, "There is an error to pic a file, Please try again", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onImagePicked(File imageFile, EasyImage.ImageSource source, int type) {
                        Uri imageuri = Uri.fromFile(imageFile);
                        // asSquare fixes the crop at 1:1, and the crop screen's result comes back
                        // here under Crop.REQUEST_CROP.
                        Crop.of(imageuri, outputuri).asSquare().start(MainActivity.this);
                    }
                });

            } else if (requestCode == Crop.REQUEST_CROP) {
                // result of the crop screen
                startActivity(new Intent(this, Dashbord.class).putExtra("PHOTOURI", outputuri.toString()));
            }

        }
    }

    /**
     * Builds a file uri for temp_photo inside the app's private files folder under
     * Data.folder_name, creating that folder first if it does not exist.
     */
    public Uri getUri() {
        File dir_photox = new File(getFilesDir().getAbsolutePath() + File.separator + Data.folder_name);
        if (!dir_photox.exists()) {
            dir_photox.mkdirs();
        }

        File file_photox_out_crop = new File(dir_photox, "temp_photo");
        return Uri.fromFile(file_photox_out_crop);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A cancelled request gives empty arrays and is left alone.
        if (grantResults.length == 0) return;
        switch (requestCode) {
            case 100: {

                // Only grantResults[0] is read, so each request code covers a single permission.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    EasyImage.openGallery(MainActivity.this, FLAG_SELECT_IMAGE);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                } else {
                    Data.sDRuntime(MainActivity.this,"WRITE STORAGE permission must needed for editing images",100);

                }
                break;

            }
            case 101:
                // A grant under code 101 needs no further action; only a denial is handled.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Data.sDRuntime(MainActivity.this,"INTERNET permission must needed for improving your user experience",101);

                }
                break;
            default:
                break;
        }
    }
}
