/*
 * A LinearLayout that fills its child with id facebook_native_ad from a Facebook NativeAd, from
 * preset resources or from caller values, and sizes the cover image to the container width.
 * initAD(int, int) takes ads and their load state from ADPreloader by key. The listener from
 * createFacebookAdListener writes results back into ADPreloader's static flags and per-key state,
 * so containers share whether Facebook has failed or answered. inflateFacebookAd and
 * inflateFacebookAdWithPreset each record a cover width and height that onMeasure turns into the
 * cover height. onMeasure and onLayout then pass the final sizes to an optional LayoutMeasurer.
 */
package com.sytadex.go.launcherex.theme.classic;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.sytadex.go.weatherex.systemwidgetskin.classicbalck.cc.R;
import com.evrotia.business.advert.util.AppUtil;

/**
 * Facebook Native Ad
 *
 */
public class FacebookNativeAdContainer extends LinearLayout {

    private static final String TAG = "DWM";
    private static final boolean DBG = false;
    /**
     * Cover size that onMeasure uses as an aspect ratio. Both start at 1, so before any fill the
     * cover is as tall as the container is wide; a width of 0 switches the sizing off.
     */
    int mFBNativeAdCoverWidth = 1;
    int mFBNativeAdCoverHeight = 1;
    int mShrinkHeightPercent = 0;
    /**
     * Preloader slot of the current ad; -1 means there is none, and the listener then leaves
     * ADPreloader's per-key state untouched.
     */
    int mAdKey = -1;
    private Activity mActivity;

    public FacebookNativeAdContainer(Context context) {
        super(context);

    }

