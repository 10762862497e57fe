/*
 * Shows a full-screen loading page: a background colour, a logo image above a line of logo text
 * near the bottom, and a child AnimationView that draws a timed animation in the middle.
 * AnimationView redraws itself every frame and moves through a fixed chain of states, from enter
 * and a looping loading arc to a set of finishing effects. When the short enter phase ends it
 * calls callLoading, which tells the callback that loading may start. callLoadingDone, also
 * triggered by pressing Back, only sets a flag that ends the loop at its next cycle boundary, and
 * a 30-second timeout ends it as well. The last state frees the bitmap and posts exit, which asks
 * the callback to destroy the loading view.
 */
package com.sytadex.go.launcherex.theme.classic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytadex.go.weatherex.systemwidgetskin.classicbalck.cc.R;

public class LockerLoadingView extends RelativeLayout {

    private static final String TAG = "LockerLoadingView";

    /**
     * Stays null until setLockerLoadingCallback is called; while null, exit and callLoading do
     * nothing.
     */
    private LockerLoadingCallBack mLockerLoadingCallBack = null;

    private AnimationView mAnimationView;

    private float mDensity;
    /**
     * Background colour that every AnimationView state paints first, so each frame starts from a
     * clean fill.
     */
    private int mColor;

    /**
     * Logo sizes are derived from a 3x baseline as value * density / 3, so a density of 3 gives
     * 120 px and a density of 2 gives 80 px.
     */
    private int mLogoWidth;

    private int mLogoBottom;

    private int mLogoTextSize;

    private int mLogoTextColor;

    private int mLogoTextBottom;

    private TextView mLogoText;

    private TextView mLogoImage;

    /**
     * Both constructors build the children; onFinishInflate calls the same method again, so that
     * method must tolerate repeated calls.
     */
    public LockerLoadingView(Context context) {
        super(context);
        addAminationView(context);
    }

    public LockerLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addAminationView(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addAminationView(getContext());
    }

