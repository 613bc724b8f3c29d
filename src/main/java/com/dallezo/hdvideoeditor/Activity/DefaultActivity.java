package com.dallezo.hdvideoeditor.Activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;
import com.facebook.appevents.AppEventsLogger;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.nativead.NativeAdDetails;
import com.startapp.android.publish.ads.nativead.NativeAdPreferences;
import com.startapp.android.publish.ads.nativead.StartAppNativeAd;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;
import com.dallezo.hdvideoeditor.R;
import com.dallezo.hdvideoeditor.ui.ExitDialog;
import com.dallezo.hdvideoeditor.ads.AdConfig;
import com.dallezo.hdvideoeditor.ads.InterstitialAdManager;
import com.dallezo.hdvideoeditor.ads.ConnectivityChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * Home screen of the app. The static fields are shared with other screens so that a native ad
 * loaded here, and its load state, can be reused after this activity is gone.
 */
public class DefaultActivity extends AppCompatActivity implements View.OnClickListener {
    static public AppCompatActivity currentActivity = null;
    static public StartAppNativeAd startAppNativeAd = null;
    static public NativeAd facebookNativeAd = null;
    static public NativeAdDetails nativeAdDetails = null;
    /**
     * Set by the ad callbacks in this class: 1 means facebookNativeAd loaded, 2 means the StartApp
     * fallback in startAppNativeAd loaded, and 3 means that fallback failed. It stays 0 until one
     * of these callbacks runs.
     */
    static public int nativeAdState = 0;
    ConnectivityChecker connectivityChecker;
    FrameLayout bannerContainer;
    ImageView galleryButton;
    ImageView myWorkButton;
    ImageView rateButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default);
        // The app id is set before sdkInitialize so the SDK starts with this id.
        FacebookSdk.setApplicationId(AdConfig.facebookAppId);
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        AdSettings.addTestDevice(AdConfig.analyticsId);
        // Any exception during setup is only printed, so the screen stays up with whatever was
        // wired before the failure.
        try {
            requestStoragePermissions();
            if (Build.VERSION.SDK_INT >= 23) {
                // ACCESS_COARSE_LOCATION is requested but not checked, so it is asked for again
                // only when one of the four checked permissions is missing.
                if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
                    // Request code 11 has no case in onRequestPermissionsResult, so the answer to
                    // this request is not acted on here.
                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_SMS,Manifest.permission.ACCESS_COARSE_LOCATION}, 11);
                }
            }
            connectivityChecker = new ConnectivityChecker(this);
            if (this.connectivityChecker.isConnected()) {
                InterstitialAdManager.request(this, this, DefaultActivity.class,"Fail");
            }
            // The StartApp banner fallback in loadBannerAd builds its view from this field.
            currentActivity = this;
            connectivityChecker = new ConnectivityChecker(this);

            // If a view lookup fails, this inner block stops, and the later buttons and ad loads
            // are skipped.
            try {
                bannerContainer = (FrameLayout) this.findViewById(R.id.BannerContainer);
                // Shows a native ad in BannerContainer now. loadNativeAd below only preloads a
                // second one into a static field.
                loadFacebookNativeAd(this, bannerContainer);
                galleryButton = (ImageView) this.findViewById(R.id.LL_Gallery);
                myWorkButton = (ImageView) this.findViewById(R.id.LL_MyWork);
                rateButton = (ImageView) this.findViewById(R.id.Rate);

                galleryButton.setOnClickListener(this);
                myWorkButton.setOnClickListener(this);
                rateButton.setOnClickListener(this);
                loadBannerAd();
                loadNativeAd();
            }catch (Exception e){
                e.printStackTrace();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Loads a Facebook native ad into container. On error it falls back to a StartApp native ad in
     * the same container.
     */
    public void loadFacebookNativeAd(final Context context, final ViewGroup container){
        try {
            final NativeAd nativeAd = new NativeAd(context, AdConfig.nativePlacementId);
            nativeAd.setAdListener(new NativeAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    loadStartAppNativeAd(context,container);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // The view is added without clearing the container first, unlike the StartApp
                    // path.
                    View v = NativeAdView.render(context, nativeAd, NativeAdView.Type.HEIGHT_300);
                    Log.e("Native Ad","Loaded");
                    container.addView(v);
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }

                @Override
                public void onMediaDownloaded(Ad ad) {

                }
            });
            nativeAd.loadAd();
        }catch (Exception er){
        }
    }

    /**
     * Asks for one StartApp native ad with its image downloaded automatically, so getImageBitmap
     * already has the bitmap when onReceiveAd runs.
     */
    private static void loadStartAppNativeAd(final Context context,final ViewGroup container) {
        final StartAppNativeAd nativeAd=new StartAppNativeAd(context);
        AdEventListener listener = new AdEventListener() {

            @Override
            public void onReceiveAd(com.startapp.android.publish.adsCommon.Ad arg0) {
                // Get all the Native Ads returned in this request

                ArrayList<NativeAdDetails> adsList = nativeAd.getNativeAds(); // get NativeAds list
                NativeAdDetails ad = null;
                // An empty list leaves ad as null, and the container is left untouched.
                if(adsList.size() >0)
                    ad = adsList.get(0); // get first ad - in this example only one ad requested

                if (ad == null) {
                    // no ads returned
                    return;
                }

                LayoutInflater pInflater = LayoutInflater.from(context);
                View mView = pInflater.inflate(R.layout.startapp_large_native_ads, null);
                // Set the Native image
                ImageView imgNativeAdView = (ImageView) mView.findViewById(R.id.imgApp);
                imgNativeAdView.setImageBitmap(ad.getImageBitmap());
                // Set the Native title
                TextView txtAPP = (TextView) mView.findViewById(R.id.txtFreeApp);
                txtAPP.setText(ad.getTitle());
                // Set the Native description
                TextView txtAddLong = (TextView) mView.findViewById(R.id.txtDesc);
                txtAddLong.setText(ad.getDescription());
                RatingBar adRatingsBar = (RatingBar) mView.findViewById(R.id.ratingBar);
                adRatingsBar.setRating(ad.getRating());

                // Clears the container first so only this ad view is shown in it.
                container.removeAllViews();
                container.addView(mView);
                // Register the View so it can be clicked
                ad.registerViewForInteraction(container);
            }
            // On failure the container is left as it was.
            @Override
            public void onFailedToReceiveAd(com.startapp.android.publish.adsCommon.Ad arg0) {
            }
        };

        // request size 1, auto download images
        nativeAd.loadAd(new NativeAdPreferences()
                .setAdsNumber(1)
                .setAutoBitmapDownload(true)
                .setPrimaryImageSize(2), listener);
    }
    /**
     * Preloads two StartApp native ads into the static field. It only records the outcome in
     * nativeAdState and does not show them.
     */
    private static void loadStartAppFallbackAd(Context context) {
        startAppNativeAd = new StartAppNativeAd(context);
        startAppNativeAd.loadAd(new NativeAdPreferences()
                        .setAdsNumber(2)
                        .setAutoBitmapDownload(true)
                        .setPrimaryImageSize(2),
                new AdEventListener() {

                    @Override
                    public void onReceiveAd(com.startapp.android.publish.adsCommon.Ad arg0) {
                        Log.e("Native ","2");
                        nativeAdState=2;
                    }
                    @Override
                    public void onFailedToReceiveAd(com.startapp.android.publish.adsCommon.Ad arg0) {
                        nativeAdState=3;
                        Log.e("Native ","3");
                    }
                });
    }
    /**
     * The Facebook banner is added to adViewContainer only after it loads. On error a StartApp
     * Banner is added instead. If setup throws, no banner is shown.
     */
    private void loadBannerAd() {
        try {
            final RelativeLayout adContainer = (RelativeLayout)this.findViewById(R.id.adViewContainer);
            final AdView adView = new AdView(this, AdConfig.bannerPlacementId, AdSize.BANNER_HEIGHT_50);
            adView.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    // Built on currentActivity, which onCreate sets before this load starts.
                    Banner startAppBanner = new Banner(currentActivity);
                    adContainer.addView(startAppBanner);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    adContainer.addView(adView);
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
            adView.loadAd();
        }catch (Exception e){

        }
    }
    /**
     * The back button opens this dialog instead of leaving the screen. "Yes" ends the whole app
     * and "No" only closes the dialog.
     */
    private void showExitDialog() {
        ExitDialog alert = new ExitDialog(this);
        alert.setCanceledOnTouchOutside(false);
        alert.setTheme(4);
        alert.setAnimated(true);
        alert.setTitleText("Start Service");
        alert.setMessage("Application require permission to get news updates about this application"); //the dialog body text
        alert.setPositiveButton("Yes", new ExitDialog.PositiveClickListener() {
            @Override
            public void onClick(ExitDialog dialog) {
                dialog.dismiss();
                // finishAffinity exists from API 16. It closes every activity in this task before
                // System.exit stops the process.
                if (Build.VERSION.SDK_INT >= 16) {
                    finishAffinity();
                }
                System.exit(0);
                }
        });
        alert.setNegativeButton("No", new ExitDialog.NegativeClickListener() {
            @Override
            public void onClick(ExitDialog dialog) {
                dialog.dismiss();
            }
        });

        alert.show();
    }
    public void loadNativeAd(){
        try {
            facebookNativeAd = new NativeAd(this, AdConfig.nativePlacementId);
            facebookNativeAd.setAdListener(new NativeAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    loadStartAppFallbackAd(DefaultActivity.this);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    nativeAdState =1;
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }

                @Override
                public void onMediaDownloaded(Ad ad) {

                }
            });
            facebookNativeAd.loadAd();
        }catch (Exception e){

        }
    }
    @Override
    public void onBackPressed() {

        try {
            showExitDialog();
        }catch (Exception e){

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.LL_Gallery :
                // Below API 23 permissions are granted at install time, so there is nothing to ask
                // for.
                if (Build.VERSION.SDK_INT < 23) {
                    openGalleryWithPermission();
                    return;
                } else if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    openGalleryWithPermission();
                    return;
                } else if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Code 1 is answered in onRequestPermissionsResult, which opens the gallery
                    // once access is granted.
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                    return ;
                } else if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 1);
                    return ;
                } else if (checkSelfPermission(Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_CONTACTS}, 1);
                    return ;
                }else {
                    return ;
                }

            case R.id.LL_MyWork :
                // While pending is false, InterstitialAdManager.show is given the target screen.
                // Otherwise this screen opens MyCreationActivity itself and finishes.
                if(!InterstitialAdManager.pending)
                    InterstitialAdManager.show(this,this,MyCreationActivity.class,"True");
                else{
                    startActivity(new Intent(DefaultActivity.this,MyCreationActivity.class));
                    this.finish();
                    // The transition has to be set right after startActivity and finish for the
                    // animation to apply to this switch.
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
                break;
            case R.id.Rate:
                AdConfig.rateApp(this);
                break;
        }
    }

    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Only the first result is read, because every code-1 request here asks for a
                // single permission. A request interrupted before the user answered gives no
                // results and is asked again; a denial is the user's answer, and the next Gallery
                // tap asks again.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                    return ;
                } else if (grantResults.length == 0 && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                return ;
                }
        }
    }

    /**
     * Returns true when nothing needs to be asked for (below API 23, or already granted).
     * Otherwise it adds the permission to permissionsList and returns whether a rationale should
     * be shown.
     */
    private boolean addPermissionIfMissing(List<String> permissionsList, String permission) {
        if (Build.VERSION.SDK_INT < 23 || checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        permissionsList.add(permission);
        return shouldShowRequestPermissionRationale(permission);
    }

    private void openGallery() {
        if(!InterstitialAdManager.pending)
            InterstitialAdManager.show(this,this,GallaryActivity.class,"True");
        else {
            startActivity(new Intent(DefaultActivity.this, GallaryActivity.class));
            this.finish();
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }
    private void requestStoragePermissions() {
        if (Build.VERSION.SDK_INT >= 23) {
            // permissionsList collects the permissions to request. permissionsNeeded collects
            // display labels when no rationale is due.
            List<String> permissionsNeeded = new ArrayList<>();
            List<String> permissionsList = new ArrayList<>();
            if (!addPermissionIfMissing(permissionsList, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                permissionsNeeded.add("Read Storage");
            }
            if (!addPermissionIfMissing(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissionsNeeded.add("Read Storage");
            }
            if (!addPermissionIfMissing(permissionsList, Manifest.permission.READ_CONTACTS)) {
                permissionsNeeded.add("Telephony");
            }
            if (!addPermissionIfMissing(permissionsList, Manifest.permission.CALL_PHONE)) {
                permissionsNeeded.add("Telephony");
            }
            if (!addPermissionIfMissing(permissionsList, Manifest.permission.CAMERA)) {
               permissionsNeeded.add("camera");
            }

            // All missing permissions go out in one request with code 124, and only when at least
            // one is missing.
            if (permissionsList.size() > 0) {
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),124);
            }
        }
    }
    /**
     * Same decision as the gallery button: open the gallery when storage can be read, otherwise
     * ask with code 1.
     */
    private void openGalleryWithPermission() {

        if (Build.VERSION.SDK_INT < 23) {
            openGallery();
            return ;
        } else if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            openGallery();
            return ;
        } else if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            return ;
        } else {

            return ;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only forwards to the base class. This activity handles no result codes itself.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
