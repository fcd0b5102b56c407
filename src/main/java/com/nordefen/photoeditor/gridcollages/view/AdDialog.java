/*
 * A dialog of fixed width that shows one native ad inside a card. init inflates a single ad layout
 * once and hands its title, image, body, action and media views to an AdBinder.Builder. displayAd
 * binds a holder through that builder and puts the resulting view into the card. It then shows
 * either the media view or the plain image, depending on whether the holder reports a Facebook ad
 * object, and opens the dialog. show(AdHolder) only goes ahead when the holder carries an ad.
 */
package com.nordefen.photoeditor.gridcollages.view;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.common.utils.ads.AdBinder;
import com.nordefen.photoeditor.gridcollages.holder.AdHolder;
import com.facebook.ads.MediaView;

public class AdDialog extends Dialog {

    CardView cardView;
    View cancelView;
    AdBinder.Builder adViewBuilder;

    View adContentView;
    ImageView adImage;
    MediaView mediaView;
    TextView titleView;
    TextView bodyView;
    TextView actionView;

    int dialogWidth;

    public AdDialog(Context context) {
        super(context, R.style.custom_dialog);
        init(context);
    }

    public void displayAd(AdHolder adInfoHolder){
        // The card is cleared first so that each call leaves exactly one ad view in it.
        cardView.removeAllViews();
        View content = adViewBuilder.setAd(adInfoHolder).build().getAdView(adContentView);
        cardView.addView(content);

        if (adInfoHolder.isFbAdObj()){
            mediaView.setVisibility(View.VISIBLE);
            adImage.setVisibility(View.GONE);
        }else {
            mediaView.setVisibility(View.GONE);
            adImage.setVisibility(View.VISIBLE);
        }
        show();
    }

    public void init(Context context) {
        setContentView(R.layout.dialog_ad_style);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        // The dialog is 90% of the screen width; for example, a 1080 px wide screen gives 972.
        dialogWidth = (int) (dm.widthPixels * 0.9);
        getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);


        cardView = (CardView) findViewById(R.id.card_view);
        cancelView = findViewById(R.id.btn_cancel);

        adContentView = LayoutInflater.from(context).inflate(R.layout.layout_ad_style_1, null);
        adImage = (ImageView) adContentView.findViewById(R.id.adcontent_image);
        titleView = (TextView) adContentView.findViewById(R.id.nativeAdTitle);
        bodyView = (TextView) adContentView.findViewById(R.id.nativeAdBody);
        actionView = (TextView) adContentView.findViewById(R.id.action_view);
        mediaView = (MediaView) adContentView.findViewById(R.id.nativeAdMedia);

        // dialogWidth*2 is integer arithmetic before the division by 3.8, so 972 gives 1944 / 3.8
        // = 511.57, truncated to 511 px of media height.
        int w = (int)(dialogWidth*2/3.8);

        mediaView.setLayoutParams(new RelativeLayout.LayoutParams(dialogWidth,w));
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Touches outside the dialog do not close it; the cancel view's click does.
        setCanceledOnTouchOutside(false);
        // The builder keeps the views of the one inflated layout, so every displayAd binds into
        // those same views.
        adViewBuilder = new AdBinder.Builder(getContext());
        adViewBuilder.setAdTitleTv(titleView)//广告标题textview
                .setAdImageIv(adImage)//广告大图imageview
                .setAdDesTv(bodyView)//广告描述内容textview
                .setAdActionTv(actionView)//广告action
                .setFbMediaView(mediaView);//fb广告内容视图
    }

    public void show(AdHolder adInfoHolder) {
        // A holder with a null ad is ignored and the dialog stays hidden.
        if (adInfoHolder.ad != null){
            displayAd(adInfoHolder);
        }
    }
}
