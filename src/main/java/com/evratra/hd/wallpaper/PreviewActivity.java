/*
 * Shows one wallpaper received as the serialized "wallpaper" extra: a preview image, the owner's
 * avatar and details, tags, and buttons to favorite, download or set it. A single
 * v2GetBitmapNoCache fetches the thumbnail, the preview and the avatar, and onCompleted routes
 * each bitmap by comparing its URL with the owner picture URL. Setting first fetches the full-size
 * file through v2GetFile, whose callbacks drive the installing panel and, on success, open
 * SetWallpaperActivity. prepareViews must run before fillViews, since it creates the loader and
 * repository that fillViews uses.
 */
package com.evratra.hd.wallpaper;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.evratra.backgrounds.hd.wallpapers.R;
import com.evratra.hd.wallpaper.data.Fetcher;
import com.evratra.hd.wallpaper.data.enums.SizeEnum;
import com.evratra.hd.wallpaper.data.model.WallpaperModel;
import com.evratra.hd.wallpaper.data.repository.FavoritesRepository;
import com.evratra.hd.wallpaper.helper.WallpaperDownloader;
import com.evratra.hd.wallpaper.view.TagView;
import com.meltanex.v2xpressapi.data.ImageReturnValue;
import com.meltanex.v2xpressapi.helpers.Utils;
import com.meltanex.v2xpressapi.helpers.v2GetBitmapNoCache;
import com.meltanex.v2xpressapi.helpers.v2GetFile;

import java.io.File;

