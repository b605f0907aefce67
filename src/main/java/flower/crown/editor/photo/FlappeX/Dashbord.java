/*
 * Hosts the photo editing screen. It decodes the image passed in the launching intent, shows it,
 * and applies one filter at a time to that source bitmap, so filters never stack. Stickers picked
 * from a horizontal grid can be added over the image. A chain of background tasks started from
 * onCreate fills the filter preview buttons one batch after another, all from a single 200x200
 * thumbnail. Save and share both capture the main layout as a bitmap, write it as a PNG, then
 * either scan it into the media store or pass it to a share or set-as intent. Interstitial ads, an
 * update check and an exit dialog run alongside these paths.
 */
package flower.crown.editor.photo.FlappeX;

import adaptor.SampleAdapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.xiaopo.flying.sticker.StickerView;

import custom.AppPromoterDialogue;
import custom.Square_imageview;

import imageprocessors.ImageFilters;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import model.Thumb;
import model.Update;

import utils.Data;

/**
 * Single activity that owns all editor state. Every AsyncTask below is an inner class that reads
 * or writes its fields.
 */
public class Dashbord extends Activity {

    /**
     * Each constant chooses two things in ShareImg: the file path written in doInBackground, and
     * the intent fired in onPostExecute. SAVE keeps a uniquely named file. Every other constant
     * overwrites one shared temporary file.
     */
    public enum sharer{

        FACEBOOK,
        INSTAGRAM,
        PROFILEPIC,
        SHAREALL,
        SAVE,
    }


    private RelativeLayout main;
    private LinearLayout root;
    private StickerView stickerView;
    /**
     * Toolbar buttons plus one preview button per filter. The preview buttons get their thumbnails
     * from the generator chain and are rotated together with the main image.
     */
    private ImageView img_left,
            img_instagram,
            img_facebook, img_share_all, img_profile_pic,
            img_effect,
            img_overlay,
            img_save,
            img_rotate,
            img_effect_highlight,
            img_effect_black,
            img_effect_boost_1,
            img_effect_boost_3,
            img_effect_brightness,
            img_effect_color_red,
            img_effect_color_green,
            img_effect_color_blue,
            img_effect_color_depth_64,
            img_effect_color_depth_32,
            img_effect_contrast,
            img_effect_emboss,
            img_effect_engrave,
            img_effect_gaussian_blue,
            img_effect_gamma,
            img_effect_grayscale,
            img_effect_hue,
            img_effect_invert,
            img_effect_mean_remove,
            img_effect_saturation,
            img_effect_sepia,
            img_effect_sepia_green,
            img_effect_sepia_blue,
            img_img_effect_smooth,
            img_effect_sheding_cyan,
            img_effect_sheding_yellow,
            img_effect_sheding_green,
            img_effect_tint;

    /**
     * Alpha slider for img_effect_overlay. It starts hidden and is hidden again each time either
     * tab button is tapped.
     */
    private SeekBar seekbar_alpha;
    /**
     * Shows the decoded source at first, then whatever AsyncImageChanger last produced.
     */
    private Square_imageview imgMain;
    /**
     * Layer whose alpha follows the seekbar: progress divided by 100.
     */
    private Square_imageview img_effect_overlay;
    private HorizontalScrollView horizontalScrollView;
    /**
     * One ad instance loaded in onCreate. showInterstitial reloads it through the same adRequest
     * when it is not ready.
     */
    private InterstitialAd mInterstitialAd;
    private AdRequest adRequest;
    private Button btn_ads;
    private RelativeLayout custom_loading_view;
    private static final int SELECT_PHOTO = 100;

    private RecyclerView recyclerView;
    private SampleAdapter sampleAdapter;
    private ArrayList<Thumb> arrayList;
    private GridLayoutManager gridLayoutManager;
    /**
     * Downsampled source image from decodeUri. Every filter reads this bitmap and never its own
     * earlier output, so choosing a second filter replaces the first one.
     */
    private Bitmap received_bitmap;
    /**
     * Written on a worker thread by AsyncImageChanger.doInBackground and read back in its
     * onPostExecute. When no switch case matches, it keeps the previous filter's result.
     */
    private Bitmap processed_bitmap;
    /**
     * Square thumbnail shared by all four preview generator tasks. Each task in the chain passes
     * this field on, not its own output.
     */
    private Bitmap pre_thumb_bitmap;
    private Uri received_url;
    /**
     * Cumulative rotation in degrees. It is never reduced, so four taps reach 360, which looks the
     * same as the starting angle.
     */
    private int rotate = 0;

