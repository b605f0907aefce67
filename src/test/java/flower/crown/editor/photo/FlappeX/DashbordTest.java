/*
 * Drives the editor screen end to end under Robolectric. Each test opens it on a generated photo,
 * grants storage and waits for the effect previews, then clicks buttons and checks the shown
 * bitmaps, started intents, toasts and dialogs. A real HTTP server on a free local port serves the
 * update feed, and a test sets the feed field to choose its answer before opening the editor.
 * Views that load off the main thread are polled with await, and feed answers are awaited by
 * counting served requests and then idling the main looper.
 */
package flower.crown.editor.photo.FlappeX;

import static flower.crown.editor.photo.FlappeX.TestSupport.LEFT;
import static flower.crown.editor.photo.FlappeX.TestSupport.RIGHT;
import static flower.crown.editor.photo.FlappeX.TestSupport.answerPermission;
import static flower.crown.editor.photo.FlappeX.TestSupport.await;
import static flower.crown.editor.photo.FlappeX.TestSupport.photo;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import imageprocessors.ImageFilters;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import utils.Data;

@RunWith(RobolectricTestRunner.class)
public class DashbordTest {

    /**
     * Version 0, so the update dialog stays out of every test that does not set its own feed.
     */
    private static final String NO_UPDATE = feed("0", "1", "1");

    private final Application app = RuntimeEnvironment.getApplication();
    // The update feed, served on this machine; Data.update_alert points the app at it.
    private HttpServer server;
    private String feed = NO_UPDATE;
    /**
     * Atomic because the server's handler threads increment it while the test thread polls it.
     */
    private final AtomicInteger feedsServed = new AtomicInteger();

    /**
     * The keys match Update's fields; text and versionname are fixed, and both show up in the
     * update dialog message checked below.
     */
    private static String feed(String version, String displaydialogue, String forceuse) {
        return "{\"version\":\"" + version + "\",\"displaydialogue\":\"" + displaydialogue + "\",\"text\":\"More crowns.\","
                + "\"forceuse\":\"" + forceuse + "\",\"versionname\":\"1.1\"}";
    }

