/*
 * Shows a custom exit confirmation dialog with a title, message, two buttons and an embedded
 * native ad taken from DefaultActivity's static ad state. Callers configure it through chained
 * setters before showing it. onCreate then inflates the layout once, copies those values into the
 * views, styles the top and button areas into a rounded card and fills the ad container. Button
 * clicks go to the positive and negative listeners. When animation is on, showing and dismissing
 * run show and hide animations, and the real dismissal is posted after the hide animation
 * finishes.
 */
package com.dallezo.hdvideoeditor.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.startapp.android.publish.ads.nativead.NativeAdDetails;
import com.dallezo.hdvideoeditor.Activity.DefaultActivity;
import com.dallezo.hdvideoeditor.R;

import java.util.ArrayList;
import java.util.List;

public class ExitDialog extends Dialog {

    /**
     * ARGB_8888 keeps an alpha channel, so the area outside the drawn triangle stays transparent.
     */
    private static final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
    private int theme;
    /**
     * Defaults to false. In that case onStart shows the dialog without animation and dismiss
     * closes it at once.
     */
    private boolean animated;
    private CharSequence title;
    private CharSequence message;
    private CharSequence positiveText;
    private CharSequence negativeText;
    private PositiveClickListener positiveListener;
    private NegativeClickListener negativeListener;

    private View dialogView;
    private AnimationSet showAnimation;
    private AnimationSet hideAnimation;

    private TextView titleView;
    private TextView messageView;
    private Button positiveButton;
    private Button negativeButton;
    /**
     * Holds the native ad view. showNativeAd adds to it, or hides it when no ad state is set.
     */
    FrameLayout mainContainer;
    Context context;
    public ExitDialog(Context context) {
        this(context, 0);
        this.context = context;
    }

    /**
     * Always applies the color_dialog style. Both animations are built here so they exist before
     * onStart or dismiss use them.
     */
    public ExitDialog(Context context, int theme) {
        super(context, R.style.color_dialog);
        this.context = context;
        initAnimations();
    }

