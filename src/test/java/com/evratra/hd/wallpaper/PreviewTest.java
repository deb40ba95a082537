/*
 * Robolectric tests for the preview screen and what it leads to: tags that search, the favourite
 * star, downloads with notifications, setting a wallpaper through the crop screen, and failures.
 * Each test starts a WallpaperServer and the home activity, taps the first Recent thumbnail, and
 * builds PreviewActivity from the intent the tap recorded, because Robolectric records started
 * activities instead of launching them. Background work is awaited with waitUntil. The
 * WallpaperHints shadow captures the size suggested to the wallpaper manager.
 */
package com.evratra.hd.wallpaper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evratra.backgrounds.hd.wallpapers.R;
import com.evratra.hd.wallpaper.data.Fetcher;
import com.evratra.hd.wallpaper.data.enums.SizeEnum;
import com.evratra.hd.wallpaper.data.model.WallpaperModel;
import com.evratra.hd.wallpaper.data.repository.FavoritesRepository;
import com.evratra.hd.wallpaper.data.repository.HistoryRepository;
import com.evratra.hd.wallpaper.view.TagView;
import com.evratra.hd.wallpaper.view.WallpaperThumbnailView;
import com.edmodo.cropper.CropImageView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import stubserver.WallpaperServer;

import static com.evratra.hd.wallpaper.TestSupport.find;
import static com.evratra.hd.wallpaper.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.WallpaperHints.class)
public class PreviewTest {
    private WallpaperServer server;
    private HomeActivity home;

    @Before
    public void start() throws Exception {
        server = WallpaperServer.start();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Taps the first thumbnail of the Recent grid and opens the preview it asks for. */
    private ActivityController<PreviewActivity> openPreview() {
        View content = home.findViewById(R.id.content_frame);
        // Thumbnails appear only after the first page loads in the background, hence the wait
        // before the click.
        waitUntil(() -> find(content, WallpaperThumbnailView.class, v -> true) != null);
        find(content, WallpaperThumbnailView.class, v -> true).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PreviewActivity.class, intent).setup();
    }

    /** The intent that opened SetWallpaperActivity, if one did. */
    private TextView emptyView() {
        // Finds the favourites or history screen's empty-state label by its id inside the content
        // frame.
        return find(home.findViewById(R.id.content_frame), TextView.class, v -> v.getId() == R.id.emptyView);
    }

    /**
     * Consumes recorded started intents in order until one targets SetWallpaperActivity,
     * discarding the others; returns null once none is left.
     */
    private static Intent startedSetWallpaper(PreviewActivity preview) {
        for (Intent next; (next = shadowOf(preview).getNextStartedActivity()) != null; ) {
            if (next.getComponent().getClassName().equals(SetWallpaperActivity.class.getName())) {
                return next;
            }
        }
        return null;
    }

    /** The title of the download notification, once there is one. */
    private static String title(NotificationManager notifications) {
        // Gives an empty string until a notification exists, so waitUntil can keep comparing it
        // with the expected title.
        return shadowOf(notifications).getAllNotifications().isEmpty() ? ""
                : String.valueOf(shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle());
    }

    /**
     * Fetches the bytes the app should have saved, for a byte-for-byte comparison; package-visible
     * so DeviceImageAndBootTest can use it too.
     */
    static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    @Test
    public void previewShowsTheWallpaperAndATagSearches() {
        PreviewActivity preview = openPreview().get();
        WallpaperModel wallpaper = (WallpaperModel) preview.getIntent().getSerializableExtra("wallpaper");
        assertEquals("Mountain 1", ((TextView) preview.findViewById(R.id.lblTitle)).getText().toString());
        assertEquals("owner2", ((TextView) preview.findViewById(R.id.lblOwner)).getText().toString());
        assertEquals("http://photos.example/owner2", ((TextView) preview.findViewById(R.id.lblOwnerLink)).getText().toString());
        // The license label is the entry of license_names at the model's License index.
        assertEquals(preview.getResources().getStringArray(R.array.license_names)[wallpaper.License],
                ((TextView) preview.findViewById(R.id.lblLicense)).getText().toString());
        LinearLayout tags = (LinearLayout) preview.findViewById(R.id.pnlTags);
        // Four comma-separated parts, one of them empty, become three tag views, so child 1 is
        // night.
        assertEquals("city,night,,lights", wallpaper.Tags);
        assertEquals(3, tags.getChildCount());
        waitUntil(() -> ((ImageView) preview.findViewById(R.id.imgOwner)).getDrawable() != null
                && ((ImageView) preview.findViewById(R.id.imgPreview)).getDrawable() != null);

        tags.getChildAt(1).performClick();
        Intent search = shadowOf(preview).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("night", search.getStringExtra("term"));
        assertTrue(tags.getChildAt(0) instanceof TagView);
    }

