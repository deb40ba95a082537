/*
 * Hosts the main screen, where a navigation drawer's list picks which wallpaper fragment fills the
 * content frame, and each pick is navigated with AddToBackStack. onCreate wires analytics and the
 * crash handler, computes image resolutions through Fetcher, builds the drawer and opens the
 * recent list first. A back-stack listener calls onResume on a fragment taken from the manager's
 * list when the stack changes, and closes the activity when the stack empties. Configuration
 * changes recompute the resolutions and pad the drawer menu below the overlaid action bar.
 */
package com.evratra.hd.wallpaper;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.actionbarsherlock.view.MenuItem;
import com.evratra.backgrounds.hd.wallpapers.R;
import com.evratra.hd.wallpaper.data.Fetcher;
import com.evratra.hd.wallpaper.data.adapter.MenuAdapter;
import com.evratra.hd.wallpaper.fragment.CategoryFragment;
import com.evratra.hd.wallpaper.fragment.FavoritesFragment;
import com.evratra.hd.wallpaper.fragment.HistoryFragment;
import com.evratra.hd.wallpaper.fragment.PopularFragment;
import com.evratra.hd.wallpaper.fragment.RecentFragment;
import com.evratra.hd.wallpaper.helper.AnalyticsHelper;
import com.evratra.hd.wallpaper.helper.BHDUncaughtExceptionHandler;
import com.facebook.AppEventsLogger;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.meltanex.v2xpressapi.data.NavigateOption;
import com.meltanex.v2xpressapi.helpers.Utils;

