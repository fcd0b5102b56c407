/*
 * A themed dialog with a title, an icon, a message, an optional checkbox and positive and negative
 * buttons, which can also show one native ad from Facebook or AdMob below its text. Callers
 * configure it through the nested Builder, and the two button clicks are reported back through
 * ButtonListener before the dialog dismisses itself. Loaded ads arrive as Handler messages whose
 * what code picks the ad type. handleMessage waits for the dialog to be showing before it fills in
 * the matching ad layout. A visible Facebook ad takes precedence over an AdMob one.
 */
package com.nordefen.photoeditor.gridcollages.common.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.util.CommonUtils;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.NativeAd.Image;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.List;

public class AdDialog extends Dialog implements Handler.Callback, View.OnClickListener {
    private Context context;
    private String title;
    private String message;
    private int iconRes;
    private ButtonListener listener;
    public boolean showCheckbox;
    public boolean showAd;
    private CheckBox checkBox;
    public boolean showNegativeButton;
    private String positiveText;
    private String negativeText;
    private boolean showTitle;
    private int messageGravity;
    private LinearLayout adContainer;
    private FrameLayout admobContainer;

    /**
     * Layout inflated into adContainer; inflateAd later looks up the Facebook title, body, media
     * and call-to-action views inside it.
     */
    private LinearLayout adView;
    /**
     * Created on the first Facebook ad only and then kept, so later ads do not add a second
     * AdChoices icon.
     */
    private AdChoicesView adChoicesView;

    /**
     * What codes that handleMessage dispatches on; the message's obj must hold the ad object of
     * the matching type.
     */
    private final int MSG_FACEBOOK_AD = 16;
    private final int MSG_ADMOB_INSTALL_AD = 17;
    private final int MSG_ADMOB_CONTENT_AD = 18;
    /**
     * Constructed with this dialog as its callback, so delayed retries come back into
     * handleMessage on the thread that created the dialog.
     */
    private Handler handler = new Handler(this);

    public AdDialog(Context context, String title, String message, int iconRes, ButtonListener listener, boolean showCheckbox, boolean showAd, boolean showNegativeButton, String positiveText,
                    String negativeText, boolean showTitle, int messageGravity) {
        super(context, R.style.custom_dialog);
        this.context = context;
        this.title = title;
        this.message = message;
        this.iconRes = iconRes;
        this.listener = listener;
        this.showCheckbox = showCheckbox;
        this.showAd = showAd;
        this.showNegativeButton = showNegativeButton;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.showTitle = showTitle;
        this.messageGravity = messageGravity;

        // Runs before onCreate has set the content view, so showFacebookAd repeats the lookup if
        // adContainer is still null.
        setupAdContainer();

    }

    private void setupAdContainer() {
        // The inflate below attaches the ad layout to this container as its parent.
        adContainer = (LinearLayout) findViewById(R.id.nativeAdContainer);

        adView = (LinearLayout) LayoutInflater.from(
                context).inflate(R.layout.facebook_dialog_share_native_ads,
                adContainer);
    }

    private void showFacebookAd(final NativeAd nativeAd) {
        findViewById(R.id.text_dialog_layout_ad).setVisibility(View.VISIBLE);

        // Covers the case where the constructor's lookup found nothing because the layout did not
        // exist yet.
        if (adContainer == null) {
            setupAdContainer();
        }

        adContainer.setVisibility(View.VISIBLE);

        inflateAd(nativeAd, adView);
    }

    private void showAdmobInstallAd(NativeAppInstallAd unifiedNativeAd) {
        findViewById(R.id.text_dialog_layout_ad).setVisibility(View.VISIBLE);

        inflateAdmobInstallAd(unifiedNativeAd);
    }

    private void bindAdmobInstallView(NativeAppInstallAd nativeAppInstallAd,
                                      NativeAppInstallAdView adView) {
        // Registering each asset view tells the AdMob view which child plays which role before the
        // texts are filled in.
        adView.setHeadlineView(adView.findViewById(R.id.nativeAdTitle));
        adView.setBodyView(adView.findViewById(R.id.nativeAdBody));
        adView.setCallToActionView(adView.findViewById(R.id.nativeAdCallToAction));
        adView.setImageView(adView.findViewById(R.id.appinstall_image));

        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());