    /**
     * Recomputes density, colours and sizes on every call, but the guards below make sure each
     * child view is created and added only once.
     */
    private void addAminationView(Context context) {
        mDensity = context.getResources().getDisplayMetrics().density;
        mColor = context.getResources().getColor(R.color.ad_loadingpage_bgcolor);

        // For example, at density 2 this gives Math.round(2 * 84 / 3) = 56 px between the text and
        // the bottom edge.
        mLogoTextBottom = Math.round(mDensity * 84 / 3);
        
        mLogoWidth = Math.round(mDensity * 120 / 3);
        
        mLogoBottom = Math.round(mDensity * 24 / 3);
        
        mLogoTextSize = Math.round(mDensity * 36 / 3);
        
        mLogoTextColor = context.getResources().getColor(R.color.ad_loadingpage_textcolor);
        // Without this check the second call from onFinishInflate would stack a second full-size
        // animation view on top of the first.
        if (mAnimationView == null) {
            mAnimationView = new AnimationView(context);
            addView(mAnimationView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        if (mLogoText != null) {
            // The logo text and image, too, are added only once.
            return;
        }
        
        mLogoText = new TextView(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.bottomMargin = mLogoTextBottom;
        mLogoText.setText(context.getResources().getText(R.string.ad_loadingpage_text));
        // The id must be set before the image is laid out, because the image's ABOVE rule refers
        // to LOGOTEXT_ID.
        mLogoText.setId(LOGOTEXT_ID);
        mLogoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLogoTextSize);
        mLogoText.setTextColor(mLogoTextColor);
        mLogoText.setTypeface(Typeface.createFromAsset(context.getAssets(), "Roboto-Thin.ttf"));
        addView(mLogoText, layoutParams);
        
        // A TextView used only to show its background drawable, in a square of mLogoWidth by
        // mLogoWidth.
        mLogoImage = new TextView(context);
        RelativeLayout.LayoutParams layoutParamsImage = new RelativeLayout.LayoutParams(mLogoWidth, mLogoWidth);
        layoutParamsImage.addRule(RelativeLayout.ABOVE, LOGOTEXT_ID);
        layoutParamsImage.bottomMargin = mLogoBottom;
        layoutParamsImage.addRule(RelativeLayout.CENTER_HORIZONTAL);
        
        mLogoImage.setId(LOGOIMAGE_ID);
        mLogoImage.setBackgroundResource(R.drawable.ad_loadingpage_logo);
        addView(mLogoImage, layoutParamsImage);
    }

    /**
     * Fixed ids that tie the RelativeLayout rules together; the image is positioned relative to
     * the text through LOGOTEXT_ID.
     */
    private static final int LOGOTEXT_ID = 0x00010001;
    private static final int LOGOIMAGE_ID = 0x00010002;

    /**
     * The callback must be set before the enter phase finishes, or the single ready notification
     * is lost.
     */
    public void setLockerLoadingCallback(LockerLoadingCallBack l) {
        mLockerLoadingCallBack = l;
    }

    /**
     * Reached from the ANIM_OVER state through post, after the final frame has been drawn.
     */
    public void exit() {
        if (mLockerLoadingCallBack != null) {
            mLockerLoadingCallBack.destoryLoadingView();
        }
    }

    /**
     * Called by AnimationView once, when the enter phase completes; the animation never returns to
     * ANIM_INIT, so ready is not sent again by the same animation view.
     */
    public void callLoading() {
        if (mLockerLoadingCallBack != null) {
            mLockerLoadingCallBack.ready();
            
        }
    }

    /**
     * Does not stop the animation at once: it only sets a flag that the loading loop reads when
     * its current 2000 ms cycle ends, so the finish can begin up to two seconds later.
     */
    public void callLoadingDone() {
        if (mAnimationView != null) {
            mAnimationView.playDoneAnimation();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Any Back event other than the key-up, such as the down press or a repeat, marks loading
        // as done; the event is still passed to super, so it is not consumed here.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_UP) {
            callLoadingDone();
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Forwards to the animation view; a null text is ignored there and the previous text stays.
     */
    public void setLoadingText(String text) {
        if (mAnimationView != null) {
            mAnimationView.setLoadingText(text);
        }
    }

    /**
     * Full-size view that draws the loading animation as a state machine driven by wall-clock
     * time, calling invalidate at the end of each draw to request the next frame.
     */
    class AnimationView extends View {
        /**
         * States follow one another in this order, each switching to the next from inside draw
         * once its duration has elapsed.
         */
        static final int ANIM_INIT = 1;
        static final int ANIM_ENTER = 2;
        static final int ANIM_LOADING = 3;
        static final int ANIM_LOADING_DONE = 4;
        static final int ANIM_LOADING_DONE_ARC = 5;
        static final int ANIM_LOADING_DONE_RARROW = 6;
        static final int ANIM_LOADING_DONE_ZOOM = 7;
        static final int ANIM_EXIT = 8;
        static final int ANIM_OVER = 9;

        /**
         * Durations in milliseconds; each state computes progress as elapsed time divided by its
         * duration, so 1.0 marks the end of the state.
         */
        static final float DURATION_ENTER = 50f;
        static final float DURATION_LOADING = 2000f;
        static final float DURATION_DONE = 200f;
        static final float DURATION_ARC = 150f;
        static final float DURATION_ZOOM = 100f;

        /**
         * Time of the very first frame, used as the base for the 30-second loading timeout.
         */
        private long mAllTime;

        private Interpolator mInterpolator = new LinearInterpolator();

        private Interpolator mAnticipateInterpolator = new AnticipateInterpolator();
        private Interpolator mDInterpolator = new DecelerateInterpolator();
        private Interpolator mADInterpolator = new AccelerateDecelerateInterpolator();

        private SurfaceHolder mHolder;

        private boolean mRunable;

        private int mAnimation = ANIM_INIT;

        /**
         * Start of the current state, reset by every playAnimation call.
         */
        private long mStartTime;

        private long mDoneStartTime;

        private Paint mPaint = new Paint();

        /**
         * Set by playDoneAnimation and read only when a loading cycle reaches its end.
         */
        private boolean mInitDone = false;

        private PorterDuffXfermode mXfermode = null;
        private PorterDuffXfermode mXfermode1 = null;

        /**
         * The loading arc is drawn at the inner radius, which is the outer radius minus the stroke
         * width, so the arc lies just inside the ring drawn later at the outer radius.
         */
        private int mOutCircleRadias = 0;
        private int mInCircleRadias = 0;
        private int mCircleStrokeWidth = 0;

        /**
         * True during the first loading cycle so it fades in; set false after a cycle repeats, so
         * later cycles are drawn fully opaque.
         */
        private boolean mIsFirstIn = true;

        private RectF mArcRectF = null;

        private String mLoadingText = "";
        private Paint mLoadingPaint = new Paint();
        /**
         * Measured width of mLoadingText, used to centre the text horizontally; setLoadingText
         * keeps it in step with the text.
         */
        private float mLoadingTextLength;

        /**
         * Applied to the canvas on every draw to add anti-aliasing and bitmap filtering.
         */
        PaintFlagsDrawFilter mPfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        private RectF mOval = new RectF();

        /**
         * Decoded once as the view is created, then recycled and set to null in ANIM_OVER, which
         * is why every drawing use checks for null and isRecycled.
         */
        private Bitmap mUnlockerBitmap = loadBitmap(R.drawable.ad_preview_loading);

        public AnimationView(Context context) {
            super(context);
            Global.init(context);
            
            mOutCircleRadias = Global.dip2pxForXH(75);
            mCircleStrokeWidth = Global.dip2pxForXH(4);
            mInCircleRadias = mOutCircleRadias - mCircleStrokeWidth;

            // DST_OUT:下层layer减去与上层交集的部分，上层layer不显示
            mXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
            // SRC_OUT:下层layer减去与上层交集部分，上层layer正常显示
            mXfermode1 = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);

            mArcRectF = new RectF();

            // mPaint is shared by all states, and several states change its style, colour, alpha
            // or xfermode, so each state sets what it needs before drawing.
            mPaint.setAntiAlias(true);
            mPaint.setColor(Color.WHITE);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mCircleStrokeWidth);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            
            mLoadingPaint.setTypeface(Typeface.createFromAsset(context.getAssets(), "Roboto-Thin.ttf"));
            mLoadingPaint.setTextSize(context.getResources().getDimension(R.dimen.ad_launcherpage_loading_textsize));
            mLoadingPaint.setColor(context.getResources().getColor(R.color.ad_loadingpage_textcolor));
            mLoadingPaint.setAntiAlias(true);
            mLoadingText = (String) context.getResources().getText(R.string.ad_loading_text);
            // Measured with the loading paint's typeface and size so that the centring in
            // drawLoading matches the drawn text.
            mLoadingTextLength = mLoadingPaint.measureText(mLoadingText);

        }

        public void setLoadingText(String text) {
            if (text != null) {
                mLoadingText = text;
                mLoadingTextLength = mLoadingPaint.measureText(mLoadingText);
            }
        }

        /**
         * Switches state and restarts the state clock; all later progress values are measured from
         * this moment.
         */
        private void playAnimation(int anim) {
            mAnimation = anim;
            mStartTime = System.currentTimeMillis();
        }

        /**
         * Only raises the flag; the loading state decides when to act on it.
         */
        private void playDoneAnimation() {
            mInitDone = true;
        }

        /**
         * Each call paints the background, draws the current state, may advance the state, and
         * then calls invalidate so the next frame follows. Only ANIM_OVER returns early, which
         * ends the redraw loop.
         */
        @Override
        public void draw(Canvas canvas) {
            canvas.setDrawFilter(mPfd);
            int width = getWidth(), height = getHeight();
            switch (mAnimation) {
            case ANIM_INIT: {
                canvas.drawColor(mColor);
                // Records the start of the whole animation before switching to the 50 ms enter
                // phase.
                mAllTime = System.currentTimeMillis();
                playAnimation(ANIM_ENTER);
            }
                break;
            case ANIM_ENTER: {
                canvas.drawColor(mColor);
                float progress = (System.currentTimeMillis() - mStartTime) / DURATION_ENTER;
                int alpha = 255;
                if (progress < 1f) {
                    progress = mInterpolator.getInterpolation(progress);
                    alpha = (int) (alpha * progress);
                } else {
                    // Once the enter phase has elapsed, the paint is made fully opaque, loading is
                    // signalled and the loading loop starts.
                    mPaint.setAlpha(alpha);
                    callLoading(); // 开始加载
                    playAnimation(ANIM_LOADING);
                }
            }
                break;
            case ANIM_LOADING: {
                canvas.drawColor(mColor);
                // One loading cycle lasts 2000 ms, so 1000 ms in gives a progress of 0.5.
                float progress = (System.currentTimeMillis() - mStartTime) / DURATION_LOADING;
                int alpha = 255;
                if (progress < 1f) {
                    progress = mInterpolator.getInterpolation(progress);
                    // During the first cycle the arc fades in; for example 500 ms in gives
                    // progress 0.25 and alpha (int)(255 * 0.25) = 63.
                    alpha = (int) (alpha * progress);
                } else {
                    progress = 1f;
                    alpha = 255;
                    // At the end of each cycle, the done flag decides whether to move to the
                    // finishing sequence or to restart the loop with fading turned off.
                    if (mInitDone) {
                        mIsFirstIn = true;
                        playAnimation(ANIM_LOADING_DONE);
                    } else {
                        mIsFirstIn = false; // 复位动画标志
                        playAnimation(ANIM_LOADING);
                    }

                }

                // After the first cycle the arc is always opaque, so later cycles do not fade in
                // again.
                if (!mIsFirstIn) {
                    alpha = 255;
                }
                drawLoading(canvas, progress, alpha); // 画加载动画
                if (mUnlockerBitmap != null && !mUnlockerBitmap.isRecycled()) {
                    // Centres the bitmap; for example a 1080 px wide view and a 200 px bitmap give
                    // left = 440.
                    int left = (width - mUnlockerBitmap.getWidth()) / 2;
                    int top = (height - mUnlockerBitmap.getHeight()) / 2;
                    int right = (width + mUnlockerBitmap.getWidth()) / 2;
                    int bottom = (height + mUnlockerBitmap.getHeight()) / 2;
                    canvas.drawBitmap(mUnlockerBitmap, left, top, mPaint);
                }

                // Loading is forced to finish 30000 ms after the first frame, even if
                // callLoadingDone was never called.
                if (System.currentTimeMillis() - mAllTime > 30000) { // 30秒超时
                    playAnimation(ANIM_LOADING_DONE);
                }

            }
                break;
            case ANIM_LOADING_DONE: // 加载数据结束
            {
                canvas.drawColor(mColor);
                // Reuses the 2000 ms loading duration but switches on after half of it, so this
                // state plays the first 1000 ms of one more arc cycle.
                float progress = (System.currentTimeMillis() - mStartTime) / DURATION_LOADING;
                float angle = mCircleStrokeWidth * 1.6f;
                if (progress < 0.5f) {
                    progress = mInterpolator.getInterpolation(progress);
                    drawLoading(canvas, progress, 255);
                } else {
                    drawLoading(canvas, progress, 255);
                    playAnimation(ANIM_LOADING_DONE_ARC);
                }

                if (mUnlockerBitmap != null && !mUnlockerBitmap.isRecycled()) {
                    canvas.drawBitmap(mUnlockerBitmap, (width - mUnlockerBitmap.getWidth()) / 2, (height - mUnlockerBitmap.getHeight()) / 2, mPaint);
                }
            }
                break;
            case ANIM_LOADING_DONE_ARC: // 加载动画转成小圆圈
            {
                canvas.drawColor(mColor);

                // Over 150 ms a filled pie sweeps from 0 to 360 degrees, starting at 90 degrees,
                // inside a ring at the outer radius; 75 ms in gives a sweep of 180 degrees.
                float progress = (System.currentTimeMillis() - mStartTime) / DURATION_ARC;
                float swipeAngle = 360f;
                if (progress < 1f) {
                    progress = mInterpolator.getInterpolation(progress);
                    swipeAngle = swipeAngle * progress;
                } else {
                    swipeAngle = 360f;
                    playAnimation(ANIM_LOADING_DONE_RARROW);
                }

                int centerX = getWidth() / 2;
                int centerY = getHeight() / 2;

                mPaint.setColor(Color.WHITE);
                mPaint.setStyle(Paint.Style.STROKE); // 一个圆环
                mPaint.setStrokeWidth(mCircleStrokeWidth);
                mPaint.setXfermode(null);
                canvas.drawCircle(centerX, centerY, mOutCircleRadias, mPaint);

                mArcRectF.set(width / 2 - mOutCircleRadias, height / 2 - mOutCircleRadias, width / 2 + mOutCircleRadias, height / 2 + mOutCircleRadias);
                mPaint.setStyle(Paint.Style.FILL); // 一个实心圆
                mPaint.setColor(Color.WHITE);
                canvas.drawArc(mArcRectF, 90f, swipeAngle, true, mPaint);

                // Rotating the canvas by the sweep angle makes the centred bitmap turn along with
                // the filling pie.
                canvas.rotate(swipeAngle, centerX, centerY);
                if (mUnlockerBitmap != null && !mUnlockerBitmap.isRecycled()) {
                    canvas.drawBitmap(mUnlockerBitmap, (width - mUnlockerBitmap.getWidth()) / 2, (height - mUnlockerBitmap.getHeight()) / 2, mPaint);
                }

                mPaint.setXfermode(null);
                break;
            }
            case ANIM_LOADING_DONE_RARROW: // 圆圈缩小
            {
                canvas.drawColor(mColor);
                // The anticipate curve first returns values below zero, so scale = 1 - progress
                // briefly goes above 1 before the filled circle shrinks to nothing over 200 ms.
                float progress = (System.currentTimeMillis() - mStartTime) / DURATION_DONE;

                float scale = 0f;
                if (progress < 1f) {
                    progress = mAnticipateInterpolator.getInterpolation(progress);
                    scale = 1f - progress;
                } else {
                    scale = 0f;
                    playAnimation(ANIM_LOADING_DONE_ZOOM);
                }

                int centerX = getWidth() / 2;
                int centerY = getHeight() / 2;

                mPaint.setColor(Color.WHITE);
                mPaint.setStyle(Paint.Style.STROKE); // 一个圆环
                mPaint.setStrokeWidth(mCircleStrokeWidth);
                mPaint.setXfermode(null);

                // save and restore confine the scale to the ring, disc and bitmap drawn for this
                // state.
                canvas.save();
                canvas.scale(scale, scale, width / 2, height / 2);
                canvas.drawCircle(centerX, centerY, mOutCircleRadias, mPaint);

                mArcRectF.set(width / 2 - mOutCircleRadias, height / 2 - mOutCircleRadias, width / 2 + mOutCircleRadias, height / 2 + mOutCircleRadias);
                mPaint.setStyle(Paint.Style.FILL); // 一个实心圆
                mPaint.setColor(Color.WHITE);
                canvas.drawArc(mArcRectF, 90f, 360f, true, mPaint);

                if (mUnlockerBitmap != null && !mUnlockerBitmap.isRecycled()) {
                    canvas.drawBitmap(mUnlockerBitmap, (width - mUnlockerBitmap.getWidth()) / 2, (height - mUnlockerBitmap.getHeight()) / 2, mPaint);
                }

                canvas.restore();

                break;
            }
            case ANIM_LOADING_DONE_ZOOM: {
                canvas.drawColor(mColor);
                float progress = (System.currentTimeMillis() - mStartTime) / DURATION_ZOOM;
                // The circle radius grows from 0 to half the view height over 100 ms; for example
                // a 1920 px high view gives 960 px at the end and 480 px after 50 ms.
                int radias = height / 2;
                if (progress < 1f) {
                    progress = mInterpolator.getInterpolation(progress);
                    radias = (int) (radias * progress);
                } else {
                    playAnimation(ANIM_OVER);
                }

                mPaint.setColor(Color.WHITE);
                // The circle is drawn in SRC_OUT mode, and the xfermode is cleared right after so
                // later drawing with mPaint is unaffected.
                mPaint.setXfermode(mXfermode1);
                canvas.drawCircle(width / 2, height / 2, radias, mPaint);
                mPaint.setXfermode(null);
                break;
            }
            case ANIM_OVER: {
                // Clears mRunable and frees the bitmap, then returns before invalidate so no
                // further frames are requested.
                canvas.drawColor(mColor);
                mRunable = false;
                if (mUnlockerBitmap != null) {
                    mUnlockerBitmap.recycle();
                    mUnlockerBitmap = null;
                }
                // exit is posted rather than called directly, so the callback runs after the
                // current draw pass has finished.
                post(new Runnable() {
                            @Override
                            public void run() {
                                exit(); // 播完动画退出
                            }
                        });
                return;
            }
            default:
                break;
            }
            invalidate();
            
        }

        /**
         * Start and end angles both run from 0 to 720 degrees as progress goes from 0 to 1, each
         * as progress/3 plus two thirds of an eased value. The end uses a decelerating curve and
         * leads, while the start uses an accelerate-decelerate curve of progress squared and lags.
         * At progress 0.5 the start is about 190 degrees and the end is 480 degrees, a sweep of
         * about 290 degrees; at 0 and at 1 the two meet and the arc vanishes.
         */
        private void drawLoading(Canvas canvas, float progress, int alpha) {

            float startAngle1 = 720 * ((progress / 3) + (mADInterpolator.getInterpolation(progress * progress) * 2 / 3));

            float endAngle1 = 720 * ((progress / 3) + (mDInterpolator.getInterpolation(progress) * 2 / 3));

            int centerX = getWidth() / 2;
            int centerY = getHeight() / 2;

            mPaint.setAlpha(alpha);
            mOval.set(centerX - mInCircleRadias, centerY - mInCircleRadias, centerX + mInCircleRadias, centerY + mInCircleRadias);
            canvas.drawArc(mOval, startAngle1, endAngle1 - startAngle1, false, mPaint);
            //loading text
            canvas.drawText(mLoadingText, centerX - mLoadingTextLength / 2, centerY + mInCircleRadias + (mDensity * 72 / 3), mLoadingPaint);
        }

        /**
         * The first decode returns no bitmap and only fills the option's image size, which
         * calculateInSampleSize reads before the real, down-sampled decode.
         */
        private Bitmap loadBitmap(int id) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true; // 获得图片大小但并不读取图片
            Bitmap tempBitmap = BitmapFactory.decodeResource(getResources(), id, opt);
            opt.inSampleSize = Global.calculateInSampleSize(opt, getWidth(), getHeight()); // 计算图片缩放比例
            opt.inJustDecodeBounds = false; // 根据缩放比例读取图片
            tempBitmap = BitmapFactory.decodeResource(getResources(), id, opt); // 读取图片
            return tempBitmap;
        }
    }

}
