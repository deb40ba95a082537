/*
 * Lets the user crop a wallpaper image and apply it as the device wallpaper. onCreate reads a
 * WallpaperModel from the "wallpaper" intent extra, then builds two action bar tabs and the crop
 * view. It then starts a bitmap request for the full-size image URL. onCompleted shows the bitmap
 * and stores screen and image sizes in sizes, which onTabSelected later reads to switch the crop
 * aspect ratio. The Apply menu item crops and sets the wallpaper on a worker thread, records
 * history and a hit, and posts the outcome back to the main looper.
 */
package com.evratra.hd.wallpaper;

import android.app.WallpaperManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.evratra.backgrounds.hd.wallpapers.R;
import com.evratra.hd.wallpaper.data.Fetcher;
import com.evratra.hd.wallpaper.data.enums.SizeEnum;
import com.evratra.hd.wallpaper.data.model.HitResponseModel;
import com.evratra.hd.wallpaper.data.model.WallpaperModel;
import com.evratra.hd.wallpaper.data.repository.HistoryRepository;
import com.evratra.hd.wallpaper.data.repository.HitRepository;
import com.edmodo.cropper.CropImageView;
import com.meltanex.v2xpressapi.data.ImageReturnValue;
import com.meltanex.v2xpressapi.enums.LocalLoadOptions;
import com.meltanex.v2xpressapi.helpers.Utils;
import com.meltanex.v2xpressapi.helpers.v2GetBitmap;

import java.io.File;

public class SetWallpaperActivity extends BaseActivity implements
		v2GetBitmap.onCompletedListener, ActionBar.TabListener {

	private v2GetBitmap imgRequest;
	private WallpaperModel mWallpaper;
	private CropImageView imgPreview;

	/**
	 * Row 0 holds the screen width and height, row 1 the loaded bitmap's width and height. Both
	 * rows stay zero until onCompleted fills them, and onTabSelected reads them to pick the crop
	 * ratio.
	 */
	private int[][] sizes = new int[2][2];

	private HistoryRepository mHistoryRepository;
	private HitRepository mHitRepository;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before super.onCreate and setContentView, or the
		// indeterminate spinner used by the Apply action can't be shown.
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_wallpaper);
		try {
			mWallpaper = (WallpaperModel) getIntent().getSerializableExtra(
					"wallpaper");
		} catch (Exception ex) {
			finish();
		}
		// prepareViews must create imgRequest and attach its listener before fillViews starts the
		// request. The tabs are added before imgPreview exists, which is why onTabSelected checks
		// it for null.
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

		mHistoryRepository = new HistoryRepository(this);
		mHitRepository = new HitRepository(this, LocalLoadOptions.None,
				HitResponseModel.class);
	}

	private void fillViews() {
		// The bitmap comes back through onCompleted, or onError on failure.
		imgRequest.execute(Fetcher.getImageUrl(mWallpaper.PictureId,
				SizeEnum.Full));
	}

	private void prepareViews() {
		imgRequest = new v2GetBitmap(this);
		imgRequest.setOnCompletedListener(this);
		imgPreview = Utils.getView(this, R.id.cropImageView, CropImageView.class);
	}

	@Override
	public void onError(Exception ex) {
		Toast.makeText(this, R.string.msg_downloading_error, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onCompleted(ImageReturnValue result) {
		imgPreview.setImageBitmap(result.value);
		// The minimum crop length is the screen height scaled by screen width over image width.
		// For a 1080 x 1920 screen and a 2160 px wide image: 1080 / 2160 * 1920 = 960, which is
		// then capped by the view's current height.
		int minLen = (int) (getResources().getDisplayMetrics().widthPixels
				* 1.0f / result.value.getWidth() * getResources()
				.getDisplayMetrics().heightPixels);
		Log.i("Calculated Min Len", "" + minLen);
		imgPreview.setmMinLengthPX(Math.min(imgPreview.getHeight(), minLen));

		sizes[0] = new int[] {
				getResources().getDisplayMetrics().widthPixels,
				getResources().getDisplayMetrics().heightPixels };
		sizes[1] = new int[] { result.value.getWidth(),
				result.value.getHeight() };
		// The crop starts at the screen ratio, matching the fixed tab.
		imgPreview.setAspectRatio(sizes[0][0], sizes[0][1]);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Apply is the only item added, and it is always shown in the action bar.
		menu.add(R.string.text_apply)
				.setOnMenuItemClickListener(
						new MenuItem.OnMenuItemClickListener() {
							private WallpaperManager mWallpaperManager;

							@Override
							public boolean onMenuItemClick(MenuItem item) {
								SetWallpaperActivity.this
										.setSupportProgressBarIndeterminateVisibility(true);
								// Cropping and setting the wallpaper run off the main thread, and
								// every UI change afterwards is posted to the main looper.
								new Thread(new Runnable() {

									@Override
									public void run() {
										try {
											Bitmap bmp = imgPreview
													.getCroppedImage();
											Log.i("Cropped", bmp.getWidth()
													+ " x " + bmp.getHeight());
											mWallpaperManager = WallpaperManager
													.getInstance(SetWallpaperActivity.this);
											// These steps run in order, and an exception at any
											// one skips the rest. For example, a failing history
											// insert after setBitmap leaves the wallpaper set but
											// shows the error toast and keeps the screen open.
											mWallpaperManager.clear();
											mWallpaperManager
													.setBitmap(bmp);
											mWallpaperManager
													.suggestDesiredDimensions(
															bmp.getWidth(),
															bmp.getHeight());
											// Stores the cropped width and height through Fetcher.
											Fetcher.setLastSettedSize(
													SetWallpaperActivity.this,
													new int[] { bmp.getWidth(),
															bmp.getHeight() });
											mHistoryRepository
													.add(mWallpaper);
											mHitRepository.insertHit(mWallpaper.Id);
											new Handler(
													getMainLooper())
													.post(new Runnable() {

														@Override
														public void run() {
															Toast.makeText(
																	SetWallpaperActivity.this,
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
																	SetWallpaperActivity.this,
																	R.string.msg_downloading_error,
																	Toast.LENGTH_LONG)
																	.show();
														}
													});
										} finally {
											// This is posted after the success or error message,
											// so the spinner is hidden after either one runs.
											new Handler(
													getMainLooper())
													.post(new Runnable() {

														@Override
														public void run() {
															SetWallpaperActivity.this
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
		// Home/up closes the screen, and the event still goes on to the superclass.
		if (item.getItemId() == android.R.id.home)
			finish();
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		if (imgPreview != null) {
			// Position 0 is the fixed tab: it uses the screen ratio, swapped in landscape.
			// Position 1 is the entire tab: it uses the bitmap's own width and height.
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

	@Override
	protected void onDestroy() {
		try {
			// Deletes the file in the app's files directory whose name is the full-size image URL
			// with each "/" replaced by "+". Any failure, such as a null mWallpaper, is ignored so
			// super.onDestroy still runs.
			File f = new File(getFilesDir(), Fetcher.getImageUrl(
					mWallpaper.PictureId, SizeEnum.Full).replace("/", "+"));
			f.delete();
		} catch (Exception ex) {

		}
		super.onDestroy();
	}
}
