/*
 * Shows one wallpaper's details and lets the user set it, download it or mark it as a favorite.
 * create puts the WallpaperModel in the arguments, and onCreateView reads it back. prepareViews
 * then binds views and listeners and sizes the preview, and fillViews fills in the text, tags and
 * favorite icon. A single v2GetBitmapNoCache loads the thumbnail, the preview and the owner's
 * picture, and onCompleted routes each bitmap by its URL. Setting the wallpaper first downloads
 * the full image through v2GetFile; FullBitmapCallback drives the progress panel and then opens
 * SetWallpaperActivity.
 */
package com.evratra.hd.wallpaper.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.evratra.backgrounds.hd.wallpapers.R;
import com.evratra.hd.wallpaper.SetWallpaperActivity;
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

public class PreviewFragment extends SherlockFragment implements
        v2GetBitmapNoCache.onCompletedListener, View.OnClickListener {

    /**
     * Shared by all three image loads; every result comes back to onCompleted on this fragment.
     */
    private v2GetBitmapNoCache imgRequest;
    private ImageView imgPreview, imgOwner;
    public WallpaperModel mWallpaper;
    private TextView lblTitle, lblOwner, lblOwnerLink, lblLicense;
    private LinearLayout pnlTags;
    private ImageButton btnFavorite, btnDownload;
    private Button btnSet;
    private FavoritesRepository mFavoritesRepository;
    /**
     * Downloads the full-size image when Set is pressed; its events go to FullBitmapCallback.
     */
    private v2GetFile mFileGet;
    private TextView lblInstallInfo;
    private ProgressBar pbInstall;
    private RelativeLayout pnlInstalling;

    /**
     * The model is assigned to the field and also stored in the arguments under "wallpaper";
     * onCreateView replaces the field with the arguments copy.
     */
    public static PreviewFragment create(WallpaperModel wallpaper) {
        PreviewFragment f = new PreviewFragment();
        f.mWallpaper = wallpaper;
        Bundle args = new Bundle();
        args.putSerializable("wallpaper", wallpaper);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The arguments, unlike the field, outlive a recreation by the system.
        mWallpaper = (WallpaperModel) getArguments().getSerializable("wallpaper");
        View v = inflater.inflate(R.layout.activity_preview, null);
        // prepareViews must come first: it creates imgRequest and the repository that fillViews
        // uses, and it reads mWallpaper, which is set just above.
        prepareViews(v);
        fillViews();
        return v;
    }

    private void fillViews() {
        // The preview and the thumbnail both land in imgPreview, because onCompleted sends every
        // URL other than the owner picture there.
        imgRequest.execute(Fetcher.getImageUrl(mWallpaper.PictureId,
                SizeEnum.Preview));
        lblTitle.setText(mWallpaper.Title);
        lblOwner.setText(mWallpaper.OwnerUsername);
        lblOwnerLink.setText(mWallpaper.OwnerPageUrl);
        // License is used as an index into license_names, so a value outside that array throws
        // ArrayIndexOutOfBoundsException.
        lblLicense.setText(getResources().getStringArray(R.array.license_names)[mWallpaper.License]);
        imgRequest.execute(mWallpaper.OwnerPictureUrl);
        // Pieces are not trimmed before display, so "sky, sea" gives the tags "sky" and " sea".
        // Blank pieces, such as the middle one in "sky,,sea" or an empty Tags string, add nothing.
        String[] tags = mWallpaper.Tags.split(",");
        for (String t : tags) {
            if (t == null || t.trim().equals(""))
                continue;
            TagView tagView = new TagView(this.getActivity());
            tagView.setData(t);
            pnlTags.addView(tagView);
        }
        // The icon shows the stored favorite state; onClick recomputes it the same way after a
        // toggle.
        btnFavorite.setImageResource(mFavoritesRepository
                .isFavorite(mWallpaper) ? R.drawable.ic_action_rating_important
                : R.drawable.ic_action_rating_not_important);
    }

    private void prepareViews(View v) {
        imgRequest = new v2GetBitmapNoCache(getActivity());
        imgRequest.setOnCompletedListener(this);
        lblInstallInfo = Utils.getView(v, R.id.lblInstallInfo, TextView.class);
        pbInstall = Utils.getView(v, R.id.pbInstall, ProgressBar.class);
        pnlInstalling = Utils.getView(v, R.id.pnlInstalling,
                RelativeLayout.class);

        imgPreview = Utils.getView(v, R.id.imgPreview, ImageView.class);
        imgOwner = Utils.getView(v, R.id.imgOwner, ImageView.class);
        pnlTags = Utils.getView(v, R.id.pnlTags, LinearLayout.class);
        btnFavorite = Utils.getView(v, R.id.btnFavorite, ImageButton.class);
        btnDownload = Utils.getView(v, R.id.btnDownload, ImageButton.class);
        btnSet = Utils.getView(v, R.id.btnSet, Button.class);
        lblTitle = Utils.getView(v, R.id.lblTitle, TextView.class);
        lblLicense = Utils.getView(v, R.id.lblLicense, TextView.class);
        lblOwner = Utils.getView(v, R.id.lblOwner, TextView.class);
        lblOwnerLink = Utils.getView(v, R.id.lblOwnerLink, TextView.class);
        btnSet.setOnClickListener(this);
        btnDownload.setOnClickListener(this);
        btnFavorite.setOnClickListener(this);
        mFavoritesRepository = new FavoritesRepository(getActivity());
        mFileGet = new v2GetFile(getActivity());
        mFileGet.setOnCompletedListener(new FullBitmapCallback());
        // The preview is sized before any bitmap arrives: width is previewWidth and height is
        // previewWidth times Ratio, truncated to int, e.g. 480 with Ratio 1.5 gives 720.
        ViewGroup.LayoutParams lp = imgPreview.getLayoutParams();
        lp.width = Fetcher.getResolution().previewWidth;
        lp.height = (int) (Fetcher.getResolution().previewWidth * mWallpaper.Ratio);
        imgPreview.setLayoutParams(lp);
        // The thumbnail request starts here, before fillViews asks for the larger preview.
        imgRequest.execute(Fetcher.getImageUrl(mWallpaper.PictureId,
                SizeEnum.Thumbnail));
    }

    @Override
    public void onCompleted(ImageReturnValue result) {
        // Routing is by exact URL match, so only a result for OwnerPictureUrl goes to imgOwner.
        if (result.url.equals(mWallpaper.OwnerPictureUrl))
            imgOwner.setImageBitmap(result.value);
        else
            imgPreview.setImageBitmap(result.value);
    }

    @Override
    public void onError(Exception error) {

    }

    @Override
    public void onClick(View v) {
        WallpaperDownloader downloader = null;
        switch (v.getId()) {

            case R.id.btnSet:
                // Set does not open the next screen directly; it waits for the full file, and
                // FullBitmapCallback.onCompleted then starts SetWallpaperActivity.
                mFileGet.execute(Fetcher.getImageUrl(mWallpaper.PictureId,
                        SizeEnum.Full));
                break;
            case R.id.btnDownload:
                // Download goes through WallpaperDownloader, keyed by PictureId, and never touches
                // the install panel.
                downloader = new WallpaperDownloader(this.getActivity());
                downloader.download(
                        mWallpaper.PictureId,
                        Fetcher.getImageUrl(mWallpaper.PictureId,
                                SizeEnum.Full));
                break;
            case R.id.btnFavorite:
                // Toggles membership, then asks the repository again rather than flipping the icon
                // locally, so the icon matches what was stored.
                if (mFavoritesRepository.isFavorite(mWallpaper))
                    mFavoritesRepository.remove(mWallpaper);
                else
                    mFavoritesRepository.add(mWallpaper);
                btnFavorite
                        .setImageResource(mFavoritesRepository
                                .isFavorite(mWallpaper) ? R.drawable.ic_action_rating_important
                                : R.drawable.ic_action_rating_not_important);
                break;
        }
    }

    public class FullBitmapCallback implements v2GetFile.onCompletedListener {
        @Override
        public void onCompleted(File result) {
            // The panel is hidden and Set restored before leaving this screen. The downloaded File
            // is not passed on; the new activity gets only the model under "wallpaper", with
            // request code 1099.
            pnlInstalling.setVisibility(View.GONE);
            btnSet.setVisibility(View.VISIBLE);
            startActivityForResult(
                    new Intent(getActivity(), SetWallpaperActivity.class)
                            .putExtra("wallpaper", mWallpaper),
                    1099);
        }

        @Override
        public void onError(Exception error) {
            lblInstallInfo.setText(R.string.msg_downloading_error);
            lblInstallInfo.setTextColor(Color.parseColor("#CC0000"));
            // The red error text stays visible for 200 ms, then the panel is hidden and Set comes
            // back.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pnlInstalling.setVisibility(View.GONE);
                    btnSet.setVisibility(View.VISIBLE);
                }
            }, 200);
        }

        @Override
        public void onProgressChange(float percentage) {
            // Switches the bar from indeterminate to a 0–100 scale; the percentage is truncated,
            // e.g. 42.9 shows as 42.
            pbInstall.setIndeterminate(false);
            pbInstall.setMax(100);
            pbInstall.setProgress((int) percentage);
        }

        @Override
        public void onDownloadStarted() {
            lblInstallInfo.setTextColor(Color.WHITE);
            pbInstall.setIndeterminate(true);
            lblInstallInfo.setText(R.string.msg_downloading);
            // Set is hidden while the download runs, so it cannot be pressed again until
            // completion or an error restores it.
            btnSet.setVisibility(View.GONE);
            pnlInstalling.setVisibility(View.VISIBLE);
        }
    }

}
