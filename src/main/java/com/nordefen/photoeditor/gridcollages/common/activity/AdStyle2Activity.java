/*
 * Displays an interstitial ad taken from one of two static ad heaps, chosen by heap name. The ad
 * appears either as a full native layout or as an AdDialog over a plain dark background. start
 * picks the ad and stores it in the static currentAd. It then derives a display type from the
 * local server configuration and launches the activity only for types 0 and 1. onCreate reads
 * currentAd back, so start must run first. Type 1 binds the ad views through AdBinder, counts a
 * daily display and reveals a close button after a delay. Type 0 finishes when the dialog is
 * dismissed. Both close paths call release, which empties the selected heap and destroys the bound
 * ad.
 */
package com.nordefen.photoeditor.gridcollages.common.activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.holder.AdHolder;
import com.nordefen.photoeditor.gridcollages.holder.AdHolderHeap;
import com.nordefen.photoeditor.gridcollages.holder.AdHolderSimpleHeap;
import com.nordefen.photoeditor.gridcollages.common.model.ServerConfiguration;
import com.nordefen.photoeditor.gridcollages.common.utils.PreferenceHelper;
import com.nordefen.photoeditor.gridcollages.common.utils.ads.AdBinder;
import com.nordefen.photoeditor.gridcollages.util.CommonUtils;
import com.nordefen.photoeditor.gridcollages.view.AdDialog;
import com.facebook.ads.MediaView;

public class AdStyle2Activity extends BaseAppCompatActivity {
   /**
    * Set by start and read by onCreate of the launched instance. start resets it to null first, so
    * when no ad is available an earlier ad is not shown.
    */
   public static AdHolder currentAd = null;
   View closeView;
   AdDialog interstitialDialog;
   AdBinder adPresenter;
   ImageView adImageView;
   ImageView adIconView;
   TextView adTitleView;
   TextView adBodyView;
   TextView adActionView;
   MediaView adMediaView;
   /**
    * 1 selects the inflated native layout and any other value the dialog style. It is read from
    * the intent extra and defaults to 0.
    */
   int adType;
   String heapName;
   View adContentView;

   /**
    * Only the exact simple name of AdHolderHeap selects that heap; null or any other name falls
    * back to AdHolderSimpleHeap. hasAvailableAd, clearAdHeap and countDailyDisplay repeat
    * this rule, and all of them must stay consistent.
    */
   static AdHolder retrieveAd( String heapName ) {
      return( heapName == null || !AdHolderHeap.class.getSimpleName().equals( heapName )
              ? AdHolderSimpleHeap.retrieve() : AdHolderHeap.retrieve() );
   }

   static boolean hasAvailableAd( String heapName ) {
      return( heapName == null || !AdHolderHeap.class.getSimpleName().equals( heapName )
              ? AdHolderSimpleHeap.hasAvailableAd() : AdHolderHeap.hasAvailableAd() );
   }

   public static boolean start( Context context, String heapName, int... displayStyle ) {
      boolean isStarted = false;
      currentAd = null;
      if( hasAvailableAd( heapName ) ) {
         ServerConfiguration config = CommonUtils.getLocalServerConfiguration( context );
         currentAd = retrieveAd( heapName );
         // Default display type when the ad is null or its scene is none of the three cases below.
         // For example, an EDIT ad uses editDisplayType instead.
         int displayType = config.magicReloadType;
         if( currentAd != null )
            switch( currentAd.scene ) {
               case EFFECT:
                  displayType = config.preloadDisplayType;
                  break;
               case ART:
                  displayType = config.magicDisplayType;
                  break;
               case EDIT:
                  displayType = config.editDisplayType;
                  break;
            }
         // A caller-supplied style overrides the configured one, so start(context, name, 1) uses
         // the native layout whatever the configuration says.
         if( ( displayStyle != null ) && ( displayStyle.length > 0 ) )
            displayType = displayStyle[0];
         // Any value other than 0 or 1 launches nothing and returns false, while currentAd still
         // holds the retrieved ad.
         switch( displayType ) {
            case 0:
            case 1:
               Intent intent = new Intent( context, AdStyle2Activity.class );
               intent.putExtra( "adType", displayType );
               intent.putExtra( "heapName", heapName );
               context.startActivity( intent );
               isStarted = true;
               break;
            default:
               break;

         }

      }
      return( isStarted );
   }

   void clearAdHeap() {
      if( heapName != null && AdHolderHeap.class.getSimpleName().equals( heapName ) ) {
         AdHolderHeap.clearHeap();
      }
      else {
         AdHolderSimpleHeap.clearHeap();
      }
   }

