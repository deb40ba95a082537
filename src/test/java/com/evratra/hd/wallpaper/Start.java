/*
 * Brings up HomeActivity against the stub server and reads its state back out. The grid's data
 * list is reached by reflection, and the main looper is run between real-time sleeps so that
 * background loads can post their results. The action bar texts, the drawer labels and the cell
 * titles are then printed, and the laid-out window is drawn into a bitmap.
 */
package com.evratra.hd.wallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evratra.backgrounds.hd.wallpapers.R;
import com.evratra.hd.wallpaper.data.model.WallpaperModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.util.List;

import stubserver.WallpaperServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README): starts the stub server, launches the app as Android does (its
 * application, then HomeActivity), prints what the home screen shows and writes a PNG of the
 * window to target/home.png. Its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        WallpaperServer.start();
        // setup() runs the activity through create, start and resume and its first layout, so the
        // decor view has a real size when it is drawn below.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Object recent = home.getSupportFragmentManager().getFragments().get(0);
        // Reads two private fields by reflection, mAdapter on the first fragment and then mData on
        // that adapter. If either field is renamed, this line fails.
        List<WallpaperModel> cells = ReflectionHelpers.getField(ReflectionHelpers.getField(recent, "mAdapter"), "mData");
        // The loop takes about three seconds in all. The sleeps let loader threads finish in real
        // time, and each idle runs whatever they posted to the main looper.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(home.getMainLooper()).idle();
        }
        System.out.println("Title: " + home.getSupportActionBar().getTitle());
        System.out.println("Subtitle: " + home.getSupportActionBar().getSubtitle());
        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row, so the labels can be read
            // without the drawer ever being opened.
            View row = drawer.getAdapter().getView(i, null, drawer);
            System.out.println("Drawer row: " + ((TextView) row.findViewById(R.id.lblTitle)).getText());
        }
        System.out.println("Cells in the grid: " + cells.size());
        for (WallpaperModel cell : cells) {
            System.out.println("Cell: " + cell.Title);
        }

        View decor = home.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, so the run must start where a
        // target directory exists.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote target/home.png");
    }
}
