/*
 * Lets the user crop an image named by the intent's data URI and apply it as the device wallpaper.
 * onCreate builds the two action bar tabs and the crop view. fillViews then resolves the URI to a
 * file through MediaStore, decodes it, shows it, and stores screen and image sizes in sizes for
 * onTabSelected to switch the crop aspect ratio. The Apply menu item crops and sets the wallpaper
 * on a worker thread and posts the outcome back to the main looper. This class records no history
 * or hits.
 */
package com.evratra.hd.wallpaper;

import android.app.WallpaperManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.evratra.backgrounds.hd.wallpapers.R;
import com.evratra.hd.wallpaper.data.Fetcher;
import com.edmodo.cropper.CropImageView;
import com.meltanex.v2xpressapi.helpers.Utils;

public class WallpaperSetterActivity extends BaseActivity implements ActionBar.TabListener {

	private String mWallpaperUri;
	private CropImageView imgPreview;

	/**
	 * Row 0 holds the screen width and height, row 1 the decoded bitmap's width and height.
	 * fillViews fills both before onTabSelected uses them.
	 */
	private int[][] sizes = new int[2][2];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before super.onCreate and setContentView, or the spinner shown while applying
		// is unavailable.
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_wallpaper);
		try {
			mWallpaperUri = getIntent().getDataString();
		} catch (Exception ex) {
			finish();
		}
		// prepareViews must run before fillViews, which writes into imgPreview. The tabs come
		// first, so a tab callback before that finds imgPreview null and is skipped.
		prepareActionBar();
		prepareViews();
		fillViews();
	}

	private void prepareActionBar() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setNavigationMode(
				ActionBar.NAVIGATION_MODE_TABS);

		getSupportActionBar().addTab(
				getSupportActionBar().newTab().setText(R.string.text_fixed)
						.setTabListener(this));
		getSupportActionBar().addTab(
				getSupportActionBar().newTab().setText(R.string.text_entire)
						.setTabListener(this));

	}

	private void fillViews() {
		String filePath = null;
		// Resolves the content URI to a file path through the MediaStore DATA column. No URI, no
		// cursor, an empty cursor, or a provider without that column or value leaves filePath
		// null.
		Cursor cursor = mWallpaperUri == null ? null : getContentResolver().query(
				Uri.parse(mWallpaperUri),
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst() && cursor.getColumnCount() > 0 && cursor.getString(0) != null)
					filePath = Uri.parse(cursor.getString(0)).getPath();
			} finally {
				cursor.close();
			}
		}
		// Without a path that names a decodable image there is nothing to crop.
		Bitmap bmp = BitmapFactory.decodeFile(filePath);
		if (bmp == null) {
			finish();
			return;
		}
		imgPreview.setImageBitmap(bmp);
		// This uses the same scaling as the screen size ratio, then the 300dp cap in pixels. With
		// a 1080 x 1920 screen, a 2160 px wide image and density 3, minLen is 960 and the cap is
		// 900, so 900 is used.
		int minLen = (int) (getResources().getDisplayMetrics().widthPixels
				* 1.0f / bmp.getWidth() * getResources()
				.getDisplayMetrics().heightPixels);
		// The minimum crop length is capped at 300dp
		Log.i("Calculated Min Len", "" + Math.min(300 * getResources().getDisplayMetrics().density, minLen));
		imgPreview.setmMinLengthPX((int) Math.min(300 * getResources().getDisplayMetrics().density, minLen));

		sizes[0] = new int[] {
				getResources().getDisplayMetrics().widthPixels,
				getResources().getDisplayMetrics().heightPixels };
		sizes[1] = new int[] { bmp.getWidth(),
				bmp.getHeight() };
		// The crop starts at the screen ratio, matching the fixed tab.
		imgPreview.setAspectRatio(sizes[0][0], sizes[0][1]);
	}

	private void prepareViews() {
		imgPreview = Utils.getView(this, R.id.cropImageView, CropImageView.class);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(R.string.text_apply)
				.setOnMenuItemClickListener(
						new MenuItem.OnMenuItemClickListener() {
							private WallpaperManager mWallpaperManager;

							@Override
							public boolean onMenuItemClick(MenuItem item) {
								WallpaperSetterActivity.this
										.setSupportProgressBarIndeterminateVisibility(true);
								// Cropping and setting the wallpaper run on a worker thread, and
								// toasts, finish and the spinner are posted to the main looper.
								new Thread(new Runnable() {

									@Override
									public void run() {
										try {
											Bitmap bmp = imgPreview
													.getCroppedImage();
											Log.i("Cropped", bmp.getWidth()
													+ " x " + bmp.getHeight());
											mWallpaperManager = WallpaperManager
													.getInstance(WallpaperSetterActivity.this);
											// These steps run in order, and an exception at any
											// one skips the rest and shows the error toast instead
											// of finishing.
											mWallpaperManager.clear();
											mWallpaperManager
														.setBitmap(bmp);
											mWallpaperManager
													.suggestDesiredDimensions(
															bmp.getWidth(),
															bmp.getHeight());
											Fetcher.setLastSettedSize(
													WallpaperSetterActivity.this,
													new int[] { bmp.getWidth(),
															bmp.getHeight() });
											new Handler(
													getMainLooper())
													.post(new Runnable() {

														@Override
														public void run() {
															Toast.makeText(
																	WallpaperSetterActivity.this,
																	R.string.msg_applied,
																	Toast.LENGTH_LONG)
																	.show();
															finish();
														}
													});
										} catch (final Exception ex) {
											ex.printStackTrace();
											new Handler(
													getMainLooper())
													.post(new Runnable() {

														@Override
														public void run() {
															Toast.makeText(
																	WallpaperSetterActivity.this,
																	R.string.msg_downloading_error,
																	Toast.LENGTH_LONG)
																	.show();
														}
													});
										} finally {
											// This is posted after the success or error message,
											// so the spinner is hidden in both cases.
											new Handler(
													getMainLooper())
													.post(new Runnable() {

														@Override
														public void run() {
															WallpaperSetterActivity.this
																	.setSupportProgressBarIndeterminateVisibility(false);
														}
													});
										}
									}
								}).start();

								return true;
							}
						}).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home/up closes the screen, and the event still reaches the superclass.
		if (item.getItemId() == android.R.id.home)
			finish();
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		if (imgPreview != null) {
			// Position 0 is the fixed tab: it uses the screen ratio, swapped in landscape.
			// Position 1 is the entire tab: it uses the bitmap's width and height.
			switch (tab.getPosition()) {
			case 0:
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					imgPreview.setAspectRatio(sizes[0][1], sizes[0][0]);
				} else {
					imgPreview.setAspectRatio(sizes[0][0], sizes[0][1]);
				}
				break;
			case 1:
				imgPreview.setAspectRatio(sizes[1][0], sizes[1][1]);
				break;
			}
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
