/*
 * A two-step rating prompt. A yes hides layout_enjoy and shows layout_score, and each other button
 * records its outcome in RatePrefs and closes the dialog. Yes and rate-now stop future prompts.
 * Later and dismiss store the current time and day and reset the clean counter. Choices are logged
 * as analytics events, and rate-now opens the app's Play Store page.
 */
package com.nordefen.photoeditor.gridcollages.rate;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.util.AppUtils2;

import java.util.HashMap;
import java.util.Map;

public class RatingDialog extends Dialog implements View.OnClickListener {
    private boolean cancelable;
    private Context hostContext;

    /**
     * A transparent window background leaves only the layout's own drawing visible.
     */
    public RatingDialog(Context context, boolean cancelable) {
        super(context);

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.cancelable = cancelable;
        this.hostContext = context;
    }

    /**
     * Logs a rating_score event with the given score label. Any exception is printed and
     * swallowed, so a logging failure cannot interrupt the click handling.
     */
    public void flurryRating(String action) {
        try {
            Map<String, String> tempHashMap = new HashMap<>();
            tempHashMap.put("score", action);
            AppUtils2.logEvent(hostContext, "rating_score", tempHashMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the platform title divider by name. If the divider is absent, the id is 0,
     * findViewById returns null, and the resulting exception is ignored. Colour 0 makes the
     * divider transparent.
     */
    protected void hideTopLine() {
        try {
            int dividerId = this.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
            View divider = this.findViewById(dividerId);
            divider.setBackgroundColor(0);
        } catch (Exception ignored) {
        }

    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.ok_img:
            case R.id.ok_button:
                // Yes: stops future prompts, logs yes, and switches panels without closing the
                // dialog.
                RatePrefs.setAgreeShowDialog(this.getContext(), false);
                this.findViewById(R.id.layout_enjoy).setVisibility(View.GONE);
                this.findViewById(R.id.layout_score).setVisibility(View.VISIBLE);
                this.flurryRating("yes");
                break;
            case R.id.later_button:
                // Later: records the time and day for the remind checks and resets the clean
                // counter, without logging a score.
                RatePrefs.setRemindInterval(this.getContext());
                RatePrefs.setRemindDay(this.getContext());
                RatePrefs.setCleanTimes(this.getContext(), 0);
                this.dismiss();
                break;
            case R.id.dismiss_img:
            case R.id.dismiss_button:
                // Dismiss does the same as later, but also logs not_really.
                RatePrefs.setRemindInterval(this.getContext());
                RatePrefs.setRemindDay(this.getContext());
                RatePrefs.setCleanTimes(this.getContext(), 0);
                this.flurryRating("not_really");
                this.dismiss();
                break;
            case R.id.now_button:
                // Rate now: logs the event, opens this package's store page with a VIEW intent,
                // stops future prompts, and closes the dialog.
                AppUtils2.logEvent(this.getContext(), "评分-跳转GP");
                String uri = getContext().getPackageName();
                Intent intent = new Intent("android.intent.action.VIEW", PlayStoreUri.buildStoreUri(uri));
                getContext().startActivity(intent);
                RatePrefs.setAgreeShowDialog(this.getContext(), false);
                this.dismiss();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listeners can only be attached after setContentView, because the button views exist only
        // once the layout is inflated. All six buttons route to onClick.
        this.setContentView(R.layout.dialog_ratingnew);

        this.findViewById(R.id.dismiss_button).setOnClickListener(this);
        this.findViewById(R.id.dismiss_img).setOnClickListener(this);
        this.findViewById(R.id.ok_button).setOnClickListener(this);
        this.findViewById(R.id.ok_img).setOnClickListener(this);
        this.findViewById(R.id.later_button).setOnClickListener(this);
        this.findViewById(R.id.now_button).setOnClickListener(this);
        this.hideTopLine();
    }
}