    private void initAnimations() {
        showAnimation = AnimationUtil.createShowAnimation(getContext());
        hideAnimation = AnimationUtil.createHideAnimation(getContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs once, on the first show. Title, message, button texts and theme are read only here,
        // so setters called after the first show do not change what is displayed.
        initViews();
        // Must follow initViews, because the buttons it wires are looked up there.
        setupClickListeners();
    }

    /**
     * Chooses the ad source from DefaultActivity.nativeAdState. Any exception while binding is
     * printed and swallowed, so the dialog still shows with whatever the container holds.
     */
    public void showNativeAd() {
        try {
            // 1: Facebook native ad, 2: StartApp native ad, otherwise none
            if (DefaultActivity.nativeAdState == 1) {
                mainContainer.setVisibility(View.VISIBLE);
                if (DefaultActivity.facebookNativeAd != null) {
                    // Unregisters the ad from the views of an earlier dialog before it is
                    // registered with the newly inflated ones below.
                    DefaultActivity.facebookNativeAd.unregisterView();
                }
                // Add the Ad view into the ad container.
                LayoutInflater inflater = LayoutInflater.from(context);
                // Inflate the Ad view.
                CardView adView = (CardView) inflater.inflate(R.layout.netive_add_cusom, mainContainer, false);

                mainContainer.addView(adView);
                // Create native UI using the ad metadata.
                AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
                MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
                TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
                TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
                TextView sponsoredLabel = adView.findViewById(R.id.sponsored_label);
                Button nativeAdCallToActionbtn = adView.findViewById(R.id.native_ad_call_to_action);

                // Add adChoices icon
                LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
                AdChoicesView adChoicesView = new AdChoicesView(context, DefaultActivity.facebookNativeAd, true);
                // Index 0 puts the AdChoices icon first in its container.
                adChoicesContainer.addView(adChoicesView, 0);

                // Set the Text.
                nativeAdTitle.setText(DefaultActivity.facebookNativeAd.getAdvertiserName());
                nativeAdBody.setText(DefaultActivity.facebookNativeAd.getAdBodyText());
                nativeAdSocialContext.setText(DefaultActivity.facebookNativeAd.getAdSocialContext());
                // With no call to action the button becomes INVISIBLE rather than GONE, so the
                // card layout keeps its space.
                nativeAdCallToActionbtn.setVisibility(DefaultActivity.facebookNativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                nativeAdCallToActionbtn.setText(DefaultActivity.facebookNativeAd.getAdCallToAction());
                sponsoredLabel.setText(DefaultActivity.facebookNativeAd.getSponsoredTranslation());

                // Register the Title and CTA button to listen for clicks.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToActionbtn);
                // Only the title and the call-to-action button respond to clicks. The media and
                // icon views are passed so the SDK can fill them.
                DefaultActivity.facebookNativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);


            } else if (DefaultActivity.nativeAdState == 2) {
                mainContainer.setVisibility(View.VISIBLE);
                ArrayList<NativeAdDetails> ads = DefaultActivity.startAppNativeAd.getNativeAds();
                // With an empty list, whatever DefaultActivity.nativeAdDetails already held is
                // shown instead.
                if (ads.size() > 0) {
                    NativeAdDetails ad = ads.get(0);
                    DefaultActivity.nativeAdDetails = ad;
                }

                // Add the Ad view into the ad container.
                LayoutInflater inflater = LayoutInflater.from(context);
                // Inflate the Ad view.
                LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.startapp_large_native_ads, mainContainer, false);
                mainContainer.addView(adView);

                // The impression is reported as soon as the view is added, before its fields are
                // filled.
                DefaultActivity.nativeAdDetails.sendImpression(context);

                ImageView imgApp = (ImageView) adView.findViewById(R.id.imgApp);
                TextView txtFreeApp = (TextView) adView.findViewById(R.id.txtFreeApp);
                TextView txtDesc = (TextView) adView.findViewById(R.id.txtDesc);
                RatingBar ratingicon = (RatingBar) adView.findViewById(R.id.ratingBar);

                imgApp.setImageBitmap(DefaultActivity.nativeAdDetails.getImageBitmap());
                txtFreeApp.setText(DefaultActivity.nativeAdDetails.getTitle());
                txtDesc.setText(DefaultActivity.nativeAdDetails.getDescription());
                ratingicon.setRating(DefaultActivity.nativeAdDetails.getRating());
            } else {
                // Any other state hides the container and destroys the Facebook native ad.
                mainContainer.setVisibility(View.GONE);
                DefaultActivity.facebookNativeAd.destroy();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void initViews() {
        View content = View.inflate(getContext(), R.layout.layout_exit_dialog, null);
        setContentView(content);
        // Needs the window attributes, so it runs after setContentView.
        adjustWidth();
        // The window's content view is what the show and hide animations run on, so the whole
        // dialog body moves, not just the inflated layout.
        dialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        titleView = (TextView) content.findViewById(R.id.tvTitle);
        messageView = (TextView) content.findViewById(R.id.tvContent);
        positiveButton = (Button) content.findViewById(R.id.btnPositive);
        negativeButton = (Button) content.findViewById(R.id.btnNegative);

        mainContainer = (FrameLayout) content.findViewById(R.id.MainContainer);
        View buttonGroup = findViewById(R.id.llBtnGroup);
        ImageView ivIcon = (ImageView) content.findViewById(R.id.logoIv);
        // getIconRes returns the launcher icon for every theme value.
        ivIcon.setBackgroundResource(getIconRes(theme));
        LinearLayout topLayout = (LinearLayout) content.findViewById(R.id.topLayout);
        ImageView ivBelowTop = new ImageView(getContext());

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(getContext(), 10f));
        ivBelowTop.setLayoutParams(lp);
        // The triangle is 90% of the screen width and 9 dp tall, inside a 10 dp-high view. On a
        // 1080 px-wide screen it is 972 px wide.
        ivBelowTop.setImageBitmap(createArrow((int) (0.9 * DisplayUtil.getScreenSize(getContext()).x), DisplayUtil.dpToPx(getContext(), 9f)));
        setRoundedBackground(buttonGroup);
        int radius = DisplayUtil.dpToPx(getContext(), 6f);
        // Radii come in x,y pairs for the top-left, top-right, bottom-right and bottom-left
        // corners, so only the top corners are rounded by 6 dp. setRoundedBackground rounds the
        // bottom pair on the button group, giving the card rounded corners all round.
        float[] outerR = new float[]{radius, radius, radius, radius, 0, 0, 0, 0};
        RoundRectShape shape = new RoundRectShape(outerR, null, null);
        ShapeDrawable drawable = new ShapeDrawable(shape);
        drawable.getPaint().setStyle(Paint.Style.FILL);
        // getColorRes gives white for every theme, so the top area is white.
        drawable.getPaint().setColor(getContext().getResources().getColor(getColorRes(theme)));
        FrameLayout topFrame = (FrameLayout) findViewById(R.id.llTop);
        topFrame.setBackgroundDrawable(drawable);

        titleView.setText(title);
        messageView.setText(message);
        positiveButton.setText(positiveText);
        negativeButton.setText(negativeText);

        // Runs last, so the ad is added after the dialog's own texts are set.
        showNativeAd();

    }

    private void adjustWidth() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Takes 97% of the screen width, truncated to an int: 1080 px gives 1047 px.
        lp.width = (int) (0.97 * DisplayUtil.getScreenSize(getContext()).x);
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onStart() {
        super.onStart();
        animateIn(animated);
    }

    @Override
    public void dismiss() {
        // Every dismiss call goes through dismissAnimated. With animation on, the dialog stays
        // open until the hide animation ends.
        dismissAnimated(animated);
    }

    private void animateIn(boolean animated) {
        if (animated) {
            dialogView.startAnimation(showAnimation);
        }
    }

    private void dismissAnimated(boolean animated) {
        if (animated) {
            dialogView.startAnimation(hideAnimation);
        } else {
            super.dismiss();
        }
    }

    private void setupAnimationListener() {
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Posting defers the close until after the animation callback returns, instead of
                // tearing down the window from inside it.
                dialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Goes through dismissNow to reach super.dismiss. Calling dismiss here
                        // would start the hide animation again, and the dialog would never close.
                        dismissNow();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Clicks only pass this dialog to the listener; the dialog does not close itself, so the
     * listener must call dismiss if it should close. A null listener leaves the button doing
     * nothing.
     */
    private void setupClickListeners() {
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positiveListener != null) positiveListener.onClick(ExitDialog.this);
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (negativeListener != null) negativeListener.onClick(ExitDialog.this);
            }
        });
        setupAnimationListener();
    }

    private void dismissNow() {
        super.dismiss();
    }

    private Bitmap createArrow(int width, int height) {
        // Bitmap.createBitmap rejects zero or negative sizes, so those sizes return null and the
        // ImageView shows nothing.
        if (width <= 0 || height <= 0) {
            return null;
        }
        int defaultColor = getContext().getResources().getColor(getColorRes(theme));
        return drawTriangle(width, height, defaultColor);
    }

    // Downward-pointing triangle filling the given size
    private Bitmap drawTriangle(int triangleWidth, int triangleHeight, int color) {
        Bitmap image = Bitmap.createBitmap(triangleWidth, triangleHeight, bitmapConfig);
        Canvas canvas = new Canvas(image);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(triangleWidth, 0);
        // Integer halving puts the apex at the horizontal middle. For a 972 by 27 px bitmap the
        // points are (0,0), (972,0) and (486,27).
        path.lineTo(triangleWidth / 2, triangleHeight);
        path.close();
        canvas.drawPath(path, paint);
        return image;
    }

    private void setRoundedBackground(View view) {
        int radius = DisplayUtil.dpToPx(getContext(), 6f);
        float[] outerR = new float[]{0, 0, 0, 0, radius, radius, radius, radius};
        RoundRectShape shape = new RoundRectShape(outerR, null, null);
        ShapeDrawable drawable = new ShapeDrawable(shape);
        drawable.getPaint().setColor(Color.WHITE);
        drawable.getPaint().setStyle(Paint.Style.FILL);
        view.setBackgroundDrawable(drawable);
    }

    public ExitDialog setAnimated(boolean value) {
        animated = value;
        return this;
    }

    public ExitDialog setTitleText(CharSequence title) {
        this.title = title;
        return this;
    }

    public ExitDialog setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public ExitDialog setTheme(int theme) {
        this.theme = theme;
        return this;
    }

    /**
     * Returns this so calls chain, as in new
     * ExitDialog(context).setTitleText(t).setPositiveButton(text, listener).show().
     */
    public ExitDialog setPositiveButton(CharSequence text, PositiveClickListener listener) {
        positiveText = text;
        return setPositiveListener(listener);
    }

    public ExitDialog setPositiveListener(PositiveClickListener listener) {
        positiveListener = listener;
        return this;
    }

    public ExitDialog setNegativeButton(CharSequence text, NegativeClickListener listener) {
        negativeText = text;
        return setNegativeListener(listener);
    }

    public ExitDialog setNegativeListener(NegativeClickListener listener) {
        negativeListener = listener;
        return this;
    }

    /**
     * Every branch returns the launcher icon, so the theme never changes the logo.
     */
    private int getIconRes(int theme) {
        if (theme == 0) {
            return R.mipmap.ic_launcher;
        } else if (theme == 0) {
            return R.mipmap.ic_launcher;
        } else if (1 == theme) {
            return R.mipmap.ic_launcher;
        } else if (2 == theme) {
            return R.mipmap.ic_launcher;
        } else if (3 == theme) {
            return R.mipmap.ic_launcher;
        } else if (4 == theme) {
            return R.mipmap.ic_launcher;
        } else {
            return R.mipmap.ic_launcher;
        }
    }

    /**
     * Every branch returns white, whatever the theme.
     */
    private int getColorRes(int theme) {
        if (theme == 0) {
            return R.color.white;
        } else if (theme == 0) {
            return R.color.white;
        } else if (1 == theme) {
            return R.color.white;
        } else if (2 == theme) {
            return R.color.white;
        } else if (3 == theme) {
            return R.color.white;
        } else if (4 == theme) {
            return R.color.white;
        } else {
            return R.color.white;
        }
    }

    /**
     * Callback used when positive button is clicked.
     */
    public interface PositiveClickListener {
        void onClick(ExitDialog dialog);
    }

    /**
     * Callback used when negative button is clicked.
     */
    public interface NegativeClickListener {
        void onClick(ExitDialog dialog);
    }

}