    @Test
    public void starTogglesTheFavouriteAndFavoritesListsAndClearsIt() {
        PreviewActivity preview = openPreview().get();
        ImageButton star = (ImageButton) preview.findViewById(R.id.btnFavorite);
        // getCreatedFromResId tells which drawable the star shows; three clicks toggle it on, off
        // and on, leaving one favourite stored.
        assertEquals(R.drawable.ic_action_rating_not_important, shadowOf(star.getDrawable()).getCreatedFromResId());
        star.performClick();
        assertEquals(R.drawable.ic_action_rating_important, shadowOf(star.getDrawable()).getCreatedFromResId());
        star.performClick();
        assertEquals(R.drawable.ic_action_rating_not_important, shadowOf(star.getDrawable()).getCreatedFromResId());
        star.performClick();
        assertEquals(1, new FavoritesRepository(home).getFavorites().size());

        TestSupport.openDrawerRow(home, 3);
        TextView empty = emptyView();
        assertEquals(View.GONE, empty.getVisibility());
        TestSupport.clickAction(home, home.getString(R.string.text_clear_all));
        // A negative answer keeps the favourite; a positive one clears it and shows the empty
        // label.
        TestSupport.answerDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, new FavoritesRepository(home).getFavorites().size());
        TestSupport.clickAction(home, home.getString(R.string.text_clear_all));
        TestSupport.answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, new FavoritesRepository(home).getFavorites().size());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void downloadSavesTheImageWithNotificationsOnlyOnce() throws Exception {
        PreviewActivity preview = openPreview().get();
        preview.findViewById(R.id.btnDownload).performClick();
        // Downloads are saved under the external storage directory in BHD/Images, named by picture
        // id plus .jpg.
        File file = new File(Environment.getExternalStorageDirectory(), "BHD/Images/p001.jpg");
        byte[] image = fetch(Fetcher.getImageUrl("p001", SizeEnum.Full));
        NotificationManager notifications = (NotificationManager) preview.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification title becomes the downloaded text when saving finishes, and that is
        // what the wait watches.
        waitUntil(() -> preview.getString(R.string.text_downloaded, "p001.jpg").equals(title(notifications)));
        assertArrayEquals(image, Files.readAllBytes(file.toPath()));
        Notification done = shadowOf(notifications).getAllNotifications().get(0);
        // The finished notification's intent opens the saved file.
        Intent view = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(Uri.fromFile(file), view.getData());

        // A second download of the same picture is refused with a toast instead of fetching again.
        preview.findViewById(R.id.btnDownload).performClick();
        assertEquals(preview.getString(R.string.text_already_downloaded), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDownloadOfUnknownLengthCompletesToo() throws Exception {
        PreviewActivity preview = openPreview().get();
        byte[] image = fetch(Fetcher.getImageUrl("p001", SizeEnum.Full));
        // A response length of 0 makes HttpServer send the body chunked with no Content-Length,
        // which checks that saving does not depend on a known length.
        HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        chunked.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(image);
            }
        });
        chunked.start();
        // The app's requests go through the proxy port named by http.proxyPort, so pointing that
        // property at the chunked server redirects the download; the finally puts it back.
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", String.valueOf(chunked.getAddress().getPort()));
        try {
            preview.findViewById(R.id.btnDownload).performClick();
            NotificationManager notifications = (NotificationManager) preview.getSystemService(Context.NOTIFICATION_SERVICE);
            waitUntil(() -> preview.getString(R.string.text_downloaded, "p001.jpg").equals(title(notifications)));
            File file = new File(Environment.getExternalStorageDirectory(), "BHD/Images/p001.jpg");
            assertArrayEquals(image, Files.readAllBytes(file.toPath()));
        } finally {
            System.setProperty("http.proxyPort", port);
            chunked.stop(0);
        }
    }

    @Test
    public void setWallpaperCropsAppliesRecordsAndCountsAHit() throws Exception {
        PreviewActivity preview = openPreview().get();
        WallpaperModel wallpaper = (WallpaperModel) preview.getIntent().getSerializableExtra("wallpaper");
        // The server's hit count for wallpaper 1 is read before setting, so the later wait can
        // expect exactly one more.
        int hits = server.hits("1");
        preview.findViewById(R.id.btnSet).performClick();
        Intent[] started = new Intent[1];
        // The match is kept in a one-element array because a lambda cannot assign a local
        // variable.
        waitUntil(() -> (started[0] = startedSetWallpaper(preview)) != null);
        Intent intent = started[0];
        // After handing off, the preview shows its set button again and hides the installing
        // panel.
        assertEquals(View.VISIBLE, preview.findViewById(R.id.btnSet).getVisibility());
        assertEquals(View.GONE, preview.findViewById(R.id.pnlInstalling).getVisibility());
        assertEquals("1", ((WallpaperModel) intent.getSerializableExtra("wallpaper")).Id);

        ActivityController<SetWallpaperActivity> controller = Robolectric.buildActivity(SetWallpaperActivity.class, intent).setup();
        SetWallpaperActivity set = controller.get();
        CropImageView crop = (CropImageView) set.findViewById(R.id.cropImageView);
        waitUntil(() -> crop.getDrawable() != null);
        int width = set.getResources().getDisplayMetrics().widthPixels;
        int height = set.getResources().getDisplayMetrics().heightPixels;
        android.graphics.Bitmap fixed = crop.getCroppedImage();
        // The default tab crops to the screen's aspect; ratios are compared in thousandths with a
        // slack of 5, so a 480 by 800 screen gives 600, and a 300 by 500 crop also gives 600.
        assertEquals(width * 1000 / height, fixed.getWidth() * 1000 / fixed.getHeight(), 5);
        // Tab 1 keeps the whole picture at screen height, so its width is the height divided by
        // the model's Ratio: 800 / 1.5 rounds to 533.
        set.getSupportActionBar().selectTab(set.getSupportActionBar().getTabAt(1));
        android.graphics.Bitmap entire = crop.getCroppedImage();
        assertEquals(Math.round(height / wallpaper.Ratio), entire.getWidth());
        assertEquals(height, entire.getHeight());

        TestSupport.clickAction(set, set.getString(R.string.text_apply));
        waitUntil(set::isFinishing);
        assertEquals(set.getString(R.string.msg_applied), ShadowToast.getTextOfLatestToast());
        android.graphics.Bitmap applied = shadowOf(WallpaperManager.getInstance(set)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(entire.getWidth(), applied.getWidth());
        // Applying records the whole picture's size as the hint and as Fetcher's stored size, and
        // puts wallpaper 1 at the top of the history.
        assertArrayEquals(new int[] {entire.getWidth(), height}, TestSupport.WallpaperHints.suggested);
        assertArrayEquals(new int[] {entire.getWidth(), height}, Fetcher.getLastSettedSize(set));
        assertEquals("1", new HistoryRepository(set).getHistory().get(0).Id);
        waitUntil(() -> server.hits("1") == hits + 1);
        // The full image is kept in the files directory under its URL with slashes replaced by
        // plus signs, and destroying the crop screen deletes it.
        File cached = new File(set.getFilesDir(), Fetcher.getImageUrl("p001", SizeEnum.Full).replace("/", "+"));
        assertTrue(cached.exists());
        controller.destroy();
        assertFalse(cached.exists());

        // Row 4 opens the history screen, which clears through the same confirm dialog as
        // favourites.
        TestSupport.openDrawerRow(home, 4);
        TextView empty = emptyView();
        assertEquals(View.GONE, empty.getVisibility());
        TestSupport.clickAction(home, home.getString(R.string.text_clear_all));
        TestSupport.answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(new HistoryRepository(home).getHistory().isEmpty());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void failedDownloadsShowTheErrorAndLeaveNoProgress() {
        PreviewActivity preview = openPreview().get();
        // Stopping the server after the preview has opened makes both the download and the set
        // fail.
        server.stop();
        preview.findViewById(R.id.btnDownload).performClick();
        // A failed download logs under the tag Hata and posts no notification.
        waitUntil(() -> !ShadowLog.getLogsForTag("Hata").isEmpty());
        NotificationManager notifications = (NotificationManager) preview.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        preview.findViewById(R.id.btnSet).performClick();
        TextView info = (TextView) preview.findViewById(R.id.lblInstallInfo);
        // A failed set shows the error text in red in the install info label.
        waitUntil(() -> preview.getString(R.string.msg_downloading_error).contentEquals(info.getText()));
        assertEquals(Color.parseColor("#CC0000"), info.getCurrentTextColor());
        // After 250 ms of main-looper time the set button is back and the installing panel hidden,
        // and no crop screen was started.
        shadowOf(preview.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(View.VISIBLE, preview.findViewById(R.id.btnSet).getVisibility());
        assertEquals(View.GONE, preview.findViewById(R.id.pnlInstalling).getVisibility());
        assertNull(startedSetWallpaper(preview));
    }
}
