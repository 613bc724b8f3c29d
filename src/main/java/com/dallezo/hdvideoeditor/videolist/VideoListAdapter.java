/*
 * Binds a list of video file paths to rows that show an underlined file name, a duration, a Glide
 * thumbnail, and share, play and delete buttons. getView reuses rows through a ViewHolder kept in
 * each row's tag. Rows at positions divisible by six also show an ad container filled by
 * loadBannerAd, which hands over to loadStartAppAd when the first ad network reports an error. The
 * paths list is the caller's own object, so a delete removes the entry from that same list before
 * notifyDataSetChanged redraws.
 */
package com.dallezo.hdvideoeditor.videolist;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.startapp.android.publish.ads.nativead.NativeAdDetails;
import com.startapp.android.publish.ads.nativead.NativeAdPreferences;
import com.startapp.android.publish.ads.nativead.StartAppNativeAd;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;
import com.dallezo.hdvideoeditor.R;
import com.dallezo.hdvideoeditor.ads.AdConfig;
import com.dallezo.hdvideoeditor.utils.VideoUtils;

import java.io.File;
import java.util.ArrayList;

public class VideoListAdapter extends BaseAdapter {

    /**
     * The constructor replaces this empty list with the caller's list, so removals made here are
     * seen by anyone else holding it.
     */
    ArrayList<String> videoPaths = new ArrayList<String>();
    private Activity activity;
    /**
     * A single retriever is shared by all rows; getView points it at each row's file in turn
     * before reading the duration.
     */
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    private boolean playPressed;
    /**
     * Static, so every instance shares it and each constructor overwrites it; getView inflates
     * through LayoutInflater.from instead.
     */
    private static LayoutInflater inflater = null;
    /**
     * The argument is only an initial capacity, so the array starts empty.
     */
    SparseBooleanArray checkedItems;
    /**
     * Re-read from the display metrics on each getView call.
     */
    int screenWidth;
    NativeAdDetails nativeAd = null;

    public VideoListAdapter(Activity a, ArrayList<String> paths) {
        this.activity = a;
        this.videoPaths = paths;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        checkedItems = new SparseBooleanArray(videoPaths.size());
    }

    public int getCount() {
        return videoPaths.size();
    }

    /**
     * Returns the boxed position, not the path; callers that want the path index videoPaths
     * themselves.
     */
    public Object getItem(int i) {
        return i;
    }

    /**
     * Ids equal positions, so every row after a deleted one gets a new id.
     */
    public long getItemId(int i) {
        return i;
    }


    /**
     * Asks for a HEIGHT_120 native banner and puts it in adContainer once it loads. Any load
     * error falls through to loadStartAppAd. An exception while building or requesting is
     * swallowed, and the container stays as it was.
     */
    public void loadBannerAd(Context context, ViewGroup adContainer) {
        try {
            // A new ad object is built on each call, so every bind of an ad row sends its own
            // request.
            final NativeBannerAd nativeBannerAd = new NativeBannerAd(context, AdConfig.nativePlacementId);
            nativeBannerAd.setAdListener(new NativeAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    // Fall back to a StartApp native ad
                    loadStartAppAd(context, adContainer);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Builds the banner view from the loaded ad's assets at the fixed HEIGHT_120
                    // size.
                    View adView = NativeBannerAdView.render(context, nativeBannerAd, NativeBannerAdView.Type.HEIGHT_120);
                    Log.e("Native Ad", "Loaded");
                    // Add the Native Banner Ad to your ad container, in place of an earlier one
                    adContainer.removeAllViews();
                    adContainer.addView(adView);

                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Native Ad Clicked
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Native Ad impression
                }

                @Override
                public void onMediaDownloaded(Ad ad) {
                    // Native ad finished downloading all assets
                }
            });