    /**
     * Read only by the save button, which logs whether the device is on API 23 or later and then
     * saves either way.
     */
    int currentapiVersion;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashbord);


        // The window bar colour setters exist only from Lollipop on, so older devices keep their
        // default bar colours.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.Black));
            getWindow().setStatusBarColor(getResources().getColor(R.color.Black));
        }


        // Runs before any image is read or written. The outcome comes back through
        // onRequestPermissionsResult with request code 100.
        Data.permissionWrite(this);


        currentapiVersion = Build.VERSION.SDK_INT;

        // The first ad load starts here, so an ad may already be loaded when the first share, save
        // or counted filter tap calls showInterstitial.
        mInterstitialAd = new InterstitialAd(Dashbord.this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));

        // Create ad request.
        adRequest = new AdRequest.Builder().build();
        // Begin loading your interstitial.
        mInterstitialAd.loadAd(adRequest);


        imgMain = findViewById(R.id.effect_main);
        img_effect_overlay = findViewById(R.id.effect_overlay);
        btn_ads = findViewById(R.id.btn_ads);

        img_left = findViewById(R.id.img_left);
        img_overlay = findViewById(R.id.img_overlay);
        img_effect = findViewById(R.id.img_effect);
        img_instagram = findViewById(R.id.img_instagram);
        img_rotate = findViewById(R.id.img_rotate);
        img_facebook = findViewById(R.id.img_facebook);
        img_share_all = findViewById(R.id.img_share_all);
        img_profile_pic = findViewById(R.id.img_profile_pic);
        img_save = findViewById(R.id.img_save);
        stickerView = findViewById(R.id.sticker_view);


        recyclerView = findViewById(R.id.recycleview);
        arrayList = new ArrayList<>();
        // Two rows that scroll sideways, matching the horizontal strip used by the filter
        // previews.
        gridLayoutManager = new GridLayoutManager(Dashbord.this, 2, GridLayoutManager.HORIZONTAL, false);

        horizontalScrollView = findViewById(R.id.horizontalScrollView);

        // Fills arrayList before SampleAdapter is built on it, so the adapter's first layout
        // already has every sticker entry.
        fillOverlay();


        recyclerView.setLayoutManager(gridLayoutManager);
        // Holds a reference to arrayList, and onItemClick indexes the same list, so adapter
        // positions and list order must stay in step.
        sampleAdapter = new SampleAdapter(getApplicationContext(), arrayList);

        main = findViewById(R.id.main);
        root = findViewById(R.id.root);
        seekbar_alpha = findViewById(R.id.seekbar_alpha);
        img_effect_highlight = findViewById(R.id.effect_highlight);
        img_effect_black = findViewById(R.id.effect_black);
        img_effect_boost_1 = findViewById(R.id.effect_boost_1);
        img_effect_boost_3 = findViewById(R.id.effect_boost_3);
        img_effect_brightness = findViewById(R.id.effect_brightness);
        img_effect_color_blue = findViewById(R.id.effect_color_blue);
        img_effect_color_green = findViewById(R.id.effect_color_green);
        img_effect_color_red = findViewById(R.id.effect_color_red);
        img_effect_color_depth_32 = findViewById(R.id.effect_color_depth_32);
        img_effect_color_depth_64 = findViewById(R.id.effect_color_depth_64);
        img_effect_contrast = findViewById(R.id.effect_contrast);
        img_effect_emboss = findViewById(R.id.effect_emboss);
        img_effect_engrave = findViewById(R.id.effect_engrave);
        img_effect_gamma = findViewById(R.id.effect_gamma);
        img_effect_gaussian_blue = findViewById(R.id.effect_gaussian_blue);
        img_effect_grayscale = findViewById(R.id.effect_grayscale);
        img_effect_hue = findViewById(R.id.effect_hue);
        img_effect_invert = findViewById(R.id.effect_invert);
        img_effect_mean_remove = findViewById(R.id.effect_mean_remove);
        img_effect_saturation = findViewById(R.id.effect_saturation);
        img_effect_sepia = findViewById(R.id.effect_sepia);
        img_effect_sepia_blue = findViewById(R.id.effect_sepia_blue);
        img_effect_sepia_green = findViewById(R.id.effect_sepia_green);
        img_effect_sheding_cyan = findViewById(R.id.effect_sheding_cyan);
        img_effect_sheding_green = findViewById(R.id.effect_sheding_green);
        img_effect_sheding_yellow = findViewById(R.id.effect_sheding_yellow);
        img_img_effect_smooth = findViewById(R.id.effect_smooth);
        img_effect_tint = findViewById(R.id.effect_tint);
        img_effect_brightness = findViewById(R.id.effect_brightness);
        custom_loading_view = findViewById(R.id.custom_loading_view);

        // The launching intent must carry a PHOTOURI string extra. Without any extras, getExtras()
        // returns null and onCreate throws before the screen is set up.
        received_url = Uri.parse(getIntent().getExtras().getString("PHOTOURI"));
        // Reads the image through the content resolver at a reduced sample size. The thumbnail
        // task below reads the same URI differently, through its file path.
        received_bitmap = decodeUri(received_url);
        // If decodeUri failed it returned null, and the main view is simply left empty.
        imgMain.setImageBitmap(received_bitmap);

        // Initial state is the sticker tab: the sticker grid is visible, and the filter strip and
        // seekbar are hidden.
        img_effect.setImageResource(R.drawable.paint_default);
        img_overlay.setImageResource(R.drawable.overlay_active);
        recyclerView.setAdapter(sampleAdapter);
        recyclerView.setVisibility(View.VISIBLE);
        horizontalScrollView.setVisibility(View.GONE);
        seekbar_alpha.setVisibility(View.GONE);
        seekbar_alpha.getProgressDrawable().setColorFilter(getResources().
                getColor(R.color.lochinvar), PorterDuff.Mode.SRC_IN);


        // Starts the preview chain: main thumbnail, then One, Zero, Two and Three. Each step is
        // launched from the previous one's onPostExecute, so the batches run in sequence and fill
        // in batch by batch.
        new AsyncTaskThumbMainGenerator().execute(received_url);

        // Runs in the background through Volley. It affects the screen only when the server
        // reports a newer version code.
        checkForUpdate();


        img_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dashbord.this.finish();
            }
        });


        // Switches to the filter tab. Clearing the adapter detaches the sticker grid while it is
        // hidden. The overlay tab attaches it again.
        img_effect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                img_effect.setImageResource(R.drawable.paint_active);
                img_overlay.setImageResource(R.drawable.overlay_default);
                recyclerView.setAdapter(null);
                horizontalScrollView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                seekbar_alpha.setVisibility(View.GONE);
            }
        });


        // Switches back to the sticker tab by reattaching the same adapter instance, so the list
        // and click listener stay as they were.
        img_overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                img_overlay.setImageResource(R.drawable.overlay_active);
                img_effect.setImageResource(R.drawable.paint_default);
                recyclerView.setAdapter(sampleAdapter);
                recyclerView.setVisibility(View.VISIBLE);
                horizontalScrollView.setVisibility(View.GONE);
                seekbar_alpha.setVisibility(View.GONE);
            }
        });



        // Saves a capture of the main layout, so the saved file shows what is drawn on screen,
        // stickers included, and not only the filtered bitmap.
        img_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(main!=null){

                    // This branch only logs. The save itself does not depend on the API level.
                    if(currentapiVersion >= android.os.Build.VERSION_CODES.M) {
                        Log.e("Checking for permission","YES");
                    }else{
                        Log.e("Checking for permission","NO");
                    }

                    new ShareImg(sharer.SAVE).execute(main);
                }
                // Called whether or not main was found, after the save task was started.
                showInterstitial();
            }
        });

        img_instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(main!=null){
                    new ShareImg(sharer.INSTAGRAM).execute(main);
                }
                showInterstitial();
            }
        });



        img_facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(main!=null){
                    new ShareImg(sharer.FACEBOOK).execute(main);
                }

                showInterstitial();
            }
        });


        // Share-all and profile-picture actions do not call showInterstitial, unlike save and the
        // two targeted share buttons.
        img_share_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(main!=null){
                    new ShareImg(sharer.SHAREALL).execute(main);
                }
            }
        });


        img_profile_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(main!=null){
                    new ShareImg(sharer.PROFILEPIC).execute(main);
                }
            }
        });


        btn_ads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Handled entirely by AppPromoterDialogue, which gets this activity as its host.
                new AppPromoterDialogue().show(Dashbord.this);
            }
        });


        img_rotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // animate().rotation sets an absolute angle, so the field must accumulate. The
                // first tap goes to 90 degrees, the second to 180, and so on.
                rotate += 90;


                // Only the views rotate. received_bitmap stays unrotated, so filters are still
                // applied to the original orientation, and the rotated view then shows the result.
                imgMain.animate().rotation(rotate).start();
                img_effect_black.animate().rotation(rotate).start();
                img_effect_boost_1.animate().rotation(rotate).start();
                img_effect_boost_3.animate().rotation(rotate).start();
                img_effect_brightness.animate().rotation(rotate).start();
                img_effect_color_blue.animate().rotation(rotate).start();
                img_effect_color_green.animate().rotation(rotate).start();
                img_effect_color_red.animate().rotation(rotate).start();
                img_effect_color_depth_32.animate().rotation(rotate).start();
                img_effect_color_depth_64.animate().rotation(rotate).start();
                img_effect_contrast.animate().rotation(rotate).start();
                img_effect_emboss.animate().rotation(rotate).start();
                img_effect_engrave.animate().rotation(rotate).start();
                img_effect_gamma.animate().rotation(rotate).start();
                img_effect_gaussian_blue.animate().rotation(rotate).start();
                img_effect_grayscale.animate().rotation(rotate).start();
                img_effect_hue.animate().rotation(rotate).start();
                img_effect_invert.animate().rotation(rotate).start();
                img_effect_mean_remove.animate().rotation(rotate).start();
                img_effect_saturation.animate().rotation(rotate).start();
                img_effect_sepia.animate().rotation(rotate).start();
                img_effect_sepia_blue.animate().rotation(rotate).start();
                img_effect_sepia_green.animate().rotation(rotate).start();
                img_effect_sheding_cyan.animate().rotation(rotate).start();
                img_effect_sheding_green.animate().rotation(rotate).start();
                img_effect_sheding_yellow.animate().rotation(rotate).start();
                img_img_effect_smooth.animate().rotation(rotate).start();
                img_effect_tint.animate().rotation(rotate).start();

            }
        });



        // Maps slider progress straight to overlay opacity. A progress of 50 gives alpha 0.5, and
        // a progress of 0 makes the overlay fully transparent.
        seekbar_alpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                float alpha = ((float) progress)/100;
                img_effect_overlay.setAlpha(alpha);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });



        // A tap decodes the full-size drawable for that entry and adds it as a new sticker.
        // Tapping the same entry twice adds two independent stickers.
        sampleAdapter.setOnItemClickListener(new SampleAdapter.onClickListner() {
            @Override
            public void onItemClick(int position, View v) {
                // getOriginal is the first Thumb constructor argument from fillOverlay. The second
                // argument is the smaller image the adapter shows.
                stickerView.addSticker(BitmapFactory.decodeResource(getResources(), arrayList.get(position).getOriginal()));
            }

            @Override
            public void onItemLongClick(int position, View v) {

            }
        });

    }



    /**
     * Handles taps on the filter preview buttons by view id. Every tap counts toward the ad
     * threshold before its filter runs, including a tap whose id matches no branch.
     */
    public void buttonClicked(View v){

        // With a threshold of 3, for example, the third counted tap shows the ad and resets the
        // counter to 0.
        Data.incAdsCounter();
        displayInstAdds();


         // Each branch starts its own AsyncImageChanger. Quick successive taps can therefore queue
         // several filters, and the last one to finish decides what is shown.
         if(v.getId() == R.id.effect_highlight){
             new AsyncImageChanger(Data.style.EFFECT_HIGHLIGHT)
                     .execute(received_bitmap);
        }

        else if(v.getId() == R.id.effect_black){
             new AsyncImageChanger(Data.style.EFFECT_BLACK)
                     .execute(received_bitmap);
        }

        else if(v.getId() == R.id.effect_boost_1){
             new AsyncImageChanger(Data.style.EFFECT_BOOST_1)
                     .execute(received_bitmap);
        }

        else if(v.getId() == R.id.effect_boost_3){
             new AsyncImageChanger(Data.style.EFFECT_BOOST_3)
                     .execute(received_bitmap);
        }

        else if(v.getId() == R.id.effect_brightness){
             new AsyncImageChanger(Data.style.EFFECT_BRIGHTNESS)
                     .execute(received_bitmap);
        }

        else if(v.getId() == R.id.effect_color_red){
             new AsyncImageChanger(Data.style.EFFECT_COLOR_RED)
                     .execute(received_bitmap);
        }

        else if(v.getId() == R.id.effect_color_green){
             new AsyncImageChanger(Data.style.EFFECT_COLOR_GREEN)
                     .execute(received_bitmap);
        }

        else if(v.getId() == R.id.effect_color_blue){
             new AsyncImageChanger(Data.style.EFFECT_COLOR_BLUE)
                     .execute(received_bitmap);
        }

        else if(v.getId() == R.id.effect_color_depth_64){
             new AsyncImageChanger(Data.style.EFFECT_COLOR_DEPTH_64)
                     .execute(received_bitmap);
        }

        else if(v.getId() == R.id.effect_color_depth_32){
             new AsyncImageChanger(Data.style.EFFECT_COLOR_DEPTH_32)
                     .execute(received_bitmap);
        }

        else if(v.getId() == R.id.effect_contrast){
             new AsyncImageChanger(Data.style.EFFECT_CONTRAST)
                     .execute(received_bitmap);
        }

        else if(v.getId() == R.id.effect_emboss){
             new AsyncImageChanger(Data.style.EFFECT_EMBOSS)
                     .execute(received_bitmap);
        }

        else if(v.getId() == R.id.effect_engrave){
             new AsyncImageChanger(Data.style.EFFECT_ENGRAVE)
                     .execute(received_bitmap);
        }

        else if(v.getId() == R.id.effect_gaussian_blue){
             new AsyncImageChanger(Data.style.EFFECT_GAUSSIAN_BLUE)
                     .execute(received_bitmap);
        }

        else if(v.getId() == R.id.effect_gamma){
             new AsyncImageChanger(Data.style.EFFECT_GAMMA)
                     .execute(received_bitmap);
        }

        else if(v.getId() == R.id.effect_grayscale){
             new AsyncImageChanger(Data.style.EFFECT_GRAYSCALE)
                     .execute(received_bitmap);
        }

        else if(v.getId() == R.id.effect_hue){
             new AsyncImageChanger(Data.style.EFFECT_HUE)
                     .execute(received_bitmap);
        }

        else if(v.getId() == R.id.effect_invert){
             new AsyncImageChanger(Data.style.EFFECT_INVERT)
                     .execute(received_bitmap);
        }

        else if(v.getId() == R.id.effect_mean_remove){
             new AsyncImageChanger(Data.style.EFFECT_MEAN_REMOVE)
                     .execute(received_bitmap);
        }

        else if(v.getId() == R.id.effect_saturation){
             new AsyncImageChanger(Data.style.EFFECT_SATURATION)
                     .execute(received_bitmap);
        }

        else if(v.getId() == R.id.effect_sepia){
             new AsyncImageChanger(Data.style.EFFECT_SEPIA)
                     .execute(received_bitmap);
        }

        else if(v.getId() == R.id.effect_sepia_green){
             new AsyncImageChanger(Data.style.EFFECT_SEPIA_GREEN)
                     .execute(received_bitmap);
        }

        else if(v.getId() == R.id.effect_sepia_blue){
             new AsyncImageChanger(Data.style.EFFECT_SEPIA_BLUE)
                     .execute(received_bitmap);
        }

        else if(v.getId() == R.id.effect_smooth){
             new AsyncImageChanger(Data.style.EFFECT_SMOOTH)
                     .execute(received_bitmap);
        }

        else if(v.getId() == R.id.effect_sheding_cyan){
             new AsyncImageChanger(Data.style.EFFECT_SHEDING_CYAN)
                     .execute(received_bitmap);
        }

        else if(v.getId() == R.id.effect_sheding_yellow){
             new AsyncImageChanger(Data.style.EFFECT_SHEDING_YELLOW)
                     .execute(received_bitmap);
        }

        else if(v.getId() == R.id.effect_sheding_green){
             new AsyncImageChanger(Data.style.EFFECT_SHEDING_GREEN)
                     .execute(received_bitmap);
        }

        else if(v.getId() == R.id.effect_tint){
             new AsyncImageChanger(Data.style.EFFECT_TINT)
                     .execute(received_bitmap);
        }
    }

    /**
     * Puts bmp into the main view and writes it as a PNG named fileName at the root of external
     * storage. Any failure is only printed.
     */
    private void saveBitmap(Bitmap bmp, String fileName){

        try {
            imgMain.setImageBitmap(bmp);
            File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"+fileName+".png");
            FileOutputStream fos;
            fos = new FileOutputStream(f);
            // PNG is lossless, so the quality argument of 100 does not affect the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }


    /**
     * Captures the given view off the UI thread, writes the capture as a PNG and then acts
     * according to the chosen sharer constant. The result URI is null whenever any step fails.
     */
    class ShareImg extends AsyncTask<View,Void,Uri>{

        sharer sharer;

        public ShareImg(sharer sharer) {
            this.sharer = sharer;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows a progress dialog through Data. onPostExecute dismisses it with Data.hD() on
            // both success and failure.
            Data.sD(Dashbord.this,"");
        }

        /**
         * Only params[0] is used. All callers pass the main layout.
         */
        @Override
        protected Uri doInBackground(View... params) {
            Uri uri = null;
            View view = params[0];
            // A null capture makes compress throw below. That exception is caught, uri stays null,
            // and the user sees the snackbar.
            Bitmap bitmap = takeScreenShot(view);
            File filepath = Environment.getExternalStorageDirectory();

            switch (sharer){
                case SAVE:
                    try {
                        File dir = new File(filepath.getAbsolutePath()
                                +Data.folder_name);
                        dir.mkdirs();
                        // The millisecond timestamp makes each saved file name unique, so repeated
                        // saves never overwrite each other.
                        File file = new File(dir, "Flower_crown_" + System.currentTimeMillis() + ".png");
                        OutputStream output = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
                        output.flush();
                        output.close();

                        // Set only after the stream is flushed and closed. A null uri therefore
                        // means the file may be incomplete or missing.
                        uri = Uri.fromFile(file);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                    // All sharing cases reuse one file, fc.png in a temp subfolder. Each share
                    // overwrites the previous one, so the receiving app must have read it before
                    // the next share.
                    default:
                        try {
                            File dir = new File(filepath.getAbsolutePath()
                                    +Data.folder_name+"temp/");
                            dir.mkdirs();
                            // A fixed name keeps the temp folder at a single file however often
                            // the user shares.
                            File file = new File(dir, "fc.png");
                            OutputStream output = new FileOutputStream(file);
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
                            output.flush();
                            output.close();

                            uri = Uri.fromFile(file);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
            }

            return uri;
        }

        @Override
        protected void onPostExecute(Uri fileUri) {
            super.onPostExecute(fileUri);
            // Dismissed before the null check, so the dialog closes even when processing failed.
            Data.hD();

            // Null means an exception was thrown somewhere in doInBackground. No intent is fired
            // and no toast is shown in that case.
            if (fileUri==null){
                Data.displaySnackbar(root,"Sorry, but unable to process image please try agian");
            }else{

                switch (sharer){
                    case SAVE:



                        // Adds the new PNG to the media store so that gallery apps can list it.
                        // The completion callback deliberately does nothing.
                        MediaScannerConnection.scanFile(Dashbord.this, new String[]{fileUri.getPath()}, null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    public void onScanCompleted(String path, Uri uri) {
                                    }
                                });
                        Toast.makeText(Dashbord.this,"Image saved at "+fileUri.getPath(),Toast.LENGTH_LONG).show();

                        break;

                    case FACEBOOK:
                        try {
                            Intent shareIntent_fb = new Intent();
                            shareIntent_fb.setAction(Intent.ACTION_SEND);
                            shareIntent_fb.putExtra(Intent.EXTRA_STREAM, fileUri);
                            shareIntent_fb.setType("image/*");
                            // setPackage restricts the intent to one app. If that app is not
                            // installed, startActivity throws ActivityNotFoundException, which is
                            // caught below.
                            shareIntent_fb.setPackage("com.facebook.katana");
                            shareIntent_fb.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=flower.crown.editor.photo.FlappeX&hl=en");
                            // This case alone grants read permission on the stream URI to the
                            // receiver. The other cases pass the URI without the flag.
                            shareIntent_fb.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(shareIntent_fb);

                        } catch (Exception e) {
                            Toast.makeText(Dashbord.this, "Sorry!! make sure you have Facebook installed.", Toast.LENGTH_LONG).show();
                        }

                        break;

                    case INSTAGRAM:

                        try {
                            Intent shareIntent_insta = new Intent(Intent.ACTION_SEND);
                            shareIntent_insta.setType("image/*");
                            shareIntent_insta.putExtra(Intent.EXTRA_STREAM,fileUri);
                            shareIntent_insta.putExtra(Intent.EXTRA_TITLE,"Crafted with \u2665 on photoX");
                            // Also tied to a single package. The same catch turns a missing app
                            // into a toast instead of a crash.
                            shareIntent_insta.setPackage("com.instagram.android");
                            shareIntent_insta.putExtra(Intent.EXTRA_TEXT, "Download from: https://play.google.com/store/apps/details?id=flower.crown.editor.photo.FlappeX&hl=en");
                            startActivity(shareIntent_insta);
                        } catch (Exception e)
                        {
                            Toast.makeText(Dashbord.this, "Sorry!! make sure you have Instagram installed.", Toast.LENGTH_LONG).show();
                        }

                        break;

                    // Lets the system chooser list every app that accepts an image send. The title
                    // and text extras are optional hints that receivers may ignore.
                    case SHAREALL:

                        try {
                            Intent shareIntent_all = new Intent(Intent.ACTION_SEND);
                            shareIntent_all.setType("image/*");
                            shareIntent_all.putExtra(Intent.EXTRA_STREAM,fileUri);
                            shareIntent_all.putExtra(Intent.EXTRA_TITLE,"Crafted with \u2665 on photoX");
                            shareIntent_all.putExtra(Intent.EXTRA_TEXT, "Download from: https://play.google.com/store/apps/details?id=flower.crown.editor.photo.FlappeX&hl=en");
                            // Wrapping the intent in a chooser forces the picker every time, even
                            // if the user has set a default app for image sends.
                            startActivity(Intent.createChooser(shareIntent_all, "Share Image"));
                        } catch (Exception e)
                        {
                            Toast.makeText(Dashbord.this, "Sorry!! Unable to share please try again", Toast.LENGTH_LONG).show();
                        }

                        break;

                    case PROFILEPIC:

                        try {
                            // ATTACH_DATA carries the image as the intent data rather than as a
                            // stream extra, so the chooser lists apps that can use an image as a
                            // contact photo or wallpaper.
                            Intent shareIntent_profile = new Intent(Intent.ACTION_ATTACH_DATA);
                            shareIntent_profile.setDataAndType(fileUri,"image/*");
                            shareIntent_profile.putExtra("jpg","image/*");
                            shareIntent_profile.putExtra(Intent.EXTRA_TITLE,"Crafted with \u2665 on photoX");
                            shareIntent_profile.putExtra(Intent.EXTRA_TEXT, "Download from: https://play.google.com/store/apps/details?id=flower.crown.editor.photo.FlappeX&hl=en");
                            startActivity(Intent.createChooser(shareIntent_profile, "Set as"));
                        } catch (Exception e)
                        {
                            Toast.makeText(Dashbord.this, "Sorry!! Unable to share please try again", Toast.LENGTH_LONG).show();
                        }

                        break;


                    }


                }

            }

        }


    /**
     * Decodes the image in two passes: a bounds-only pass to read its size, then a real decode at
     * a power-of-two sample size. Returns null if either stream fails to open or decode.
     */
    private Bitmap decodeUri(Uri selectedImage) {
        Bitmap bitmap = null;

        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            InputStream input = getContentResolver().openInputStream(selectedImage);
            BitmapFactory.decodeStream(input, null, o);
            input.close();
            // Target floor for the shorter side. Sampling stops before either dimension would fall
            // below it.
            final int REQUIRED_SIZE = 400;
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            // For a 3000x2000 image: 1500 and 1000 pass, so the size becomes 1500x1000 with scale
            // 2. Then 750 and 500 pass, giving 750x500 with scale 4. Next 375 is below 400, so
            // scale stays 4.
            int scale = 1;
            // Images already under 800 pixels on either side keep scale 1 and decode at full size.
            while (true) {
                if (width_tmp / 2 < REQUIRED_SIZE
                        || height_tmp / 2 < REQUIRED_SIZE) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            // A fresh Options object is needed because the first one has inJustDecodeBounds set,
            // which would return no pixels.
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            // The stream is opened again because the bounds pass has already consumed the first
            // one.
            input = getContentResolver().openInputStream(selectedImage);
            bitmap = BitmapFactory.decodeStream(input, null, o2);
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Used only by AsyncImageChanger, shown in onPreExecute and hidden in onPostExecute around
     * each filter run.
     */
    private void showLoading() {
        custom_loading_view.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        custom_loading_view.setVisibility(View.GONE);
    }


    /**
     * Fills arrayList with 57 sticker entries in display order. Each entry pairs a full-size
     * drawable with the smaller one the grid shows.
     */
    private void fillOverlay(){
        // The first constructor argument is what gets decoded and added to the sticker view on
        // tap.
        Thumb cr_1 = new Thumb(R.drawable.cr_1,R.drawable.cr_1_thumb);
        arrayList.add(cr_1);
        Thumb cr_2 = new Thumb(R.drawable.cr_2,R.drawable.cr_2_thumb);
        arrayList.add(cr_2);
        Thumb cr_3 = new Thumb(R.drawable.cr_3,R.drawable.cr_3_thumb);
        arrayList.add(cr_3);
        Thumb cr_4 = new Thumb(R.drawable.cr_4,R.drawable.cr_4_thumb);
        arrayList.add(cr_4);
        Thumb cr_5 = new Thumb(R.drawable.cr_5,R.drawable.cr_5_thumb);
        arrayList.add(cr_5);
        Thumb cr_6 = new Thumb(R.drawable.cr_6,R.drawable.cr_6_thumb);
        arrayList.add(cr_6);
        Thumb cr_7 = new Thumb(R.drawable.cr_7,R.drawable.cr_7_thumb);
        arrayList.add(cr_7);
        Thumb cr_8 = new Thumb(R.drawable.cr_8,R.drawable.cr_8_thumb);
        arrayList.add(cr_8);
        Thumb cr_9 = new Thumb(R.drawable.cr_9,R.drawable.cr_9_thumb);
        arrayList.add(cr_9);
        Thumb cr_10 = new Thumb(R.drawable.cr_10,R.drawable.cr_10_thumb);
        arrayList.add(cr_10);
        Thumb cr_11 = new Thumb(R.drawable.cr_11,R.drawable.cr_11_thumb);
        arrayList.add(cr_11);
        Thumb cr_12 = new Thumb(R.drawable.cr_12,R.drawable.cr_12_thumb);
        arrayList.add(cr_12);
        Thumb cr_13 = new Thumb(R.drawable.cr_13,R.drawable.cr_13_thumb);
        arrayList.add(cr_13);
        Thumb cr_14 = new Thumb(R.drawable.cr_14,R.drawable.cr_14_thumb);
        arrayList.add(cr_14);
        Thumb cr_15 = new Thumb(R.drawable.cr_15,R.drawable.cr_15_thumb);
        arrayList.add(cr_15);
        Thumb cr_16 = new Thumb(R.drawable.cr_16,R.drawable.cr_16_thumb);
        arrayList.add(cr_16);
        Thumb cr_17 = new Thumb(R.drawable.cr_17,R.drawable.cr_17_thumb);
        arrayList.add(cr_17);
        Thumb cr_18 = new Thumb(R.drawable.cr_18,R.drawable.cr_18_thumb);
        arrayList.add(cr_18);
        Thumb cr_19 = new Thumb(R.drawable.cr_19,R.drawable.cr_19_thumb);
        arrayList.add(cr_19);
        Thumb cr_20 = new Thumb(R.drawable.cr_20,R.drawable.cr_20_thumb);
        arrayList.add(cr_20);
        Thumb cr_21 = new Thumb(R.drawable.cr_21,R.drawable.cr_21_thumb);
        arrayList.add(cr_21);
        Thumb cr_22 = new Thumb(R.drawable.cr_22,R.drawable.cr_22_thumb);
        arrayList.add(cr_22);
        Thumb cr_23 = new Thumb(R.drawable.cr_23,R.drawable.cr_23_thumb);
        arrayList.add(cr_23);
        Thumb cr_24 = new Thumb(R.drawable.cr_24,R.drawable.cr_24_thumb);
        arrayList.add(cr_24);
        Thumb cr_25 = new Thumb(R.drawable.cr_25,R.drawable.cr_25_thumb);
        arrayList.add(cr_25);
        Thumb cr_26 = new Thumb(R.drawable.cr_26,R.drawable.cr_26_thumb);
        arrayList.add(cr_26);
        Thumb cr_27 = new Thumb(R.drawable.cr_27,R.drawable.cr_27_thumb);
        arrayList.add(cr_27);
        Thumb cr_28 = new Thumb(R.drawable.cr_28,R.drawable.cr_28_thumb);
        arrayList.add(cr_28);
        Thumb cr_29 = new Thumb(R.drawable.cr_29,R.drawable.cr_29_thumb);
        arrayList.add(cr_29);
        Thumb cr_30 = new Thumb(R.drawable.cr_30,R.drawable.cr_30_thumb);
        arrayList.add(cr_30);
        Thumb cr_31 = new Thumb(R.drawable.cr_31,R.drawable.cr_31_thumb);
        arrayList.add(cr_31);
        Thumb cr_32 = new Thumb(R.drawable.cr_32,R.drawable.cr_32_thumb);
        arrayList.add(cr_32);
        Thumb cr_33 = new Thumb(R.drawable.cr_33,R.drawable.cr_33_thumb);
        arrayList.add(cr_33);
        Thumb cr_34 = new Thumb(R.drawable.cr_34,R.drawable.cr_34_thumb);
        arrayList.add(cr_34);
        Thumb cr_35 = new Thumb(R.drawable.cr_35,R.drawable.cr_35_thumb);
        arrayList.add(cr_35);
        Thumb cr_36 = new Thumb(R.drawable.cr_36,R.drawable.cr_36_thumb);
        arrayList.add(cr_36);
        Thumb cr_37 = new Thumb(R.drawable.cr_37,R.drawable.cr_37_thumb);
        arrayList.add(cr_37);
        Thumb cr_38 = new Thumb(R.drawable.cr_38,R.drawable.cr_38_thumb);
        arrayList.add(cr_38);
        Thumb cr_39 = new Thumb(R.drawable.cr_39,R.drawable.cr_39_thumb);
        arrayList.add(cr_39);
        Thumb cr_40 = new Thumb(R.drawable.cr_40,R.drawable.cr_40_thumb);
        arrayList.add(cr_40);
        Thumb cr_41 = new Thumb(R.drawable.cr_41,R.drawable.cr_41_thumb);
        arrayList.add(cr_41);
        Thumb cr_42 = new Thumb(R.drawable.cr_42,R.drawable.cr_42_thumb);
        arrayList.add(cr_42);
        Thumb cr_43 = new Thumb(R.drawable.cr_43,R.drawable.cr_43_thumb);
        arrayList.add(cr_43);
        Thumb cr_44 = new Thumb(R.drawable.cr_44,R.drawable.cr_44_thumb);
        arrayList.add(cr_44);
        Thumb cr_45 = new Thumb(R.drawable.cr_45,R.drawable.cr_45_thumb);
        arrayList.add(cr_45);
        Thumb cr_46 = new Thumb(R.drawable.cr_46,R.drawable.cr_46_thumb);
        arrayList.add(cr_46);
        Thumb cr_47 = new Thumb(R.drawable.cr_47,R.drawable.cr_47_thumb);
        arrayList.add(cr_47);
        Thumb cr_48 = new Thumb(R.drawable.cr_48,R.drawable.cr_48_thumb);
        arrayList.add(cr_48);
        Thumb cr_49 = new Thumb(R.drawable.cr_49,R.drawable.cr_49_thumb);
        arrayList.add(cr_49);
        Thumb cr_50 = new Thumb(R.drawable.cr_50,R.drawable.cr_50_thumb);
        arrayList.add(cr_50);
        Thumb cr_51 = new Thumb(R.drawable.cr_51,R.drawable.cr_51_thumb);
        arrayList.add(cr_51);
        Thumb cr_52 = new Thumb(R.drawable.cr_52,R.drawable.cr_52_thumb);
        arrayList.add(cr_52);
        Thumb cr_53 = new Thumb(R.drawable.cr_53,R.drawable.cr_53_thumb);
        arrayList.add(cr_53);
        Thumb cr_54 = new Thumb(R.drawable.cr_54,R.drawable.cr_54_thumb);
        arrayList.add(cr_54);
        Thumb cr_55 = new Thumb(R.drawable.cr_55,R.drawable.cr_55_thumb);
        arrayList.add(cr_55);
        Thumb cr_56 = new Thumb(R.drawable.cr_56,R.drawable.cr_56_thumb);
        arrayList.add(cr_56);
        Thumb cr_57 = new Thumb(R.drawable.cr_57,R.drawable.cr_57_thumb);
        arrayList.add(cr_57);
    }


    /**
     * Copies the view's drawing cache into a new bitmap, or returns null when the cache could not
     * be built.
     */
    public Bitmap takeScreenShot(View view) {



        // Run again on every capture. This method is called from ShareImg on a worker thread.
        Data.permissionWrite(this);

        // The drawing cache must be enabled before buildDrawingCache, or getDrawingCache returns
        // nothing useful.
        view.setDrawingCacheEnabled(true);
        // Low cache quality is faster to build, but it affects the captured pixels that are then
        // saved and shared.
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
        view.buildDrawingCache();



        Bitmap bitmap ;
        // Returns null without disabling the cache. Callers then fail to compress and report the
        // failure.
        if(view.getDrawingCache() == null) {
            bitmap = null;
        }else {
            // The cache is copied first because destroyDrawingCache releases the cached bitmap.
            // Returning it directly would hand back a bitmap that is about to be freed.
            bitmap = Bitmap.createBitmap(view.getDrawingCache());
            view.setDrawingCacheEnabled(false);
            view.destroyDrawingCache();
        }
        return bitmap;
    }

    /**
     * Shows an interstitial only after enough counted filter taps, then starts the count again.
     */
    private void displayInstAdds(){

        // The counter and threshold are both held in Data. Reaching or passing the threshold
        // triggers the ad and resets the counter to 0.
        if(Data.ads_counter>=Data.ads_threeshold_counter){
            Data.ads_counter = 0;

            showInterstitial();

        }
    }

    /**
     * Shows the ad at once if it is loaded. Otherwise it starts a reload and shows the ad from
     * onAdLoaded, so the ad can appear some time after the tap that asked for it.
     */
    private void showInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            // Reuses the request built in onCreate. The listener set next replaces any listener
            // set by an earlier call.
            mInterstitialAd.loadAd(adRequest);
            mInterstitialAd.setAdListener(new AdListener() {
                public void onAdLoaded() {
                    mInterstitialAd.show();
                }
            });
        }
    }


    /**
     * First link of the preview chain. It builds pre_thumb_bitmap and then starts
     * AsyncThumbGeneratorOne.
     */
    class AsyncTaskThumbMainGenerator extends AsyncTask<Uri, Void, Bitmap>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(Uri... params) {

            // The local received_bitmap shadows the activity field, so the full-size decode here
            // never replaces the editor's source image.
            Uri received_uri = params[0];
            // Treats the URI path as a file path. This works for file URIs but returns null for
            // paths that are not readable files.
            Bitmap received_bitmap = BitmapFactory.decodeFile(received_uri.getPath());
            // Centre-crops and scales the image to exactly 200x200, so every preview is square
            // whatever the source aspect ratio.
            received_bitmap = ThumbnailUtils.extractThumbnail(received_bitmap,200,200);

            return received_bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            // Stored in a field so every later generator task can start from the same thumbnail.
            pre_thumb_bitmap = bitmap;
            new AsyncThumbGeneratorOne().execute(pre_thumb_bitmap);

        }
    }


    /**
     * Applies one filter, chosen by the constructor's style, to the given bitmap off the UI
     * thread, and shows the result in the main view.
     */
    public class AsyncImageChanger extends AsyncTask<Bitmap,Void,Bitmap>{

        Data.style style;

        public AsyncImageChanger(Data.style style) {
            this.style = style;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected Bitmap doInBackground(Bitmap... params) {

            // Most filters are instance methods. The highlight case calls a static method on
            // ImageFilters instead.
            ImageFilters imgFilter = new ImageFilters();
            Bitmap temp_bitmap = params[0];
            // The parameters in each case match the ones the preview generators use, so each
            // preview shows the same look the filter produces on the full image.
            switch (style){
                case EFFECT_HIGHLIGHT:
                    processed_bitmap = ImageFilters.doHighlightImage(temp_bitmap);
                    break;
                case EFFECT_BLACK:
                    processed_bitmap = imgFilter.applyBlackFilter(temp_bitmap);
                    break;
                case EFFECT_BOOST_1:
                    processed_bitmap = imgFilter.applyBoostEffect(temp_bitmap, 1, 20.0f);
                    break;
                case EFFECT_BOOST_3:
                    processed_bitmap = imgFilter.applyBoostEffect(temp_bitmap, 3, 67.0f);
                    break;
                case EFFECT_BRIGHTNESS:
                    processed_bitmap = imgFilter.applyBrightnessEffect(temp_bitmap,80);
                    break;
                case EFFECT_COLOR_RED:
                    processed_bitmap =  imgFilter.applyColorFilterEffect(temp_bitmap, 255, 0, 0);
                    break;
                case EFFECT_COLOR_GREEN:
                    processed_bitmap =  imgFilter.applyColorFilterEffect(temp_bitmap, 0, 255, 0);
                    break;
                case EFFECT_COLOR_BLUE:
                    processed_bitmap =  imgFilter.applyColorFilterEffect(temp_bitmap, 0, 0, 255);
                    break;
                case EFFECT_COLOR_DEPTH_64:
                    processed_bitmap = imgFilter.applyDecreaseColorDepthEffect(temp_bitmap, 64);
                    break;
                case EFFECT_COLOR_DEPTH_32:
                    processed_bitmap = imgFilter.applyDecreaseColorDepthEffect(temp_bitmap, 32);
                    break;
                case EFFECT_CONTRAST:
                    processed_bitmap = imgFilter.applyContrastEffect(temp_bitmap,70);
                    break;
                case EFFECT_EMBOSS:
                    processed_bitmap = imgFilter.applyEmbossEffect(temp_bitmap);
                    break;
                case EFFECT_ENGRAVE:
                    processed_bitmap = imgFilter.applyEngraveEffect(temp_bitmap);
                    break;
                // Handled here, but no branch of buttonClicked starts the task with EFFECT_FLEA.
                case EFFECT_FLEA:
                    processed_bitmap = imgFilter.applyFleaEffect(temp_bitmap);
                    break;
                case EFFECT_GAUSSIAN_BLUE:
                    processed_bitmap = imgFilter.applyGaussianBlurEffect(temp_bitmap);
                    break;
                case EFFECT_GAMMA:
                    processed_bitmap = imgFilter.applyGammaEffect(temp_bitmap,1.8,1.8,1.8);
                    break;
                case EFFECT_GRAYSCALE:
                    processed_bitmap = imgFilter.applyGreyscaleEffect(temp_bitmap);
                    break;
                case EFFECT_HUE:
                    processed_bitmap = imgFilter.applyHueFilter(temp_bitmap, 2);
                    break;
                case EFFECT_INVERT:
                    processed_bitmap = imgFilter.applyInvertEffect(temp_bitmap);
                    break;
                case EFFECT_MEAN_REMOVE:
                    processed_bitmap = imgFilter.applyMeanRemovalEffect(temp_bitmap);
                    break;
                case EFFECT_SATURATION:
                    processed_bitmap = imgFilter.applySaturationFilter(temp_bitmap, 1);
                    break;
                case EFFECT_SEPIA:
                    processed_bitmap = imgFilter.applySepiaToningEffect(temp_bitmap, 10, 1.5, 0.6, 0.12);
                    break;
                case EFFECT_SEPIA_GREEN:
                    processed_bitmap = imgFilter.applySepiaToningEffect(temp_bitmap, 10, 0.88, 2.45, 1.43);
                    break;
                case EFFECT_SEPIA_BLUE:
                    processed_bitmap = imgFilter.applySepiaToningEffect(temp_bitmap, 10, 1.2, 0.87, 2.10);
                    break;
                case EFFECT_SMOOTH:
                    processed_bitmap = imgFilter.applySmoothEffect(temp_bitmap, 100);
                    break;
                case EFFECT_SHEDING_CYAN:
                    processed_bitmap = imgFilter.applyShadingFilter(temp_bitmap,Color.CYAN);
                    break;
                case EFFECT_SHEDING_YELLOW:
                    processed_bitmap = imgFilter.applyShadingFilter(temp_bitmap,Color.YELLOW);
                    break;
                case EFFECT_SHEDING_GREEN:
                    processed_bitmap = imgFilter.applyShadingFilter(temp_bitmap,Color.GREEN);
                    break;
                case EFFECT_TINT:
                    processed_bitmap = imgFilter.applyTintEffect(temp_bitmap, 100);
                    break;
                    // Leaves processed_bitmap unchanged, so the main view shows the previous
                    // result again.
                    default:
                        break;
            }

            // Returns the field rather than a local variable. onPostExecute also reads the field,
            // not its parameter.
            return processed_bitmap;

        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Runs on the UI thread after the background write, so the view receives the bitmap
            // this task just produced.
            imgMain.setImageBitmap(processed_bitmap);
            hideLoading();
        }
    }



    /**
     * Second link of the chain. It renders five previews from pre_thumb_bitmap and then starts
     * AsyncThumbGeneratorZero.
     */
    public class AsyncThumbGeneratorOne extends AsyncTask<Bitmap,Void,ArrayList<Bitmap>>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected ArrayList<Bitmap> doInBackground(Bitmap... params) {

            Bitmap thumb_bitmap = params[0];
            ArrayList<Bitmap> array_bitmap = new ArrayList<>();

            ImageFilters imgFilter = new ImageFilters();

            // List order is the contract with onPostExecute: index 0 is depth 32, then tint, mean
            // removal, emboss and boost 1.
            array_bitmap.add(imgFilter.applyDecreaseColorDepthEffect(thumb_bitmap, 32));
            array_bitmap.add(imgFilter.applyTintEffect(thumb_bitmap, 100));
            array_bitmap.add(imgFilter.applyMeanRemovalEffect(thumb_bitmap));
            array_bitmap.add(imgFilter.applyEmbossEffect(thumb_bitmap));
            array_bitmap.add(imgFilter.applyBoostEffect(thumb_bitmap,1,20.0f));

            return array_bitmap;
        }

        @Override
        protected void onPostExecute(ArrayList<Bitmap> bitmap) {
            super.onPostExecute(bitmap);
            // Each index must match the order of the adds in doInBackground. Reordering either
            // side puts a preview on the wrong button.
            img_effect_color_depth_32.setImageBitmap(bitmap.get(0));
            img_effect_tint.setImageBitmap(bitmap.get(1));
            img_effect_mean_remove.setImageBitmap(bitmap.get(2));
            img_effect_emboss.setImageBitmap(bitmap.get(3));
            img_effect_boost_1.setImageBitmap(bitmap.get(4));
            // Passes the shared thumbnail, not this batch's output, so every filter is applied to
            // unfiltered pixels.
            new AsyncThumbGeneratorZero().execute(pre_thumb_bitmap);

        }
    }


    /**
     * Third link of the chain. It renders boost 3, brightness, the three colour filters and depth
     * 64, and then starts AsyncThumbGeneratorTwo.
     */
    public class AsyncThumbGeneratorZero extends AsyncTask<Bitmap,Void,ArrayList<Bitmap>>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected ArrayList<Bitmap> doInBackground(Bitmap... params) {

            Bitmap thumb_bitmap = params[0];
            ArrayList<Bitmap> array_bitmap = new ArrayList<>();
            ImageFilters imgFilter = new ImageFilters();

            array_bitmap.add(imgFilter.applyBoostEffect(thumb_bitmap,3,67.0f));
            array_bitmap.add(imgFilter.applyBrightnessEffect(thumb_bitmap, 80));
            array_bitmap.add(imgFilter.applyColorFilterEffect(thumb_bitmap, 255, 0, 0));
            array_bitmap.add(imgFilter.applyColorFilterEffect(thumb_bitmap, 0, 255, 0));
            array_bitmap.add(imgFilter.applyColorFilterEffect(thumb_bitmap, 0, 0, 255));
            array_bitmap.add(imgFilter.applyDecreaseColorDepthEffect(thumb_bitmap, 64));

            return array_bitmap;
        }

        @Override
        protected void onPostExecute(ArrayList<Bitmap> bitmap) {
            super.onPostExecute(bitmap);
            img_effect_boost_3.setImageBitmap(bitmap.get(0));
            img_effect_brightness.setImageBitmap(bitmap.get(1));
            img_effect_color_red.setImageBitmap(bitmap.get(2));
            img_effect_color_green.setImageBitmap(bitmap.get(3));
            img_effect_color_blue.setImageBitmap(bitmap.get(4));
            img_effect_color_depth_64.setImageBitmap(bitmap.get(5));
            new AsyncThumbGeneratorTwo().execute(pre_thumb_bitmap);
        }
    }


    /**
     * Fourth link of the chain. It keeps its result list in a field created in onPreExecute, which
     * runs on the UI thread before doInBackground.
     */
    public class AsyncThumbGeneratorTwo extends AsyncTask<Bitmap,Void,ArrayList<Bitmap>>{

        /**
         * Created fresh in onPreExecute and cleared after use, so one task instance never carries
         * bitmaps over between executions.
         */
        ArrayList<Bitmap> array_bitmap;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            array_bitmap = new ArrayList<>();
        }

        @Override
        protected ArrayList<Bitmap> doInBackground(Bitmap... params) {

            Bitmap thumb_bitmap = params[0];
            ImageFilters imgFilter = new ImageFilters();
            array_bitmap.add(imgFilter.applyContrastEffect(thumb_bitmap,70));
            array_bitmap.add(imgFilter.applyEngraveEffect(thumb_bitmap));
            array_bitmap.add(imgFilter.applyGaussianBlurEffect(thumb_bitmap));
            array_bitmap.add(imgFilter.applyGammaEffect(thumb_bitmap, 1.8, 1.8, 1.8));
            array_bitmap.add(imgFilter.applyGreyscaleEffect(thumb_bitmap));
            array_bitmap.add(imgFilter.applyHueFilter(thumb_bitmap, 2));
            array_bitmap.add(imgFilter.applyInvertEffect(thumb_bitmap));
            array_bitmap.add(imgFilter.applySaturationFilter(thumb_bitmap, 1));
            return array_bitmap;
        }

        @Override
        protected void onPostExecute(ArrayList<Bitmap> bitmap) {
            super.onPostExecute(bitmap);
            img_effect_contrast.setImageBitmap(bitmap.get(0));
            img_effect_engrave.setImageBitmap(bitmap.get(1));
            // Gamma was added fourth and Gaussian blur third, so gamma reads index 3 and blur
            // reads index 2 even though the lines appear in a different order.
            img_effect_gamma.setImageBitmap(bitmap.get(3));
            img_effect_gaussian_blue.setImageBitmap(bitmap.get(2));
            img_effect_grayscale.setImageBitmap(bitmap.get(4));
            img_effect_hue.setImageBitmap(bitmap.get(5));
            img_effect_invert.setImageBitmap(bitmap.get(6));
            img_effect_saturation.setImageBitmap(bitmap.get(7));
            // Clearing the list drops its references once each view holds its own bitmap. The
            // views themselves are not affected.
            array_bitmap.clear();
            new AsyncThumbGeneratorThree().execute(pre_thumb_bitmap);
        }
    }

    /**
     * Final link of the chain. It fills the sepia, shading, smooth and black previews and starts
     * no further task.
     */
    public class AsyncThumbGeneratorThree extends AsyncTask<Bitmap,Void,ArrayList<Bitmap>>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected ArrayList<Bitmap> doInBackground(Bitmap... params) {

            Bitmap thumb_bitmap = params[0];
            ArrayList<Bitmap> array_bitmap = new ArrayList<>();
            ImageFilters imgFilter = new ImageFilters();

            array_bitmap.add(imgFilter.applySepiaToningEffect(thumb_bitmap, 10, 1.5, 0.6, 0.12));
            array_bitmap.add(imgFilter.applySepiaToningEffect(thumb_bitmap, 10, 1.2, 0.87, 2.10));
            array_bitmap.add(imgFilter.applySepiaToningEffect(thumb_bitmap, 10, 0.88, 2.45, 1.43));
            array_bitmap.add(imgFilter.applyShadingFilter(thumb_bitmap,Color.CYAN));
            array_bitmap.add(imgFilter.applyShadingFilter(thumb_bitmap,Color.GREEN));
            array_bitmap.add(imgFilter.applyShadingFilter(thumb_bitmap,Color.YELLOW));
            array_bitmap.add(imgFilter.applySmoothEffect(thumb_bitmap, 100));
            array_bitmap.add(imgFilter.applyBlackFilter(thumb_bitmap));
            return array_bitmap;
        }

        @Override
        protected void onPostExecute(ArrayList<Bitmap> bitmap) {
            super.onPostExecute(bitmap);
            img_effect_sepia.setImageBitmap(bitmap.get(0));
            img_effect_sepia_blue.setImageBitmap(bitmap.get(1));
            img_effect_sepia_green.setImageBitmap(bitmap.get(2));
            img_effect_sheding_cyan.setImageBitmap(bitmap.get(3));
            img_effect_sheding_green.setImageBitmap(bitmap.get(4));
            img_effect_sheding_yellow.setImageBitmap(bitmap.get(5));
            img_img_effect_smooth.setImageBitmap(bitmap.get(6));
            img_effect_black.setImageBitmap(bitmap.get(7));
        }
    }


    /**
     * Back opens the exit dialog instead of finishing the activity directly.
     */
    @Override
    public void onBackPressed() {
        showExitDialogue();
    }

    /**
     * Three choices: EXIT closes the app's task, RATE opens the store listing for this package,
     * and CANCEL only closes the dialog.
     */
    public void showExitDialogue(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(Dashbord.this);
        View dialogview = LayoutInflater.from(Dashbord.this).inflate(R.layout.custom_exit_dialogue,null);
        alertDialog.setView(dialogview);

        alertDialog.setPositiveButton("EXIT", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // finishAffinity exists from API 16 on and closes this activity and those below it
                // in the task. Older devices finish only this activity.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    Dashbord.this.finishAffinity();
                } else {
                    finish();
                }
            }
        });

        alertDialog.setNeutralButton("RATE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                try {
                    // Tries the market: scheme first. If no app handles it,
                    // ActivityNotFoundException sends the user to the web listing instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });

        alertDialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });

        alertDialog.show();
    }

    /**
     * Fetches update info as JSON from Data.update_alert and prompts only when the server's
     * version code is higher than the installed one and display is switched on.
     */
    public void checkForUpdate(){
        StringRequest strReq = new StringRequest(Request.Method.GET,
                Data.update_alert, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Gson maps the response onto Update. Its fields are read as strings and compared
                // against "1" or parsed below.
                Update update = new Gson().fromJson(response,Update.class);
                PackageInfo pinfo = null;
                try {
                    pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                int versionNumber = pinfo.versionCode;

                // The version field must be a decimal integer string, because Integer.parseInt
                // throws on anything else. If the installed version code is 5, for example, a
                // server version of "6" prompts and "5" does not.
                if(versionNumber<Integer.parseInt(update.getVersion())){
                    // A newer version alone is not enough. The dialog shows only when
                    // displaydialogue is exactly "1".
                    if(update.getDisplaydialogue().equals("1")){
                        showUpdateExitDialogue(update.getText(),update.getVersion(),update.getForceuse(),update.getVersionname());
                    }
                }


            }
        }, new Response.ErrorListener() {

            // Network and server errors are ignored, so the editor works the same without the
            // update check.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        // Waits up to 60 seconds for one attempt and makes no retries, so a failed check is not
        // repeated during this screen's life.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // A new queue is created on each call. It is called once, from onCreate.
        RequestQueue requestQueue = Volley.newRequestQueue(Dashbord.this);
        requestQueue.add(strReq);
    }

    /**
     * Builds a dialog that cannot be dismissed from outside. It shows the installed and offered
     * version names plus the server text, with YES to open the store and NO whose effect depends
     * on forceuse.
     */
    public void showUpdateExitDialogue(final String text,final String version, final String forceuse, String version_name ){
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(Dashbord.this);
        View dialogview = LayoutInflater.from(Dashbord.this).inflate(R.layout.custom_update_dialogue,null);
        // Not cancelable, so back and outside taps do nothing and the user must choose YES or NO.
        alertDialog.setCancelable(false);
        TextView txt_update = dialogview.findViewById(R.id.txt_update);
        alertDialog.setView(dialogview);


        PackageInfo pinfo = null;
        try {
            pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String versionName = pinfo.versionName;

        // Example: with an installed name of 1.0, an offered name of 1.1 and text "Fixes", the
        // dialog shows three lines: the current version, the new version and the server text.
        String str_update = "Your current version is: "+versionName+"\nNew version is: "+version_name+"\n"+text;
        txt_update.setText(str_update);


        // Same store fallback as the RATE button. The dialog closes after the tap, but the
        // activity stays open.
        alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });

        alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // When forceuse is "1", declining the update closes the app's task. Any other
                // value only dismisses the dialog.
                if(forceuse.equals("1")){
                    dialogInterface.cancel();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        Dashbord.this.finishAffinity();
                    } else {
                        finish();
                    }

                    // The toast is queued after the finish call, so it explains why the app
                    // closed.
                    Toast.makeText(Dashbord.this,"You must have to update to new version for continue uses.It has more advance features",Toast.LENGTH_LONG).show();
                }else
                    dialogInterface.cancel();
            }
        });

        alertDialog.show();
    }


    /**
     * Request code 100 is the write-storage request and 101 the internet request. Only the first
     * result is read, and any result other than PERMISSION_GRANTED re-prompts with an
     * explanation under the same code. A cancelled request gives empty arrays and is left alone.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (grantResults.length == 0) return;

        switch (requestCode) {
            case 100:{

                if (grantResults[0]!=PackageManager.PERMISSION_GRANTED){
                    Data.sDRuntime(Dashbord.this, "WRITE STORAGE permission must needed for editing images", 100);
                }

                return;
            }

            // Uses the same pattern as code 100, with its own message and request code.
            case 101:
            {
                if(grantResults[0]!=PackageManager.PERMISSION_GRANTED)
                {
                    Data.sDRuntime(Dashbord.this, "INTERNET permission must needed for improving your user experience", 101);
                }

            }

        }
    }


}