        List<Image> images = nativeAppInstallAd.getImages();
        // Only the first image is shown; with an empty list the image view keeps whatever the
        // layout gives it.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0)
                    .getDrawable());
        }

        // This method tells the Google Mobile Ads SDK that you have finished
        // populating your
        // native ad view with its assets.
        adView.setNativeAd(nativeAppInstallAd);
    }

    private void showAdmobContentAd(NativeContentAd nativeContentAd) {
        findViewById(R.id.text_dialog_layout_ad).setVisibility(View.VISIBLE);

        inflateAdmobContentAd(nativeContentAd);
    }

    private void bindAdmobContentView(NativeContentAd nativeContentAd,
                                      NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.nativeAdTitle));
        adView.setImageView(adView.findViewById(R.id.adcontent_image));
        adView.setBodyView(adView.findViewById(R.id.nativeAdBody));
        adView.setCallToActionView(adView.findViewById(R.id.nativeAdCallToAction));

        ((TextView) adView.getHeadlineView()).setText(Html.fromHtml(String.valueOf(nativeContentAd
                .getHeadline())));
        ((TextView) adView.getBodyView()).setText(Html.fromHtml(String.valueOf(nativeContentAd
                .getBody())));
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());

        List<Image> images = nativeContentAd.getImages();
        // As for install ads, only the first image is used and an empty list leaves the image view
        // untouched.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0)
                    .getDrawable());
        }

        // This method tells the Google Mobile Ads SDK that you have finished
        // populating your
        // native ad view with its assets.
        adView.setNativeAd(nativeContentAd);
    }

    private void inflateAdmobInstallAd(NativeAppInstallAd nativeAppInstallAd) {
        admobContainer = (FrameLayout) findViewById(R.id.admobContainer);
        // If the layout has no AdMob container, the ad is silently not shown.
        if (admobContainer != null) {
            NativeAppInstallAdView adView = (NativeAppInstallAdView) LayoutInflater.from(
                    context).inflate(R.layout.admob_dialog_share_appinstall_native_ad, null);
            bindAdmobInstallView(nativeAppInstallAd, adView);
            // Clearing first keeps at most one AdMob ad in the container when several ads arrive.
            admobContainer.removeAllViews();
            admobContainer.addView(adView);
            // A Facebook ad already visible wins, so the AdMob view is added but kept hidden.
            if (adContainer != null && adContainer.getVisibility() == View.VISIBLE)
                admobContainer.setVisibility(View.GONE);
            else
                admobContainer.setVisibility(View.VISIBLE);
        }
    }

    private void inflateAdmobContentAd(NativeContentAd nativeContentAd) {
        admobContainer = (FrameLayout) findViewById(R.id.admobContainer);
        if (admobContainer != null) {
            NativeContentAdView adView = (NativeContentAdView) LayoutInflater.from(
                    context).inflate(R.layout.admob_dialog_share_content_native_ad, null);
            bindAdmobContentView(nativeContentAd, adView);
            // Same replace-then-show rule as for install ads.
            admobContainer.removeAllViews();
            admobContainer.addView(adView);
            // Hidden when the Facebook container is already visible, otherwise shown.
            if (adContainer != null && adContainer.getVisibility() == View.VISIBLE)
                admobContainer.setVisibility(View.GONE);
            else
                admobContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean handle = true;
        // arg1 counts the retries already made. Starting from 0 while the dialog stays hidden, it
        // goes 0, 1, 2, 3 one second apart; at 3 the message is dropped and the ad is never shown.
        int loadTime = msg.arg1;
        switch (msg.what) {
            case MSG_FACEBOOK_AD:
                // While the dialog is not showing yet, retry once per second, at most 3 times
                if (loadTime < 3) {
                    if (isShowing()) {
                        showFacebookAd((NativeAd) msg.obj);
                    } else {
                        // A fresh Message is needed because the one being handled is recycled by
                        // the looper after this call; copyFrom carries over what and obj, and arg1
                        // is then raised.
                        Message m = new Message();
                        m.copyFrom(msg);
                        m.arg1 = ++loadTime;
                        handler.sendMessageDelayed(m, 1000);
                    }
                }
                break;
            case MSG_ADMOB_INSTALL_AD:
                if (loadTime < 3) {
                    if (isShowing()) {
                        showAdmobInstallAd((NativeAppInstallAd) msg.obj);
                    } else {
                        Message m = new Message();
                        m.copyFrom(msg);
                        m.arg1 = ++loadTime;
                        handler.sendMessageDelayed(m, 1000);
                    }
                }
                break;
            case MSG_ADMOB_CONTENT_AD:
                if (loadTime < 3) {
                    if (isShowing()) {
                        showAdmobContentAd((NativeContentAd) msg.obj);
                    } else {
                        Message m = new Message();
                        m.copyFrom(msg);
                        m.arg1 = ++loadTime;
                        handler.sendMessageDelayed(m, 1000);
                    }
                }
                break;
        }
        // Always true, so no other handler processes these messages, including unknown what codes.
        return handle;
    }

    public void inflateAd(NativeAd nativeAd, View adView) {
        // Returning false means the listener never consumes the touch, so normal click handling on
        // the ad views still goes ahead.
        nativeAd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    switch (v.getId()) {
                    }
                }
                return false;
            }
        });

        // Setting the Text.
        final TextView nativeAdTitle = (TextView) adView
                .findViewById(R.id.nativeAdTitle);
        TextView nativeAdBody = (TextView) adView
                .findViewById(R.id.nativeAdBody);
        MediaView nativeAdMedia = (MediaView) adView
                .findViewById(R.id.nativeAdMedia);
        final Button nativeAdCallToAction = (Button) adView
                .findViewById(R.id.nativeAdCallToAction);
        // Frame that receives the AdChoices icon in its top right corner.
        final FrameLayout adChoiceslayout = (FrameLayout) adView.findViewById(R.id.layout_fb_image);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(View.VISIBLE);

        nativeAdTitle.setText(nativeAd.getAdTitle());
        nativeAdBody.setText(nativeAd.getAdBody());

        // An empty or null body collapses its view so no blank gap is left under the title.
        if (TextUtils.isEmpty(nativeAd.getAdBody())) {
            nativeAdBody.setVisibility(View.GONE);
        } else {
            nativeAdBody.setVisibility(View.VISIBLE);
        }

        nativeAd.getAdCoverImage();

        int adViewWidth = CommonUtils.dpToPx(context, 320);
        // The media view is fixed at a 1.9 to 1 ratio. For a width of 640 px, 640 * 2 = 1280, and
        // 1280 / 3.8 = 336.84, which the cast truncates to 336 px.
        int adViewHeight = (int) (adViewWidth * 2 / 3.8);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(adViewWidth, adViewHeight);
        nativeAdMedia.setLayoutParams(params);

        // Download and setting the cover image.
        nativeAdMedia.setNativeAd(nativeAd);

        // Only the first call builds the icon, so it stays tied to the first ad passed in.
        if (adChoicesView == null) {
            adChoicesView = new AdChoicesView(context, nativeAd, true);
            FrameLayout.LayoutParams adChoicesLayoutOverlap = new FrameLayout.LayoutParams(
                    CommonUtils.dpToPx(context, 24),
                    CommonUtils.dpToPx(context, 24));
            adChoicesLayoutOverlap.gravity = Gravity.RIGHT | Gravity.TOP;
            adChoiceslayout.addView(adChoicesView, adChoicesLayoutOverlap);
        }

        // Register the View
        nativeAd.registerViewForInteraction(adView);

    }

    public boolean isChecked() {
        // Returns false when the checkbox is hidden without reading it; when it is shown, this
        // must run after onCreate, which assigns checkBox.
        return showCheckbox ? checkBox.isChecked() : false;
    }

    @Override
    public void onClick(View v) {
        // The listener runs before dismiss, so it can still read isChecked; with a null listener
        // the button only closes the dialog.
        switch (v.getId()) {
            case R.id.positive_button:
                if (listener != null) {
                    listener.positiveEvent();
                }
                dismiss();
                break;
            case R.id.negative_button:
                if (listener != null) {
                    listener.negativeEvent();
                }
                dismiss();
                break;
        }
    }

    /**
     * Callback for the two buttons; each method fires once per click, just before the dialog is
     * dismissed.
     */
    public interface ButtonListener {
        void positiveEvent();

        void negativeEvent();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_show_text);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        findViewById(R.id.positive_button).setOnClickListener(this);
        findViewById(R.id.negative_button).setOnClickListener(this);
        ImageView imageIcon = (ImageView) findViewById(R.id.title_icon);
        checkBox = (CheckBox) findViewById(R.id.checkbox_view);
        // 0 means no icon, and the icon view is removed from the layout.
        if (iconRes != 0) {
            imageIcon.setVisibility(View.VISIBLE);
            imageIcon.setImageResource(iconRes);
        } else {
            imageIcon.setVisibility(View.GONE);
        }
        // checkbox是否显示
        findViewById(R.id.checkbox_layout).setVisibility(
                showCheckbox ? View.VISIBLE : View.GONE);
        // title赋值
        ((TextView) findViewById(R.id.title_text)).setText(title);
        // message赋值
        TextView messageTv = (TextView) findViewById(R.id.message_text);
        messageTv.setGravity(messageGravity);
        messageTv.setText(message);
        // Null or empty button texts keep the labels defined in the layout.
        if (positiveText != null && !"".equals(positiveText)) {
            ((TextView) findViewById(R.id.positive_button)).setText(positiveText);
        }
        if (negativeText != null && !"".equals(negativeText)) {
            ((TextView) findViewById(R.id.negative_button)).setText(negativeText);
        }
        findViewById(R.id.title_text).setVisibility(
                showTitle ? View.VISIBLE : View.GONE);
        // Hidden unless requested, leaving only the positive button.
        findViewById(R.id.negative_button).setVisibility(
                showNegativeButton ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns this so it can be chained after build().
     */
    public AdDialog setDismissListener(DialogInterface.OnDismissListener listener){
        setOnDismissListener(listener);
        return this;
    }

    /**
     * Collects the dialog's options and passes them to the constructor in build(). It has no
     * setters for the button texts, showTitle or messageGravity, so a built dialog always gets
     * null texts (keeping the layout's labels), a visible title and left-aligned message.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private int iconRes;
        private ButtonListener listener;
        private boolean showCheckbox;
        private boolean showAd;
        private boolean showNegativeButton;
        private String positiveText;
        private String negativeText;
        private boolean showTitle = true;
        /**
         * Default alignment for the message text.
         */
        private int messageGravity = Gravity.LEFT;

        /**
         * Needed before build(); the Dialog constructor uses it for the theme and inflation.
         */
        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * A resource id; leaving it 0 hides the icon.
         */
        public Builder setIcon(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public Builder setListener(ButtonListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * When true the checkbox row is shown and isChecked reports its state.
         */
        public Builder isShowCheckbox(boolean showCheckbox) {
            this.showCheckbox = showCheckbox;
            return this;
        }

        public Builder isShowAd(boolean showAd) {
            this.showAd = showAd;
            return this;
        }

        /**
         * Defaults to false, so only the positive button shows unless this is set.
         */
        public Builder isShowNegativeBtn(boolean showNegativeButton) {
            this.showNegativeButton = showNegativeButton;
            return this;
        }

        public AdDialog build() {
            // A new dialog is created on each call; the Builder keeps its values, so it can build
            // several alike dialogs.
            return new AdDialog(context, title, message, iconRes, listener, showCheckbox, showAd, showNegativeButton, positiveText, negativeText, showTitle, messageGravity);
        }
    }
}