            // Request an ad
            nativeBannerAd.loadAd();
        } catch (Exception em) {
        }
    }

    /**
     * Requests one native ad from the StartApp SDK and, when it arrives, fills the
     * startapp_native_ads layout with its image, title and description and swaps that layout into
     * adContainer. A failed request leaves the container as it was.
     */
    private void loadStartAppAd(final Context context, final ViewGroup adContainer) {

        final StartAppNativeAd startAppAd = new StartAppNativeAd(context);

        AdEventListener listener = new AdEventListener() {
            @Override
            public void onReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
                // Native Ad Received
                ArrayList<NativeAdDetails> ads = startAppAd.getNativeAds();
                // Only the first ad is used; an empty result returns before the container is
                // touched.
                NativeAdDetails nativeAdDetails = (ads.size() > 0) ? ads.get(0) : null;

                if (nativeAdDetails == null) {
                    return;
                }
                View addsContent = LayoutInflater.from(context).inflate(R.layout.startapp_native_ads, null);

                ImageView img_ads = (ImageView) addsContent.findViewById(R.id.imgApp);
                TextView txt_free_head = (TextView) addsContent.findViewById(R.id.txtFreeApp);
                TextView txt_desc = (TextView) addsContent.findViewById(R.id.txtDesc);

                img_ads.setImageBitmap(nativeAdDetails.getImageBitmap());
                txt_free_head.setText(nativeAdDetails.getTitle());
                txt_desc.setText(nativeAdDetails.getDescription());

                adContainer.removeAllViews();
                adContainer.addView(addsContent);
                // Registers the whole container rather than only the inflated layout, so the ad's
                // interaction handling covers the full container area.
                nativeAdDetails.registerViewForInteraction(adContainer);
            }

            @Override
            public void onFailedToReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
                // Native Ad failed to receive
            }

        };

        // Automatic bitmap download is switched on so that getImageBitmap has an image ready in
        // onReceiveAd.
        NativeAdPreferences nativeAdPreferences = new NativeAdPreferences()
                .setAdsNumber(1)
                .setAutoBitmapDownload(true)
                .setPrimaryImageSize(2);

        startAppAd.loadAd(nativeAdPreferences, listener);

    }

    /**
     * Holds a row's child views, found once when the row is inflated and kept in its tag, so
     * recycled rows skip the findViewById lookups.
     */
    static class ViewHolder {
        ImageView thumbnail;
        ImageView deleteButton;
        ImageView shareButton;
        ImageView playButton;
        TextView titleView;
        TextView durationView;
        FrameLayout adContainer;

    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View vi = convertView;
        final VideoListAdapter.ViewHolder holder;
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        // A null convertView means no recycled row is available. Only such new rows get the
        // screen-width layout params and padding; recycled rows keep the params they were given
        // when created.
        if (convertView == null) {
            vi = LayoutInflater.from(activity).inflate(R.layout.list_favouritevideo, parent, false);
            holder = new VideoListAdapter.ViewHolder();

            vi.setLayoutParams(new AbsListView.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            vi.setPadding(15, 15, 15, 15);


            holder.thumbnail = vi.findViewById(R.id.imageView1);
            holder.deleteButton = vi.findViewById(R.id.btnDelete);
            holder.shareButton = vi.findViewById(R.id.btnShare);
            holder.titleView = vi.findViewById(R.id.txttitle);
            holder.durationView = vi.findViewById(R.id.txtduration);
            holder.playButton = vi.findViewById(R.id.btnPlay);
            holder.adContainer = vi.findViewById(R.id.NativeAdsContainer);
            vi.setTag(holder);
        } else {
            holder = (VideoListAdapter.ViewHolder) vi.getTag();
        }

        // Every sixth row shows a native ad
        if (position % 6 == 0) {
            holder.adContainer.setVisibility(View.VISIBLE);
            loadBannerAd(activity, holder.adContainer);
        } else {
            holder.adContainer.setVisibility(View.GONE);
        }

        // The span covers the whole file name: for /sdcard/a/clip.mp4 the name is clip.mp4, so
        // characters 0 to 8 are underlined.
        SpannableString content = new SpannableString(new File(videoPaths.get(position)).getName());
        content.setSpan(new UnderlineSpan(), 0, new File(videoPaths.get(position)).getName().length(), 0);
        holder.titleView.setText(content);
        // Any failure shows "unknown": an unreadable source, or a missing duration, since a null
        // from extractMetadata makes parseLong throw. The duration value is in milliseconds.
        try {
            retriever.setDataSource(activity, Uri.parse(videoPaths.get(position)));
            long duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

            holder.durationView.setText(VideoUtils.formatTime(duration));
        } catch (Exception e) {
            holder.durationView.setText("unknown");
        }

        // Listeners are reattached on every bind, so a recycled row acts on the position it shows
        // now, captured as final.
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg) {
                shareVideo("Share", videoPaths.get(position));
            }
        });

        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg) {
                // The path is read from VideoUtils' list at this position and is used both for the
                // intent data and for the bundle.
                final String path = VideoUtils.getVideoList(VideoUtils.videoList).get(position);
                playPressed = true;
                Bundle bundle = new Bundle();
                bundle.putString("key", path);
                Intent playVideo = new Intent(Intent.ACTION_VIEW, Uri.parse(VideoUtils.getVideoList(VideoUtils.videoList).get(position)));
                playVideo.setDataAndType(Uri.parse(path), "video/*");
                activity.startActivity(Intent.createChooser(playVideo, "Play video"));
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Builds a confirmation dialog with no title and a transparent window background;
                // a touch outside the dialog cancels it.
                final Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                dialog.setContentView(R.layout.dialog);

                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                        android.graphics.Color.TRANSPARENT));
                dialog.setCanceledOnTouchOutside(true);
                TextView delete = dialog.findViewById(R.id.delete_yes);
                // On Click Listener
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Order matters here: the file is deleted, its entry is removed, which
                        // shifts every later path down one position, then the media scanner is
                        // told about the old path, and notifyDataSetChanged rebinds the rows.
                        File file = new File(videoPaths.get(position));
                        if (file.exists()) {
                            file.delete();
                        }
                        videoPaths.remove(position);
                        activity.sendBroadcast(new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

                        notifyDataSetChanged();

                        // Shown only when the last video has been removed.
                        if (videoPaths.size() == 0) {
                            Toast.makeText(activity, "No Video Found..", Toast.LENGTH_LONG).show();
                        }

                        dialog.dismiss();
                    }

                });

                TextView cancel = dialog.findViewById(R.id.delete_no);
                // On Click Listener
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }

                });
                dialog.show();
            }
        });

        // Glide loads the video path into the thumbnail, center-cropped, shows the music drawable
        // until the image is ready, then cross-fades it in.
        RequestManager imageLoader = Glide.with(activity);
        imageLoader.load(videoPaths.get(position)).centerCrop().placeholder(R.drawable.music).crossFade().into(holder.thumbnail);

        System.gc();

        return vi;
    }

    /**
     * Scans filePath so the media store can hand back a content Uri, then, in the scan callback,
     * sends that Uri as EXTRA_STREAM in an ACTION_SEND chooser, with the path as subject and
     * title. The chooser therefore opens only after the scan finishes.
     */
    public void shareVideo(String subject, String filePath) {
        MediaScannerConnection.scanFile(activity, new String[]
                        {filePath}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        shareIntent.setType("video/*");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, path);
                        shareIntent.putExtra(android.content.Intent.EXTRA_TITLE, path);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        // Opens the chosen share target as its own document in the recent-apps
                        // list.
                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                        activity.startActivity(Intent.createChooser(shareIntent, "Share Video"));
                    }
                });
    }
}
