/*
 * Lists search results for the "term" intent extra in a staggered grid, reusing the recent-list
 * layout. SearchAdapter runs the search and reports through PullListener, whose start and end
 * callbacks show and hide an animated progress image. The action bar overlays the grid, so a blank
 * header of action-bar height keeps the first row visible.
 */
package com.evratra.hd.wallpaper;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.evratra.backgrounds.hd.wallpapers.R;
import com.evratra.hd.wallpaper.data.adapter.SearchAdapter;
import com.evratra.hd.wallpaper.data.listener.PullListener;
import com.v2xpress.staggeredgid.StaggeredGridView;
import com.meltanex.v2xpressapi.helpers.Utils;

public class SearchActivity extends BaseActivity implements PullListener {

	private AnimationDrawable progressAnimation;
	private StaggeredGridView sgvItems;
	private ImageView pbProgress;
	private SearchAdapter mAdapter;
	private String mTerm;
	private TextView mHeaderView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_recent);

		try {
			mTerm = getIntent().getStringExtra("term");
		} catch (Exception ex) {
			finish();
		}

		// The title needs mTerm and the search needs the adapter, so the term is read, then the
		// bar and views are built, and only then does the search start.
		prepareActionBar();
		prepareViews();

		mAdapter.search(mTerm);
	}

	private void prepareViews() {
		pbProgress = Utils.getView(this, R.id.pbProgress, ImageView.class);
		// The progress image's background must be an AnimationDrawable; it runs continuously, and
		// pullStarted and pullEnded only toggle its visibility.
		progressAnimation = (AnimationDrawable) pbProgress.getBackground();
		progressAnimation.start();

		sgvItems = Utils.getView(this, R.id.sgvItems, StaggeredGridView.class);

		mHeaderView = new TextView(this);

		// The header height stays 0 when the theme has no actionBarSize attribute.
		int actionBarHeight = 0;
		TypedValue tv = new TypedValue();

		if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,
					getResources().getDisplayMetrics());
		}

		mHeaderView.setHeight(actionBarHeight);

		sgvItems.addHeaderView(mHeaderView);

		mAdapter = new SearchAdapter(this);
		mAdapter.setPullListener(this);
		sgvItems.setAdapter(mAdapter);
	}

	private void prepareActionBar() {
		// The term is wrapped in bold tags, formatted into the results string and rendered by
		// Html.fromHtml, so it appears bold in the title.
		getSupportActionBar().setTitle(
				Html.fromHtml(String.format(
						getString(R.string.text_search_results), "<b>" + mTerm
								+ "</b>")));
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(R.color.darkest_gray)));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void pullStarted() {
		pbProgress.setVisibility(View.VISIBLE);

	}

	@Override
	public void pullEnded() {
		pbProgress.setVisibility(View.GONE);
	}

}