   /**
    * Records one display in a daily counter in shared preferences, with a separate key for each
    * heap. The value passed comes from interstitialDisplayType for AdHolderHeap and from
    * daemonCount otherwise.
    */
   void countDailyDisplay() {
      ServerConfiguration config = CommonUtils.getLocalServerConfiguration( this );
      if( ( heapName != null ) && AdHolderHeap.class.getSimpleName().equals( heapName ) ) {
         PreferenceHelper.DailyCallLimiter calldaily_effect_inters_daily_count = new PreferenceHelper.DailyCallLimiter( PreferenceHelper.getLocalVarShared( this ),
                 "effect_inters_daily_count", config.interstitialDisplayType );
         calldaily_effect_inters_daily_count.update();
      }
      else {
         PreferenceHelper.DailyCallLimiter calldaily_splash_interstitial_show_count =
                 new PreferenceHelper.DailyCallLimiter( PreferenceHelper.getLocalVarShared( this ), "daily_splash_interstitial_show_count_", config.daemonCount );
         calldaily_splash_interstitial_show_count.update();
      }
   }

   /**
    * When the holder or its ad is null, the activity finishes without showing anything. Otherwise
    * AdBinder fills the found views, and the view it returns replaces the content.
    */
   protected void initAd( final AdHolder adHolder ) {
      if( ( adHolder != null ) && ( adHolder.ad != null ) ) {
         adPresenter = new AdBinder.Builder( this ).setAd( adHolder ).setAdActionTv( adActionView ).setAdDesTv( adBodyView ).setAdImageIv( adImageView ).setFbMediaView(
                 adMediaView ).setAdTitleTv( adTitleView ).setAdIconIv( adIconView ).build();
         setContentView( adPresenter.getAdView( adContentView ) );
         countDailyDisplay();
      }
      else {
         finish();
      }
   }

   @Override
   public void onBackPressed() {
      // With neither a close view nor a dialog, the default back behaviour runs. Otherwise back
      // dismisses a showing dialog, or clicks the close button once it is visible with a listener.
      // Back pressed before the delayed reveal therefore does nothing.
      if( ( closeView == null ) && ( interstitialDialog == null ) ) {
         super.onBackPressed();
      }
      if( interstitialDialog != null && interstitialDialog.isShowing() ) {
         interstitialDialog.dismiss();
      }
      else if( ( closeView != null ) && ( closeView.getVisibility() == View.VISIBLE ) ) {
         if( closeView.hasOnClickListeners() ) {
            closeView.callOnClick();
         }
      }
   }

   @Override
   protected void onCreate( Bundle savedInstanceState ) {
      super.onCreate( savedInstanceState );
      adType = getIntent().getIntExtra( "adType", 0 );
      heapName = getIntent().getStringExtra( "heapName" );
      // If currentAd is null, no content view is set here.
      if( currentAd != null ) {
         if( adType == 1 ) {
            adContentView = LayoutInflater.from( this ).inflate( R.layout.layout_ad_style_2, null );
            adImageView = (ImageView)adContentView.findViewById( R.id.ad_image_iv );
            adIconView = (ImageView)adContentView.findViewById( R.id.ad_icon_iv );
            adTitleView = (TextView)adContentView.findViewById( R.id.nativeAdTitle );
            adBodyView = (TextView)adContentView.findViewById( R.id.nativeAdBody );
            adActionView = (TextView)adContentView.findViewById( R.id.native_ad_action );
            adMediaView = (MediaView)adContentView.findViewById( R.id.nativeAdMedia );
            closeView = adContentView.findViewById( R.id.close );
            initAd( currentAd );
         }
         else {
            // Dialog style: a full-screen dark view sits behind the AdDialog.
            View bg = new View( this );
            bg.setBackgroundColor( Color.parseColor( "#FF1E202A" ) );
            bg.setLayoutParams( new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT ) );
            setContentView( bg );
            if( currentAd != null ) {
               interstitialDialog = new AdDialog( this );
               interstitialDialog.setOnDismissListener( new DialogInterface.OnDismissListener() {
                  @Override
                  public void onDismiss( DialogInterface dialog ) {
                     finish();
                     release();
                  }

               } );
               interstitialDialog.show( currentAd );
            }
         }
      }
   }

   @Override
   public void onWindowFocusChanged( boolean hasFocus ) {
      super.onWindowFocusChanged( hasFocus );
      // Runs on every focus change, so the reveal animation and the click listener are posted
      // again each time the window gains or loses focus.
      if( ( closeView != null ) && ( adType == 1 ) ) {
         // The close button appears 600 ms after the focus change and fades in over 1200 ms. A
         // click finishes the activity and releases the ad.
         closeView.postDelayed( new Runnable() {
            @Override
            public void run() {
               closeView.setVisibility( View.VISIBLE );
               closeView.setAlpha( 0 );
               ObjectAnimator anim = ObjectAnimator.ofFloat( closeView, "alpha", 0, 1 );
               anim.setDuration( 1200 );
               anim.start();
               closeView.setOnClickListener( new View.OnClickListener() {
                  @Override
                  public void onClick( View v ) {
                     finish();
                     release();
                  }

               } );

            }

         }, 600 );
      }
   }

   /**
    * Called from both close paths after finish.
    */
   protected void release() {
      clearAdHeap();
      if( adPresenter != null ) {
         adPresenter.destroyAd();
      }
   }
}