    public FacebookNativeAdContainer(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public void initAD(NativeAd nativeAD, int shrinkHeightPercent) {//参数：在创建完NativeAd后，进行广告和view的填充
        // Clearing the key keeps this ad's callbacks from writing ADPreloader state; an ad that is
        // already loaded is filled at once by calling onAdLoaded directly, without waiting for a
        // callback.
        mAdKey = -1;
        if (nativeAD != null) {
            AdListener listener = createFacebookAdListener();//创建广告监听
            nativeAD.setAdListener(listener);//给native ad添加监听
            if (nativeAD.isAdLoaded()) {//如果ad已经加载完毕，直接调用数据填充方法
                listener.onAdLoaded(nativeAD);
            }
        }
    }

    /**
     * @param adKey  广告预加载的key
     * @param shrinkHeightPercent 广告封面的高度是等比缩放的，但如果嫌高度会过高，给出一个缩放值，范围在[0, 100]
     */
    public void initAD(int adKey, int shrinkHeightPercent) {
        mAdKey = adKey;
        mShrinkHeightPercent = shrinkHeightPercent;
        // The view must have been created with an Activity context, otherwise this cast throws
        // ClassCastException.
        mActivity = (Activity) getContext();//当前Activity
        //出现错误或者没有安装facebook应用
        if (ADPreloader.sFacebookFailed || !AppUtil.isAppExist(mActivity, Constants.FACEBOOK)) {
            ADPreloader.sFacebookFailed = true;//广告加载失败

            View adView = findViewById(R.id.facebook_native_ad);
            inflateFacebookAdWithPreset(adView);
        } else {
            // Until some ad has answered, the preset content serves as a placeholder; a later
            // onAdLoaded replaces it and shows the MediaView.
            if (!ADPreloader.sFacebookResulted) {
                View adView = findViewById(R.id.facebook_native_ad);
                inflateFacebookAdWithPreset(adView);
            }
            // A null ad for this key leaves whatever is already shown.
            NativeAd nativeAD = ADPreloader.getFacebookNativeAD(adKey);
            if (nativeAD != null) {
                AdListener listener = createFacebookAdListener();
                // A stored error or load is replayed. Any other state is still pending, so the
                // listener is attached.
                switch (ADPreloader.getFacebookNativeADState(adKey)) {
                    case ADPreloader.STATE_ERROR:
                        listener.onError(nativeAD, null);
                        break;
                    case ADPreloader.STATE_LOADED:
                        listener.onAdLoaded(nativeAD);
                        break;
                    default:
                        nativeAD.setAdListener(listener);
                        break;
                }
            }
        }
    }

    /**
     * Caller hook: measure runs at the end of onMeasure, and layout runs after LinearLayout has
     * placed the children, so an implementation can adjust them last.
     */
    public static interface LayoutMeasurer {

        /**
         * 测量
         *
         * @param measurdWidth  容器中被测量完之后的宽度
         * @param measuredHeight    容器中被测量完之后的高度
         * @param container 广告容器
         */
        void measure(int measurdWidth, int measuredHeight, ViewGroup container);

        /**
         * 布局
         *
         * @param containerWidth    容器宽度
         * @param containerHeight   容器高度
         * @param container 广告容器
         */
        void layout(int containerWidth, int containerHeight, ViewGroup container);
    }

    private LayoutMeasurer mLayoutMeasurer;

    public void setLayoutMeasurer(LayoutMeasurer layoutMeasurer) {
        mLayoutMeasurer = layoutMeasurer;
    }

    /**
     * 创建Facebook广告监听
     */
    AdListener createFacebookAdListener() {
        AdListener listener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                // Sets the shared answered flag so later containers skip the preset placeholder
                // step, shows the preset content, and stores the error under this key so a later
                // initAD with the key replays it.
                ADPreloader.sFacebookResulted = true;
                View adView = findViewById(R.id.facebook_native_ad);
                inflateFacebookAdWithPreset(adView);
                if (mAdKey >= 0) {
                    ADPreloader.setFacebookNativeADState(mAdKey, true);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                ADPreloader.sFacebookResulted = true;
                if (ad instanceof NativeAd) {

                    // Records success before filling, so a later initAD with the same key calls
                    // onAdLoaded straight away.
                    if (mAdKey >= 0) {
                        ADPreloader.setFacebookNativeADState(mAdKey, false);
                    }
                    NativeAd nativeAD = (NativeAd) ad;
                    // Detaches the ad from any view it was registered on before, because
                    // inflateFacebookAd registers it again on this container's ad view.
                    nativeAD.unregisterView();

                    View adView = findViewById(R.id.facebook_native_ad);
                    inflateFacebookAd(nativeAD, adView, FacebookNativeAdContainer.this.getContext());
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };
        return listener;
    }

    void setText(View adView, int id, String text) {
        TextView view = (TextView) adView.findViewById(id);
        // Null or empty text hides the view; nothing in this class makes it visible again, so a
        // reused container keeps that field hidden.
        if(text != null && text.length() > 0){
            view.setText(text);
        }else{
            view.setVisibility(View.GONE);
        }
    }

    void inflateFacebookAd(NativeAd nativeAd, View adView, Context context) {

        adView.setVisibility(View.VISIBLE);
        // Setting the Text.
        setText(adView, R.id.nativeAdTitle, nativeAd.getAdTitle());
        setText(adView, R.id.nativeAdBody, nativeAd.getAdBody());

        setText(adView, R.id.nativeAdCallToAction, nativeAd.getAdCallToAction());

        ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.nativeAdIcon);
        NativeAd.Image adIcon = nativeAd.getAdIcon();
        NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);//下载和设置Icon

        final NativeAd.Image adCover = nativeAd.getAdCoverImage();
        if (adCover != null) {//得到封面的尺寸，在等比缩放的时候用到
            // Without a cover image, the previous size stays in place: the preset drawable's size
            // or the initial 1 by 1.
            mFBNativeAdCoverWidth = adCover.getWidth();
            mFBNativeAdCoverHeight = adCover.getHeight();
        }

        MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.nativeAdMedia);
        nativeAdMedia.setNativeAd(nativeAd);
        nativeAdMedia.setVisibility(View.VISIBLE);

        // Looked up on the container rather than on adView; it is hidden because the MediaView now
        // shows the ad's media.
        View preCover = findViewById(R.id.presetCover);
        preCover.setVisibility(View.GONE);