    @Before
    public void serveTheUpdateFeed() throws Exception {
        // Port 0 lets the system pick a free port and backlog 0 takes its default, so tests never
        // collide on a fixed port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/update.json", exchange -> {
            // feed is read on every request, so a test can change it between two openEditor calls
            // and the next request gets the new answer.
            byte[] body = feed.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            // Counted only after the body stream is closed, so a count means the whole answer has
            // been sent.
            feedsServed.incrementAndGet();
        });
        server.start();
        // Set again in each test because the port changes with every server.
        Data.update_alert = "http://127.0.0.1:" + server.getAddress().getPort() + "/update.json";
    }

    @After
    public void stopTheFeed() {
        // stop(0) closes at once, without waiting for exchanges still in progress.
        server.stop(0);
    }

    /** Opens the editor on a photo, as MainActivity does, and grants storage when it asks. */
    private Dashbord openEditor(int width, int height) throws Exception {
        // The photo is written under the app's files folder plus folder_name as temp_photo; the
        // first test reads the same path back to build its thumbnail.
        File photo = photo(new File(app.getFilesDir() + Data.folder_name, "temp_photo"), width, height);
        Intent intent = new Intent(app, Dashbord.class).putExtra("PHOTOURI", Uri.fromFile(photo).toString());
        // setup() takes the activity through create, start and resume, and the storage request is
        // made during these steps.
        Dashbord activity = Robolectric.buildActivity(Dashbord.class, intent).setup().get();
        // Answers that pending request, then await polls until the effect_black preview has a
        // drawable.
        answerPermission(activity, PackageManager.PERMISSION_GRANTED);
        await(() -> ((ImageView) activity.findViewById(R.id.effect_black)).getDrawable() != null);
        return activity;
    }

    private static Bitmap bitmapOf(Dashbord activity, int id) {
        // Throws ClassCastException if the view's drawable is not a BitmapDrawable, and
        // NullPointerException if it has none.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    /** Lets a Volley answer that the feed server has sent arrive. */
    private void awaitFeed(int served) throws Exception {
        // First waits until the server has sent the served-th answer, then idles the main looper
        // in 50 ms steps with short real sleeps between them, which gives the network thread time
        // to post its result back.
        await(() -> feedsServed.get() == served);
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    @Test
    public void editorShowsThePhotoEachEffectsPreviewAndTheCrowns() throws Exception {
        Dashbord activity = openEditor(1700, 1640);

        // decodeUri halves the photo while both halves stay at least 400 wide: 1700x1640 -> 425x410.
        Bitmap shown = bitmapOf(activity, R.id.effect_main);
        assertEquals(425, shown.getWidth());
        assertEquals(410, shown.getHeight());

        // Each button previews its own effect on the 200x200 thumbnail of the photo.
        Bitmap thumb = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(app.getFilesDir() + Data.folder_name + "temp_photo"), 200, 200);
        ImageFilters filters = new ImageFilters();
        // sameAs compares size, config and every pixel, so these checks pin each preview's
        // settings: gamma 1.8 on every channel, the plain Gaussian kernel, cyan shading and smooth
        // with centre weight 100.
        assertTrue(bitmapOf(activity, R.id.effect_gamma).sameAs(filters.applyGammaEffect(thumb, 1.8, 1.8, 1.8)));
        assertTrue(bitmapOf(activity, R.id.effect_gaussian_blue).sameAs(filters.applyGaussianBlurEffect(thumb)));
        assertTrue(bitmapOf(activity, R.id.effect_sheding_cyan).sameAs(filters.applyShadingFilter(thumb, Color.CYAN)));
        assertTrue(bitmapOf(activity, R.id.effect_smooth).sameAs(filters.applySmoothEffect(thumb, 100)));

        RecyclerView crowns = activity.findViewById(R.id.recycleview);
        // 57 crowns in the list; the await then waits until the first item's image has loaded.
        assertEquals(57, crowns.getAdapter().getItemCount());
        await(() -> crowns.getChildCount() > 0 && ((ImageView) crowns.getChildAt(0)).getDrawable() != null);
    }

    @Test
    public void effectButtonShowsItsFilterOnThePhoto() throws Exception {
        Dashbord activity = openEditor(400, 400);
        activity.findViewById(R.id.img_effect).performClick();
        View loading = activity.findViewById(R.id.custom_loading_view);

        activity.findViewById(R.id.effect_invert).performClick();
        // The loading view is visible right after the click and gone later, so the filter finishes
        // after the click handler returns and the check must wait for it.
        assertEquals(View.VISIBLE, loading.getVisibility());
        await(() -> loading.getVisibility() == View.GONE);

        Bitmap shown = bitmapOf(activity, R.id.effect_main);
        // Color.rgb is opaque, so this also expects the inverted photo to keep full alpha; x 10 is
        // expected to come from LEFT and x 390 from RIGHT.
        assertEquals(Color.rgb(255 - Color.red(LEFT), 255 - Color.green(LEFT), 255 - Color.blue(LEFT)), shown.getPixel(10, 10));
        assertEquals(Color.rgb(255 - Color.red(RIGHT), 255 - Color.green(RIGHT), 255 - Color.blue(RIGHT)), shown.getPixel(390, 10));
    }

    @Test
    public void crownTapPutsTheCrownOnThePhoto() throws Exception {
        Dashbord activity = openEditor(400, 400);
        RecyclerView crowns = activity.findViewById(R.id.recycleview);
        View stickers = activity.findViewById(R.id.sticker_view);
        Bitmap crown = BitmapFactory.decodeResource(activity.getResources(), R.drawable.cr_1);
        Bitmap drawn = Bitmap.createBitmap(stickers.getWidth(), stickers.getHeight(), Bitmap.Config.ARGB_8888);
        stickers.draw(new Canvas(drawn));
        // Before any tap, the centre of the sticker layer must differ from the crown's centre, so
        // the check after the tap cannot pass by chance.
        assertNotEquals(crown.getPixel(crown.getWidth() / 2, crown.getHeight() / 2), drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2));

        // The first item is expected to add cr_1, with its centre pixel landing on the centre of
        // the sticker layer.
        crowns.getChildAt(0).performClick();
        stickers.draw(new Canvas(drawn));
        assertEquals(crown.getPixel(crown.getWidth() / 2, crown.getHeight() / 2), drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2));
    }

    @Test
    public void panelButtonsSwitchBetweenEffectsAndCrowns() throws Exception {
        Dashbord activity = openEditor(400, 400);
        RecyclerView crowns = activity.findViewById(R.id.recycleview);
        View effects = activity.findViewById(R.id.horizontalScrollView);

        activity.findViewById(R.id.img_effect).performClick();
        assertEquals(View.VISIBLE, effects.getVisibility());
        assertEquals(View.GONE, crowns.getVisibility());

        // The two panels exclude each other: showing one hides the other, and the crown list keeps
        // all 57 items.
        activity.findViewById(R.id.img_overlay).performClick();
        assertEquals(View.GONE, effects.getVisibility());
        assertEquals(View.VISIBLE, crowns.getVisibility());
        assertEquals(57, crowns.getAdapter().getItemCount());
    }

    @Test
    public void rotateTurnsThePhotoAndPreviewsAQuarterATap() throws Exception {
        Dashbord activity = openEditor(400, 400);
        for (int turn = 1; turn <= 2; turn++) {
            activity.findViewById(R.id.img_rotate).performClick();
            // idleFor runs the main looper for a second so that the rotation has finished before
            // the angles are read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Each tap adds a quarter turn to both the photo and the tint preview: 90 after the
            // first tap and 180 after the second.
            assertEquals(90f * turn, activity.findViewById(R.id.effect_main).getRotation(), 0);
            assertEquals(90f * turn, activity.findViewById(R.id.effect_tint).getRotation(), 0);
        }
    }

    @Test
    public void saveWritesTheEditedPhotoAndToastsItsPath() throws Exception {
        Dashbord activity = openEditor(400, 400);
        activity.findViewById(R.id.img_save).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);

        // The toast reads "Image saved at " followed by the absolute path, which is cut out here.
        String path = ShadowToast.getTextOfLatestToast().substring("Image saved at ".length());
        File saved = new File(path);
        assertEquals(new File(Environment.getExternalStorageDirectory() + Data.folder_name), saved.getParentFile());
        // The file sits in external storage plus folder_name, and its name is Flower_crown_, then
        // one or more digits, then .png.
        assertTrue(saved.getName().matches("Flower_crown_\\d+\\.png"));
        Bitmap image = BitmapFactory.decodeFile(path);
        // The saved image is as wide as the main view, and the media scanner was asked to scan the
        // new file.
        assertEquals(activity.findViewById(R.id.main).getWidth(), image.getWidth());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));
    }

    /** Installs an app whose activity takes what filter takes. */
    private void install(String packageName, IntentFilter filter) {
        // The activity class is the package name plus .Main, so every installed package gets its
        // own component.
        ComponentName activity = new ComponentName(packageName, packageName + ".Main");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addActivityIfNotPresent(activity);
        // Implicit startActivity resolves only activities whose filter has CATEGORY_DEFAULT, so
        // the category is added to every filter.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(activity, filter);
    }

    /** Shares the editor's picture with one button; returns the last intent the editor started. */
    private Intent share(Dashbord activity, int button) throws Exception {
        activity.findViewById(button).performClick();
        // Taken right after the click, while the progress dialog is still showing, so the await
        // watches this dialog and not a later one.
        Dialog progress = ShadowDialog.getLatestDialog();
        await(() -> !progress.isShowing());
        // The screenshot asked for storage again.
        answerPermission(activity, PackageManager.PERMISSION_GRANTED);
        // getNextStartedActivity consumes the intent from the queue, so each call returns a later
        // one.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void shareButtonsSendThePictureToTheirApps() throws Exception {
        Dashbord activity = openEditor(400, 400);
        // Every share button sends this same PNG, written to temp under external storage plus
        // folder_name.
        Uri picture = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + Data.folder_name + "temp/fc.png"));

        Intent all = share(activity, R.id.img_share_all);
        assertEquals(Intent.ACTION_CHOOSER, all.getAction());
        Intent send = all.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(picture, send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(BitmapFactory.decodeFile(picture.getPath()) != null);

        // The profile-picture button also goes through a chooser, but with ACTION_ATTACH_DATA and
        // the picture as the data URI.
        Intent profile = share(activity, R.id.img_profile_pic).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, profile.getAction());
        assertEquals(picture, profile.getData());

        // As Android does, an intent that no installed app takes is refused; Facebook is installed.
        shadowOf(app).checkActivities(true);
        // requestPermissions itself starts the permission controller's activity, so that activity
        // must also resolve once activities are checked.
        install(app.getPackageManager().getPermissionControllerPackageName(), new IntentFilter(PackageManager.ACTION_REQUEST_PERMISSIONS));
        IntentFilter images = new IntentFilter(Intent.ACTION_SEND);
        images.addDataType("image/*");
        install("com.facebook.katana", images);

        // The intent names the installed package as its target and carries ACTION_SEND and the
        // same stream.
        Intent toFacebook = share(activity, R.id.img_facebook);
        assertEquals("com.facebook.katana", toFacebook.getPackage());
        assertEquals(Intent.ACTION_SEND, toFacebook.getAction());
        assertEquals(picture, toFacebook.getParcelableExtra(Intent.EXTRA_STREAM));

        // The package this button targets is not installed, so the next started intent is not
        // aimed at it, and the editor shows an apology toast instead.
        assertNotEquals("com.instagram.android", share(activity, R.id.img_instagram).getPackage());
        assertEquals("Sorry!! make sure you have Instagram installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreAppsPromotesAnAppOnTheStore() throws Exception {
        Dashbord activity = openEditor(400, 400);
        activity.findViewById(R.id.btn_ads).performClick();
        // The latest dialog is the one btn_ads opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work the click queued; activities are not checked here, so the market
        // URI is taken on the first try.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Uri.parse("market://details?id=" + activity.getString(R.string.promoted_app_package)),
                shadowOf(activity).getNextStartedActivity().getData());
    }

    private AlertDialog exitDialog(Dashbord activity) {
        // Back does not close the editor directly; it opens a dialog, which is fetched here as the
        // latest one.
        activity.onBackPressed();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void backOffersExitRateAndCancel() throws Exception {
        Dashbord activity = openEditor(400, 400);

        AlertDialog dialog = exitDialog(activity);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // NEGATIVE only dismisses: the dialog closes and the editor keeps running.
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        exitDialog(activity).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // NEUTRAL opens the store listing of this app's own package.
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), shadowOf(activity).getNextStartedActivity().getData());

        // No store app: the store's web page, in a browser.
        shadowOf(app).checkActivities(true);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("https");
        // Only an https viewer is installed, so the market URI fails and the web listing opens
        // instead.
        install("org.example.browser", web);
        exitDialog(activity).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + app.getPackageName()),
                shadowOf(activity).getNextStartedActivity().getData());

        exitDialog(activity).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // POSITIVE finishes the editor.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newerVersionInTheFeedShowsTheUpdateDialogAndForcedNoCloses() throws Exception {
        // Feed version 2 with both flags at 1: the dialog shows, and because forceuse is 1, NO
        // finishes the editor.
        feed = feed("2", "1", "1");
        Dashbord activity = openEditor(400, 400);
        awaitFeed(1);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message joins the current version name, the feed's versionname and its text, one per
        // line.
        assertEquals("Your current version is: 1.0\nNew version is: 1.1\nMore crowns.",
                ((TextView) dialog.findViewById(R.id.txt_update)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void updateDialogOnlyForANewerVersionWithDisplaydialogueOne() throws Exception {
        // Version 1 brings no dialog, and neither does version 2 with displaydialogue 0; the
        // single assertNull covers both because no dialog has been shown at all by that point.
        feed = feed("1", "1", "1");
        openEditor(400, 400);
        awaitFeed(1);
        feed = feed("2", "0", "1");
        openEditor(400, 400);
        awaitFeed(2);
        assertNull(ShadowDialog.getLatestDialog());

        // Not forced: NO closes the dialog only.
        feed = feed("2", "1", "0");
        Dashbord activity = openEditor(400, 400);
        awaitFeed(3);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backArrowClosesTheEditor() throws Exception {
        Dashbord activity = openEditor(400, 400);
        activity.findViewById(R.id.img_left).performClick();
        // img_left finishes the editor at once, without the exit dialog that back opens.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedPermissionsAreExplainedAndAskedAgain() throws Exception {
        // Stored directly in the files folder, so this test does not depend on folder_name.
        File photo = photo(new File(app.getFilesDir(), "photo.png"), 400, 400);
        Dashbord activity = Robolectric.buildActivity(Dashbord.class,
                new Intent(app, Dashbord.class).putExtra("PHOTOURI", Uri.fromFile(photo).toString())).setup().get();
        // A cancelled request answers with empty arrays: nothing to explain, nothing asked again.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Called with no results: the empty-array answer must open no explanation and make no new
        // request, so the last request stays the same object.
        answerPermission(activity);
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
        // Storage denied: an explanation dialog must show and then ask under code 100 again.
        answerPermission(activity, PackageManager.PERMISSION_DENIED);
        assertExplainedAndAskedAgain(activity, "WRITE STORAGE permission must needed for editing images",
                Manifest.permission.WRITE_EXTERNAL_STORAGE, 100);

        // The internet answer is delivered directly under 101, since no step in this test triggers
        // that request.
        activity.onRequestPermissionsResult(101, new String[]{Manifest.permission.INTERNET}, new int[]{PackageManager.PERMISSION_DENIED});
        assertExplainedAndAskedAgain(activity, "INTERNET permission must needed for improving your user experience",
                Manifest.permission.INTERNET, 101);
    }

    private static void assertExplainedAndAskedAgain(Dashbord activity, String why, String permission, int requestCode) {
        AlertDialog explanation = (AlertDialog) ShadowDialog.getLatestDialog();
        // android.R.id.message is the AlertDialog's message view.
        assertEquals(why, ((TextView) explanation.findViewById(android.R.id.message)).getText().toString());
        // Recorded before OK, so the next check can prove that a new request was made rather than
        // the old one still being the last.
        ShadowActivity.PermissionsRequest denied = shadowOf(activity).getLastRequestedPermission();
        explanation.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(denied, shadowOf(activity).getLastRequestedPermission());
        assertEquals(requestCode, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{permission}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Grants the re-asked permission so no request is left pending for the rest of the test.
        answerPermission(activity, PackageManager.PERMISSION_GRANTED);
    }
}
