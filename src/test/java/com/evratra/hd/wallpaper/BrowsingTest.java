/*
 * Robolectric tests that drive the home activity's wallpaper lists against a local WallpaperServer
 * started fresh for each test. They cover paging the recent grid, searching, popular filters,
 * categories surviving a recreate, and a failed pull. Each test finds the grid or list of the
 * fragment on top and unwraps its adapter past any header wrapper. It waits for background loads
 * to settle the row count before asserting, and reads row titles straight from the adapter's mData
 * field.
 */
package com.evratra.hd.wallpaper;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.actionbarsherlock.widget.SearchView;
import com.evratra.backgrounds.hd.wallpapers.R;
import com.evratra.hd.wallpaper.data.model.WallpaperModel;
import com.evratra.hd.wallpaper.fragment.CategoryWallpaperFragment;
import com.evratra.hd.wallpaper.fragment.PopularFragment;
import com.meltanex.v2xpressapi.data.FetcherBase;
import com.v2xpress.staggeredgid.StaggeredGridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import stubserver.WallpaperServer;

import static com.evratra.hd.wallpaper.TestSupport.find;
import static com.evratra.hd.wallpaper.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowsingTest {
    private WallpaperServer server;
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    /**
     * The server starts before the activity, so the first load that setup triggers finds it
     * already running.
     */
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

    /** The grid or list of the screen on top, and the adapter it wraps. */
    private <T extends View> T top(Class<T> type) {
        // Walks fragments from the last added back to the first, so the most recently shown screen
        // wins; null entries and fragments without a view are skipped.
        List<Fragment> fragments = home.getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i) != null && fragments.get(i).getView() != null) {
                T view = find(fragments.get(i).getView(), type, v -> true);
                if (view != null) {
                    return view;
                }
            }
        }
        return null;
    }

    /**
     * Recent and popular screens use StaggeredGridView and categories use a ListView; either may
     * wrap its adapter, for example when header views are present, so the wrapped adapter is
     * returned and only data rows are counted.
     */
    private static ListAdapter rows(View list) {
        ListAdapter adapter = list instanceof ListView ? ((ListView) list).getAdapter()
                : ((StaggeredGridView) list).getAdapter();
        return adapter instanceof WrapperListAdapter ? ((WrapperListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /**
     * Reads the adapter's private list by reflection; the cast is unchecked, so an adapter holding
     * another element type fails with a ClassCastException when the element is used.
     */
    private static String title(ListAdapter rows, int position) {
        List<WallpaperModel> data = ReflectionHelpers.getField(rows, "mData");
        return data.get(position).Title;
    }

    @Test
    public void recentPagesByTwentyUntilAShortPage() {
        StaggeredGridView grid = top(StaggeredGridView.class);
        ListAdapter rows = rows(grid);
        // The progress image sits beside the grid in the fragment's layout, so it is looked up
        // from the grid's parent.
        ImageView progress = (ImageView) ((View) grid.getParent()).findViewById(R.id.pbProgress);
        waitUntil(() -> rows.getCount() == 20);
        assertEquals("Mountain 1", title(rows, 0));
        assertEquals(View.GONE, progress.getVisibility());
        // Pages arrive twenty at a time: the first load fills 20 rows, asking for row 19 loads the
        // next page up to 40, and asking for row 39 brings a page of only five, giving 45.
        rows.getView(19, null, grid);
        waitUntil(() -> rows.getCount() == 40);
        rows.getView(39, null, grid);
        waitUntil(() -> rows.getCount() == 45);
        // A page shorter than twenty ends the paging, so asking for the last row after it must not
        // start another pull, and the progress stays hidden.
        rows.getView(44, null, grid);
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void searchFromRecentShowsTheTermAndItsResults() {
        TestSupport.clickAction(home, "");
        SearchView search = find(home.getWindow().getDecorView(), SearchView.class, v -> true);
        assertNotNull(search);
        // Submitting the query starts SearchActivity instead of searching in place, and the term,
        // slash included, travels in the term extra.
        search.setQuery("Dusk/Dawn 1", true);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals("Dusk/Dawn 1", intent.getStringExtra("term"));

        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        CharSequence title = activity.getSupportActionBar().getTitle();
        assertTrue(title.toString().endsWith("Dusk/Dawn 1"));
        // The title is spanned text that ends with the term, and its first bold span covers
        // exactly the term.
        StyleSpan[] bold = ((Spanned) title).getSpans(0, title.length(), StyleSpan.class);
        assertEquals("Dusk/Dawn 1", title.subSequence(((Spanned) title).getSpanStart(bold[0]),
                ((Spanned) title).getSpanEnd(bold[0])).toString());
        ListAdapter rows = rows(activity.findViewById(R.id.sgvItems));
        waitUntil(() -> rows.getCount() == 1);
        assertEquals("Dusk/Dawn 11", title(rows, 0));
    }

    @Test
    public void popularLoadsFilterZeroAndANewFilterReplacesTheRows() throws Exception {
        // Drawer row 1 opens the popular screen, which loads filter 0 first; the server answers
        // with one row.
        TestSupport.openDrawerRow(home, 1);
        ListAdapter rows = rows(top(StaggeredGridView.class));
        waitUntil(() -> rows.getCount() == 1);
        assertEquals("Mountain 1", title(rows, 0));

        // Index 1 is the popular fragment, because recent was added first.
        PopularFragment popular = (PopularFragment) home.getSupportFragmentManager().getFragments().get(1);
        IcsSpinner filter = ReflectionHelpers.getField(popular, "mFilterView");
        // Selecting spinner position 2 reaches the fragment's onItemSelected and replaces the rows
        // with filter 2's fifteen.
        filter.setSelection(2);
        waitUntil(() -> rows.getCount() == 15);
        assertEquals("Nebula 8", title(rows, 0));

        // The first page of a filter left behind arrives, with the new one's, after the change.
        popular.onItemSelected(null, null, 3, 3);
        popular.onItemSelected(null, null, 1, 1);
        // Waits up to ten seconds until the first pages of both filter 3 and filter 1 appear in
        // the stored JSON under their request addresses, which shows both responses have come
        // back; only then does idling the main looper deliver them.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                && (FetcherBase.getLocalJson(home, "http://api.wallpaper-service.example/popular/3/0", "").isEmpty()
                || FetcherBase.getLocalJson(home, "http://api.wallpaper-service.example/popular/1/0", "").isEmpty()); ) {
            Thread.sleep(20);
        }
        shadowOf(home.getMainLooper()).idle();
        // Four rows headed by filter 1's first title show that the late page for filter 3 was
        // dropped, neither appended nor shown in place of filter 1's rows.
        assertEquals(4, rows.getCount());
        assertEquals("Lake 2", title(rows, 0));
    }

    @Test
    public void categoriesListNamesWithSizesAndOpenTheirWallpapers() {
        TestSupport.openDrawerRow(home, 2);
        ListView list = top(ListView.class);
        // Five categories arrive; idling lets the pending main-thread work finish before row 1 is
        // built by hand.
        waitUntil(() -> list.getAdapter().getCount() == 5);
        shadowOf(home.getMainLooper()).idle();
        // Row 1 is Nature: its label puts the category's wallpaper count in brackets after the
        // name, and its icon loads in the background.
        View nature = list.getAdapter().getView(1, null, list);
        assertEquals("Nature (12)", ((TextView) nature.findViewById(R.id.lblTitle)).getText().toString());
        waitUntil(() -> ((ImageView) nature.findViewById(R.id.imgIcon)).getDrawable() != null);

        // Clicking pushes a category screen at index 2 whose subtitle is the category name and
        // whose grid loads all twelve wallpapers.
        list.performItemClick(nature, 1, 0);
        shadowOf(home.getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().getFragments().get(2) instanceof CategoryWallpaperFragment);
        assertEquals("Nature", home.getSupportActionBar().getSubtitle());
        ListAdapter rows = rows(top(StaggeredGridView.class));
        waitUntil(() -> rows.getCount() == 12);

        // The system recreates the activity and its screens; the category screen keeps its category.
        controller.recreate();
        home = controller.get();
        shadowOf(home.getMainLooper()).idle();
        Fragment restored = home.getSupportFragmentManager().getFragments().get(2);
        assertTrue(restored instanceof CategoryWallpaperFragment);
        // The restored fragment loading twelve rows again shows the category it was given survived
        // the recreate.
        ListAdapter restoredRows = rows(find(restored.getView(), StaggeredGridView.class, v -> true));
        waitUntil(() -> restoredRows.getCount() == 12);
    }

    @Test
    public void aFailedPullHidesTheProgressAndShowsNoRows() {
        // Stopping the server before popular opens makes its first pull fail; the progress must
        // still end hidden with no rows.
        server.stop();
        TestSupport.openDrawerRow(home, 1);
        StaggeredGridView grid = top(StaggeredGridView.class);
        ImageView progress = (ImageView) ((View) grid.getParent()).findViewById(R.id.pbProgress);
        waitUntil(() -> progress.getVisibility() == View.GONE);
        assertEquals(0, rows(grid).getCount());
    }
}