public class PreviewActivity extends BaseActivity implements
		v2GetBitmapNoCache.onCompletedListener, View.OnClickListener {

	private v2GetBitmapNoCache imgRequest;
	private FavoritesRepository mFavoritesRepository;
	private v2GetFile mFileGet;

	private WallpaperModel mWallpaper;

	private ImageView imgPreview;
	private ImageView imgOwner;

	private TextView lblTitle;
	private TextView lblLicense;
	private TextView lblOwner;
	private TextView lblOwnerLink;
	private TextView lblInstallInfo;

	private ProgressBar pbInstall;
	private RelativeLayout pnlInstalling;
	private LinearLayout pnlTags;

	private ImageButton btnFavorite;
	private ImageButton btnDownload;
	private Button btnSet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview);

		try {
			mWallpaper = (WallpaperModel) getIntent().getSerializableExtra(
					"wallpaper");
		} catch (Exception ex) {
			finish();
		}

		prepareViews();
		fillViews();
	}

	private void fillViews() {
		// The preview-size image is requested after the thumbnail started in prepareViews; both
		// land in imgPreview, so whichever arrives last is what stays shown.
		imgRequest.execute(Fetcher.getImageUrl(mWallpaper.PictureId,
				SizeEnum.Preview));

		lblTitle.setText(mWallpaper.Title);
		lblOwner.setText(mWallpaper.OwnerUsername);
		lblOwnerLink.setText(mWallpaper.OwnerPageUrl);

		// License is used directly as an index into the license_names array, so it has to lie
		// within that array's bounds.
		lblLicense.setText(getResources().getStringArray(R.array.license_names)[mWallpaper.License]);

		// The avatar goes through the same loader; onCompleted tells it apart only by its URL.
		imgRequest.execute(mWallpaper.OwnerPictureUrl);

		// Tags come as one comma-separated string, e.g. "sky,,sea" splits into "sky", "" and
		// "sea", and the empty or whitespace-only entry gets no TagView; entries are passed on
		// untrimmed.
		String[] tags = mWallpaper.Tags.split(",");
		for (String t : tags) {
			if (t != null && !t.trim().equals("")) {
				TagView tagView = new TagView(this);
				tagView.setData(t);
				pnlTags.addView(tagView);
			}
		}

		// The icon shows the stored favorite state at load time.
		btnFavorite.setImageResource(mFavoritesRepository
				.isFavorite(mWallpaper) ? R.drawable.ic_action_rating_important
				: R.drawable.ic_action_rating_not_important);
	}

	/**
	 * Binds views and listeners, creates the repository and file loader, sizes the preview box,
	 * and starts the thumbnail load.
	 */
	private void prepareViews() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		imgRequest = new v2GetBitmapNoCache(this);
		imgRequest.setOnCompletedListener(this);

		lblInstallInfo = Utils.getView(this, R.id.lblInstallInfo, TextView.class);
		pbInstall = Utils.getView(this, R.id.pbInstall, ProgressBar.class);
		pnlInstalling = Utils.getView(this, R.id.pnlInstalling, RelativeLayout.class);

		imgPreview = Utils.getView(this, R.id.imgPreview, ImageView.class);
		imgOwner = Utils.getView(this, R.id.imgOwner, ImageView.class);

		pnlTags = Utils.getView(this, R.id.pnlTags, LinearLayout.class);

		btnFavorite = Utils.getView(this, R.id.btnFavorite, ImageButton.class);
		btnDownload = Utils.getView(this, R.id.btnDownload, ImageButton.class);
		btnSet = Utils.getView(this, R.id.btnSet, Button.class);

		lblTitle = Utils.getView(this, R.id.lblTitle, TextView.class);
		lblLicense = Utils.getView(this, R.id.lblLicense, TextView.class);
		lblOwner = Utils.getView(this, R.id.lblOwner, TextView.class);
		lblOwnerLink = Utils.getView(this, R.id.lblOwnerLink, TextView.class);

		btnSet.setOnClickListener(this);
		btnDownload.setOnClickListener(this);
		btnFavorite.setOnClickListener(this);

		mFavoritesRepository = new FavoritesRepository(this);

		mFileGet = new v2GetFile(this);
		mFileGet.setOnCompletedListener(new FullBitmapCallback());

		// The box is sized before any bitmap arrives, with height = previewWidth * Ratio truncated
		// to int, e.g. 720 * 0.5625 gives 405 pixels.
		ViewGroup.LayoutParams lp = imgPreview.getLayoutParams();
		lp.width = Fetcher.getResolution().previewWidth;
		lp.height = (int) (Fetcher.getResolution().previewWidth * mWallpaper.Ratio);
		imgPreview.setLayoutParams(lp);

		imgRequest.execute(Fetcher.getImageUrl(mWallpaper.PictureId,
				SizeEnum.Thumbnail));
	}

	/**
	 * Any result whose URL is not the owner picture URL is treated as a preview image, which
	 * covers both the thumbnail and the preview size.
	 */
	@Override
	public void onCompleted(ImageReturnValue result) {
		if (result.url.equals(mWallpaper.OwnerPictureUrl)) {
			imgOwner.setImageBitmap(result.value);
		} else {
			imgPreview.setImageBitmap(result.value);
		}
	}

	/**
	 * Failed bitmap loads leave the views as they are.
	 */
	@Override
	public void onError(Exception ex) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSet:
			// Fetches the full-size file first; FullBitmapCallback opens the set screen once it
			// completes.
			mFileGet.execute(Fetcher.getImageUrl(mWallpaper.PictureId,
					SizeEnum.Full));
			break;
		case R.id.btnDownload:
			// A new downloader is made per click and given the picture id and the full-size URL.
			WallpaperDownloader downloader = new WallpaperDownloader(this);
			downloader.download(mWallpaper.PictureId,
					Fetcher.getImageUrl(mWallpaper.PictureId, SizeEnum.Full));
			break;
		case R.id.btnFavorite:
			// Toggles the stored state, then reads it back from the repository rather than
			// flipping the icon locally, so the icon matches what was actually stored.
			if (mFavoritesRepository.isFavorite(mWallpaper)) {
				mFavoritesRepository.remove(mWallpaper);
			} else {
				mFavoritesRepository.add(mWallpaper);
			}
			btnFavorite
					.setImageResource(mFavoritesRepository.isFavorite(mWallpaper) ? R.drawable.ic_action_rating_important
							: R.drawable.ic_action_rating_not_important);
			break;
		}
	}

	/**
	 * Drives the installing panel for the full-size download: start hides the set button and shows
	 * an indeterminate bar, progress switches it to a 0-100 bar, and completion or error brings
	 * the set button back.
	 */
	public class FullBitmapCallback implements v2GetFile.onCompletedListener {
		@Override
		public void onProgressChange(float percentage) {
			pbInstall.setIndeterminate(false);
			pbInstall.setMax(100);
			// The percentage is truncated, e.g. 42.7 shows as 42.
			pbInstall.setProgress((int) percentage);
		}

		@Override
		public void onDownloadStarted() {
			lblInstallInfo.setTextColor(Color.WHITE);
			pbInstall.setIndeterminate(true);
			lblInstallInfo.setText(R.string.msg_downloading);
			btnSet.setVisibility(View.GONE);
			pnlInstalling.setVisibility(View.VISIBLE);
		}

		@Override
		public void onCompleted(File result) {
			pnlInstalling.setVisibility(View.GONE);
			btnSet.setVisibility(View.VISIBLE);
			
			// Opens SetWallpaperActivity with the same wallpaper model under request code 1099.
			startActivityForResult(new Intent(PreviewActivity.this,
					SetWallpaperActivity.class).putExtra("wallpaper",
					mWallpaper), 1099);
		}

		@Override
		public void onError(Exception ex) {
			lblInstallInfo.setText(R.string.msg_downloading_error);
			lblInstallInfo.setTextColor(Color.parseColor("#CC0000"));
			
			// The panel is hidden after 200 ms, so the red error message shows briefly before the
			// set button returns.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					pnlInstalling.setVisibility(View.GONE);
					btnSet.setVisibility(View.VISIBLE);
				}
			}, 200);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Home closes this screen and returns to whatever launched it.
			finish();
		}

		return super.onOptionsItemSelected(item);
	}
}