        nativeAd.registerViewForInteraction(adView);//点击事件，点击后会打开Facebook，显示广告页面，点击“Install Now”，进行下载
    }

    void inflateFacebookAdWithPreset(View adView) {
        adView.setVisibility(View.VISIBLE);
        ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.nativeAdIcon);
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.nativeAdTitle);
        TextView nativeAdBody = (TextView) adView.findViewById(R.id.nativeAdBody);
        MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.nativeAdMedia);
        nativeAdMedia.setVisibility(View.GONE);
        Button nativeAdCallToAction = (Button) adView.findViewById(R.id.nativeAdCallToAction);
        ImageView presetCover = (ImageView) adView.findViewById(R.id.presetCover);
        presetCover.setVisibility(View.VISIBLE);
        Resources res = getResources();
        nativeAdCallToAction.setText(res.getString(R.string.preset_facebook_ad_action));
        nativeAdTitle.setText(res.getString(R.string.preset_facebook_ad_title));
        nativeAdBody.setText(res.getString(R.string.preset_facebook_ad_body));
        nativeAdIcon.setImageResource(R.drawable.preset_facebook_ad_icon);

        // The preset drawable's intrinsic size becomes the aspect ratio that onMeasure scales to
        // the container width.
        Drawable cover = presetCover.getDrawable();
        mFBNativeAdCoverWidth = cover.getIntrinsicWidth();
        mFBNativeAdCoverHeight = cover.getIntrinsicHeight();

        // No NativeAd handles taps here, so both the whole ad view and the call-to-action button
        // open the preset link through AppUtil.gotoDownload.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String actionLink = getResources().getString(R.string.preset_facebook_ad_link);
                AppUtil.gotoDownload(actionLink, FacebookNativeAdContainer.this.getContext());
            }
        };
        adView.setOnClickListener(listener);
        adView.findViewById(R.id.nativeAdCallToAction).setOnClickListener(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View adView = findViewById(R.id.facebook_native_ad);//对ad的view进行测布局
        // A cover width of 0 is set only by initADWithArgs; it skips the sizing and keeps the
        // division below from dividing by zero.
        if (adView != null && adView.getVisibility() != View.GONE && mFBNativeAdCoverWidth > 0) {//显示原生广告
            int width = MeasureSpec.getSize(widthMeasureSpec);//获取测量的容器的宽和高
            int height = MeasureSpec.getSize(heightMeasureSpec);

            View nativeAdMedia = adView.findViewById(R.id.nativeAdMedia);

            // The MediaView is sized when it is visible; otherwise the preset cover image is
            // sized.
            View coverView = nativeAdMedia;
            if (nativeAdMedia.getVisibility() != View.VISIBLE) {//如果没有显示MediaView，显示封面图
                nativeAdMedia = adView.findViewById(R.id.presetCover);
                coverView = nativeAdMedia;
                if (mShrinkHeightPercent > 0) {//如果缩放后的高度大于0，进行缩放
                    ((ImageView) coverView).setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            }

            // 计算Cover的高度

            int nativeHeight = (int) (((mFBNativeAdCoverHeight * width) * 1.0f) / mFBNativeAdCoverWidth);
            // The cover keeps its aspect ratio at the spec width, then loses the shrink
            // percentage. For a 1200 by 628 cover, width 600 and 20 percent: 628*600/1200 = 314,
            // shrink 314*20/100 = 62, so the height is 252.
            int shrink = nativeHeight * mShrinkHeightPercent / 100;
            nativeHeight -= shrink;

            // Writing the height and requesting a layout only when it changes keeps each measure
            // pass from queuing yet another layout.
            if (coverView.getLayoutParams().height != nativeHeight) {
                coverView.getLayoutParams().height = nativeHeight;
                coverView.requestLayout();
            }
        }
        // Receives the size that super.onMeasure produced, which does not yet reflect a cover
        // height changed just above; the requested layout brings a further pass.
        if (mLayoutMeasurer != null) {
            mLayoutMeasurer.measure(getMeasuredWidth(), getMeasuredHeight(), this);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mLayoutMeasurer != null) {
            mLayoutMeasurer.layout(getWidth(), getHeight(), this);
        }
    }

    /**
     * 自定义广告数据
     * @param listener 点击广告后的事件监听
     */
    void initADWithArgs(String title, String body, String action, Bitmap icon, OnClickListener listener) {
        // Clearing the key means no preloader state is tied to this custom content.
        mAdKey = -1;
        View adView = findViewById(R.id.facebook_native_ad);
        adView.setVisibility(View.VISIBLE);
        ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.nativeAdIcon);
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.nativeAdTitle);
        TextView nativeAdBody = (TextView) adView.findViewById(R.id.nativeAdBody);
        Button nativeAdCallToAction = (Button) adView.findViewById(R.id.nativeAdCallToAction);
        View preCover = findViewById(R.id.cover);
        preCover.setVisibility(View.GONE);
        Resources res = getResources();
        nativeAdCallToAction.setText(action);
        nativeAdTitle.setText(title);
        nativeAdBody.setText(body);
        // Lets custom body text wrap to as many as 10 lines.
        nativeAdBody.setMaxLines(10);
        if (icon != null) {
            nativeAdIcon.setImageBitmap(icon);
        } else {
            nativeAdIcon.setImageResource(R.drawable.fb_ad_default);
        }

        // A cover width of 0 makes onMeasure skip cover sizing for the custom content.
        mFBNativeAdCoverWidth = 0;
        mFBNativeAdCoverHeight = 0;

        adView.setOnClickListener(listener);
        adView.findViewById(R.id.nativeAdCallToAction).setOnClickListener(listener);
    }
}
