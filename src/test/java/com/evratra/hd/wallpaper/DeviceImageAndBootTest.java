/*
 * Robolectric tests for entry points that do not start at the home screen: an image shared through
 * the system's attach-data intent into the crop screen, the same intent without a readable image,
 * and the boot broadcast. A content provider registered under the media authority answers the
 * image lookups. The WallpaperHints shadow records the size suggested to the wallpaper manager, so
 * each test can compare it.
 */
package com.evratra.hd.wallpaper;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.edmodo.cropper.CropImageView;
import com.evratra.backgrounds.hd.wallpapers.R;
import com.evratra.hd.wallpaper.data.Fetcher;
import com.evratra.hd.wallpaper.data.repository.HistoryRepository;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

import stubserver.WallpaperServer;

import static com.evratra.hd.wallpaper.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.WallpaperHints.class)
public class DeviceImageAndBootTest {
    /**
     * The media provider, Android's part: it answers the DATA column with one image file's path,
     * or, with no file set, has no such column, as providers other than the media store.
     */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static so a test can set it before an activity queries; null selects the answer without
         * columns.
         */
        static File image;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (image == null) {
                // A row with no columns means a lookup of the DATA column finds nothing, as for a
                // content URI that has no file path behind it.
                MatrixCursor cursor = new MatrixCursor(new String[0]);
                cursor.addRow(new Object[0]);
                return cursor;
            }
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {image.getAbsolutePath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private WallpaperServer server;

    @Before
    public void start() throws Exception {
        // The shadow's record is static and would outlive a test, so it is cleared first; the boot
        // test relies on it being null before any size is stored.
        TestSupport.WallpaperHints.suggested = null;
        server = WallpaperServer.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void useAsOpensTheCropAndApplySetsTheImageWithoutHistory() throws Exception {
        // Writes a real image fetched from the WallpaperServer into the cache directory, so the
        // provider can point the DATA column at a readable file.
        MediaProvider.image = new File(app.getCacheDir(), "photo.jpg");
        Files.write(MediaProvider.image.toPath(), PreviewTest.fetch("http://cdn.imagehost.example/i/photo/w-200"));
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        Intent useAs = new Intent(Intent.ACTION_ATTACH_DATA)
                .setDataAndType(Uri.parse("content://media/external/images/media/1"), "image/jpeg");
        // Resolving through the package manager checks that the manifest routes attach-data
        // intents with an image type to WallpaperSetterActivity.
        ResolveInfo target = app.getPackageManager().resolveActivity(useAs, 0);
        assertEquals(WallpaperSetterActivity.class.getName(), target.activityInfo.name);

        WallpaperSetterActivity setter = Robolectric.buildActivity(WallpaperSetterActivity.class, useAs).setup().get();
        assertTrue(((CropImageView) setter.findViewById(R.id.cropImageView)).getDrawable() != null);
        // Applying completes in the background, so the test waits for the activity to finish
        // before reading results.
        TestSupport.clickAction(setter, setter.getString(R.string.text_apply));
        waitUntil(setter::isFinishing);
        // The stored size, the hinted size and the applied bitmap all have a height of 200, and
        // this path adds nothing to the history.
        int[] size = Fetcher.getLastSettedSize(setter);
        assertEquals(200, size[1]);
        assertArrayEquals(size, TestSupport.WallpaperHints.suggested);
        assertEquals(200, shadowOf(WallpaperManager.getInstance(setter)).getBitmap(WallpaperManager.FLAG_SYSTEM).getHeight());
        assertTrue(new HistoryRepository(setter).getHistory().isEmpty());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes only real image files
    public void useAsWithoutAReadableImageClosesTheCrop() throws Exception {
        // First case: an intent with no data at all closes the screen during setup.
        assertTrue(Robolectric.buildActivity(WallpaperSetterActivity.class,
                new Intent(Intent.ACTION_ATTACH_DATA)).setup().get().isFinishing());
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        Intent useAs = new Intent(Intent.ACTION_ATTACH_DATA)
                .setDataAndType(Uri.parse("content://media/external/images/media/2"), "image/jpeg");
        // Second case: the provider answers without a DATA column.
        MediaProvider.image = null;
        assertTrue(Robolectric.buildActivity(WallpaperSetterActivity.class, useAs).setup().get().isFinishing());
        // Third case: the path names a file that was never written, so there is nothing to decode.
        MediaProvider.image = new File(app.getCacheDir(), "deleted.jpg");
        assertTrue(Robolectric.buildActivity(WallpaperSetterActivity.class, useAs).setup().get().isFinishing());
    }

    @Test
    public void bootSuggestsTheLastStoredSizeOnlyWhenOneIsStored() {
        // With no size stored, the boot receiver must suggest nothing; idling runs the receiver on
        // the main looper.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(app.getMainLooper()).idle();
        assertNull(TestSupport.WallpaperHints.suggested);

        // Once a size is stored, the same broadcast suggests exactly that size, width then height.
        Fetcher.setLastSettedSize(app, new int[] {640, 960});
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(app.getMainLooper()).idle();
        assertArrayEquals(new int[] {640, 960}, TestSupport.WallpaperHints.suggested);
    }
}
