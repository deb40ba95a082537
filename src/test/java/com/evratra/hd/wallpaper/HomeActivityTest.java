/*
 * Robolectric tests for the home activity's shell: its crash handler, drawer navigation, back
 * stack, referrer parsing, feedback and rating intents, and rotation. Each test starts a
 * WallpaperServer and a fully set-up activity. The action bar subtitle identifies the screen on
 * show and is matched against the menus array by drawer row.
 */
package com.evratra.hd.wallpaper;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.evratra.backgrounds.hd.wallpapers.R;
import com.evratra.hd.wallpaper.data.Fetcher;
import com.evratra.hd.wallpaper.data.model.WallpaperModel;
import com.evratra.hd.wallpaper.data.repository.FavoritesRepository;
import com.evratra.hd.wallpaper.fragment.FavoritesFragment;
import com.evratra.hd.wallpaper.helper.AnalyticsHelper;
import com.evratra.hd.wallpaper.helper.BHDUncaughtExceptionHandler;

import com.v2xpress.staggeredgid.StaggeredGridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.WallpaperServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private WallpaperServer server;
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    @Before
    public void start() throws Exception {
        server = WallpaperServer.start();
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
    }

    @After
    public void stop() {
        server.stop();
    }

    private String subtitle() {
        return String.valueOf(home.getSupportActionBar().getSubtitle());
    }

    @Test
    public void startsWithRecentAndDrawerRowsShowTheirScreens() {
        // Setting up the activity is enough to install the crash handler as the process default.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof BHDUncaughtExceptionHandler);
        String[] menus = home.getResources().getStringArray(R.array.menus);
        assertEquals(menus[0], subtitle());
        // Rows 1 to 4 each push a screen, which together with the first screen's entry makes five
        // back-stack entries.
        for (int row = 1; row <= 4; row++) {
            TestSupport.openDrawerRow(home, row);
            assertEquals(menus[row], subtitle());
        }
        assertEquals(5, home.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void uncaughtExceptionIsHandedOnToThePreviousHandler() {
        List<Throwable> seen = new ArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // A recording default is installed before the handler is built, because the handler
        // captures the default at construction; the finally restores the real default for later
        // tests.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> seen.add(e));
        try {
            BHDUncaughtExceptionHandler handler = new BHDUncaughtExceptionHandler();
            handler.build(home);
            RuntimeException crash = new RuntimeException("crash");
            handler.uncaughtException(Thread.currentThread(), crash);
            assertEquals(1, seen.size());
            assertSame(crash, seen.get(0));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    @Test
    public void analyticsReferrerMapBranches() {
        // Null gives an empty map, and so does a URI without a query, as the last assertion
        // checks.
        assertTrue(AnalyticsHelper.getReferrerMapFromUri(null).isEmpty());
        Map<String, String> direct = AnalyticsHelper.getReferrerMapFromUri(
                Uri.parse("http://app.example/open?utm_source=news&utm_medium=mail"));
        assertEquals("news", direct.get("utm_source"));
        assertEquals("mail", direct.get("utm_medium"));
        // Without a referrer parameter the utm values come straight from the query; with one, they
        // come from its decoded value read as a query string.
        Map<String, String> referrer = AnalyticsHelper.getReferrerMapFromUri(
                Uri.parse("http://app.example/open?referrer=" + Uri.encode("utm_source=store&utm_campaign=launch")));
        assertEquals("store", referrer.get("utm_source"));
        assertEquals("launch", referrer.get("utm_campaign"));
        assertTrue(AnalyticsHelper.getReferrerMapFromUri(Uri.parse("file:///sdcard/a")).isEmpty());
    }

    @Test
    public void feedbackAndRateStartTheirIntentsAndKeepTheDrawerOpen() {
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        View menu = home.findViewById(R.id.menu_frame);
        drawer.openDrawer(menu);
        // Twenty frames of 50 ms give the drawer a full second of animation time to finish
        // opening.
        for (int frame = 0; frame < 20; frame++) {
            // The drawer slides in as it is drawn; each frame here advances it.
            shadowOf(home.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(menu));
        // Row 5 starts a send intent to the support address with subject BHD, and row 6 opens the
        // store page for the app's own package; neither row closes the drawer.
        TestSupport.openDrawerRow(home, 5);
        Intent mail = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("BHD", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        TestSupport.openDrawerRow(home, 6);
        Intent rate = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + home.getPackageName(), rate.getDataString());
        assertTrue(drawer.isDrawerOpen(menu));
    }

    @Test
    public void backReturnsToTheScreenUnderneathAndRefreshesIt() {
        String[] menus = home.getResources().getStringArray(R.array.menus);
        TestSupport.openDrawerRow(home, 3);
        TestSupport.openDrawerRow(home, 1);
        // A favourite added while the popular screen covers favourites must appear once back
        // returns there, so exactly one data row is expected, header rows excluded.
        WallpaperModel wallpaper = new WallpaperModel();
        wallpaper.Id = "7";
        wallpaper.PictureId = "p007";
        wallpaper.Ratio = 1.5f;
        new FavoritesRepository(home).add(wallpaper);
        home.onBackPressed();
        shadowOf(home.getMainLooper()).idle();
        assertEquals(menus[3], subtitle());
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FavoritesFragment) {
                StaggeredGridView grid = (StaggeredGridView) fragment.getView().findViewById(R.id.sgvItems);
                assertEquals(1, grid.getAdapter().getCount() - grid.getHeaderViewsCount());
            }
        }
        home.onBackPressed();
        shadowOf(home.getMainLooper()).idle();
        assertEquals(menus[0], subtitle());
        // After the action with the empty title is clicked, one back press is taken without
        // finishing; the next back on the first screen finishes the activity.
        TestSupport.clickAction(home, "");
        assertFalse(home.isFinishing());
        home.onBackPressed();
        shadowOf(home.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void rotationRebuildsResolutionAndPadsTheDrawerMenu() {
        // Adding the land qualifier and sending the new configuration reruns the activity's
        // configuration handling: the thumbnail width becomes a quarter of the new screen width
        // (800 pixels give 200), and the drawer menu gets top padding.
        RuntimeEnvironment.setQualifiers("+land");
        Configuration landscape = home.getResources().getConfiguration();
        controller.configurationChange(landscape);
        assertEquals(home.getResources().getDisplayMetrics().widthPixels / 4, Fetcher.getResolution().thumbWidth);
        assertTrue(home.findViewById(R.id.menu_frame).getPaddingTop() > 0);
    }
}