public class HomeActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private DrawerLayout mDrawerLayout;
	private FrameLayout mMenuFrame;
	private ListView mDrawerList;
	private MenuAdapter mMenuAdapter;
	private ActionBarDrawerToggle mDrawerToggle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The overlay feature has to be requested before the content view is set, so the action
		// bar floats above the layout instead of pushing it down.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		// Crash Handler
		BHDUncaughtExceptionHandler handler = (BHDUncaughtExceptionHandler) Thread
				.getDefaultUncaughtExceptionHandler();
		// The cast relies on BHDApplication having installed its handler as the default at
		// startup; build is then handed this activity.
		handler.build(this);

		try {
			// Sends an app-view hit whose fields AnalyticsHelper builds from the launching
			// intent's data URI; any exception is swallowed so analytics cannot stop the screen
			// from opening.
			EasyTracker.getInstance(this).send(
					MapBuilder.createAppView().setAll(AnalyticsHelper.getReferrerMapFromUri(getIntent().getData()))
							.build());
		} catch (Exception ex) {
		}

		// Computed here before the first fragment is opened, and recomputed in
		// onConfigurationChanged so the sizes follow rotation.
		Fetcher.buildResolution(this);

		prepareDrawer();

		// Registered after the first fragment has been pushed, so the listener sees every later
		// change to the stack.
		getSupportFragmentManager().addOnBackStackChangedListener(getListener());
	}

	@Override
	protected void onStart() {
		// Starts analytics tracking for this activity, paired with activityStop in onStop.
		EasyTracker.getInstance(this).activityStart(this);
		super.onStart();
	}

	@Override
	protected void onResume() {
		try {
			// Reports app activation to the Facebook SDK on each resume; failures are only printed
			// so they do not block resuming.
			AppEventsLogger.activateApp(this, "YOUR_FACEBOOK_APP_ID");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		super.onResume();
	}

	@Override
	protected void onStop() {
		EasyTracker.getInstance(this).activityStop(this);
		super.onStop();
	}

	/**
	 * Styles the action bar, binds the drawer views and menu adapter, wires the toggle that swaps
	 * the home icon for the drawer icon, and finally pushes RecentFragment as the starting
	 * content.
	 */
	private void prepareDrawer() {
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(
						R.color.darkest_gray)));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		mDrawerLayout = Utils.getView(this, R.id.drawer_layout,
				DrawerLayout.class);
		mDrawerList = Utils.getView(this, R.id.left_drawer, ListView.class);
		mMenuFrame = Utils.getView(this, R.id.menu_frame, FrameLayout.class);
		mMenuAdapter = new MenuAdapter(this);

		// A fully transparent scrim leaves the content undimmed while the drawer is open.
		mDrawerLayout.setScrimColor(Color.argb(0, 0, 0, 0));
		mDrawerList.setAdapter(mMenuAdapter);
		mDrawerList.setOnItemClickListener(this);

		mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
				mDrawerLayout, /* DrawerLayout object */
				R.drawable.ic_navigation_drawer, /* nav drawer icon to replace */
				R.string.app_name, /* "open drawer" description */
				R.string.app_name /* "close drawer" description */
		) {
			/** Called when a drawer has settled in a completely open state. */
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
			}
		};

		// The toggle receives the drawer's open and close events so it can update the home icon.
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// Because the first screen is also added to the back stack, popping it empties the stack,
		// and the back-stack listener then finishes the activity.
		Utils.navigate(getSupportFragmentManager(),
				NavigateOption.AddToBackStack, R.id.content_frame,
				RecentFragment.getInstance());
	}

	/**
	 * Maps drawer rows by position: 0 recent, 1 popular, 2 category, 3 favorites and 4 history are
	 * navigated into the content frame and then the drawer closes; 5 starts an email intent and 6
	 * an intent for this app's own package, both returning early so the drawer stays open; any
	 * other position does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Fragment fragment = null;
		switch (position) {
		case 0:
			fragment = RecentFragment.getInstance();
			break;
		case 1:
			fragment = PopularFragment.getInstance();
			break;
		case 2:
			fragment = CategoryFragment.getInstance();
			break;
		case 3:
			fragment = FavoritesFragment.getInstance();
			break;
		case 4:			
			fragment = HistoryFragment.getInstance();
			break;
		case 5:			
			startActivity(Utils.newEmailIntent(this, "support@mail.example", "BHD", "", ""));
			return;
		case 6:
			startActivity(Utils.openAppIntent(getApplicationContext()
					.getPackageName()));
			return;
		default:
			return;
		}
		Utils.navigate(getSupportFragmentManager(),
				NavigateOption.AddToBackStack, R.id.content_frame,
				fragment);
		
		mDrawerLayout.closeDrawers();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncs the toggle's icon with the drawer's open or closed state; this waits until
		// onPostCreate so the restored state is in place.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Fetcher.buildResolution(this);

		mDrawerToggle.onConfigurationChanged(newConfig);
		// Stays 0 when the theme has no actionBarSize attribute, leaving the menu unpadded;
		// otherwise the dimension is converted to pixels, e.g. 48dp at density 2.0 gives 96px.
		int actionBarHeight = 0;
		TypedValue tv = new TypedValue();

		if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,
					getResources().getDisplayMetrics());
		}

		// Only the top is padded, so the drawer menu starts below the overlaid action bar.
		mMenuFrame.setPadding(0, actionBarHeight, 0, 0);

		Log.i("Thumbnail Width", Fetcher.getResolution().thumbWidth + "");
		Log.i("Preview Width", Fetcher.getResolution().previewWidth + "");
		Log.i("Full Width", Fetcher.getResolution().fullWidth + "");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button toggles the drawer that holds the menu frame; the event still goes on to
		// super afterwards.
		if (item.getItemId() == android.R.id.home) {
			if (mDrawerLayout.isDrawerOpen(mMenuFrame)) {
				mDrawerLayout.closeDrawer(mMenuFrame);
			} else {
				mDrawerLayout.openDrawer(mMenuFrame);
			}
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Builds a new listener on each call; it reads the fragment manager afresh every time the
	 * stack changes.
	 */
	private FragmentManager.OnBackStackChangedListener getListener(){
		return new FragmentManager.OnBackStackChangedListener(){

			@Override
			public void onBackStackChanged() {
				FragmentManager manager = getSupportFragmentManager();

				if (manager != null)
				{
				    int backStackEntryCount = manager.getBackStackEntryCount();

					if (backStackEntryCount > 0)
					{
				        // Takes the fragment at index count-1 of the manager's fragment list and
				        // calls its onResume directly, e.g. with 2 entries it resumes the item at
				        // index 1.
				        Fragment fragment = manager.getFragments().get(backStackEntryCount - 1);
				        fragment.onResume();
				    }else{
				    	// An empty stack means the last pushed screen was popped, so the activity
				    	// closes.
				    	finish();
				    }
				}
			}
			
		};
	}
}
