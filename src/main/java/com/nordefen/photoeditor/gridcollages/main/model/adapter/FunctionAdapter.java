/*
 * Builds the home screen's feature cards and sends a tap on a card to the matching screen. Each
 * FunctionType constant holds a card colour, an icon, a label and a view id. showFunction paints a
 * card from those values and stores the constant on the card as a tag. goToFunction later reads
 * that tag back to pick the activity to start and the analytics events to log. onBindViewHolder
 * joins the two by binding each row and making the adapter the card's click listener, and onClick
 * passes taps on the card background to goToFunction. Both helpers are static and take the context
 * and views as arguments, so they work on any card view that carries the same tag ids.
 */
package com.nordefen.photoeditor.gridcollages.main.model.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.beauty.activity.BeautyActivity;
import com.nordefen.photoeditor.gridcollages.camera.activity.CameraActivity;
import com.nordefen.photoeditor.gridcollages.grid.activity.GridActivity;
import com.nordefen.photoeditor.gridcollages.magic.activity.MagicLocalActivity;
import com.nordefen.photoeditor.gridcollages.main.activity.GalleryMainActivity;
import com.nordefen.photoeditor.gridcollages.main.newgallery.GalleryMain2Activity;
import com.nordefen.photoeditor.gridcollages.market.activity.EffectsActivity;
import com.nordefen.photoeditor.gridcollages.util.AppUtils2;

import java.util.List;

public class FunctionAdapter extends RecyclerView.Adapter<FunctionAdapter.FunctionViewHolder> implements View.OnClickListener {
    private Context context;
    private List<FunctionType> functions;


    @Override
    public int getItemCount() {
        return functions.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * Each bind rewrites the card's colour, icon, label and tag, so a recycled holder shows the
     * function for its new position; one listener instance serves every card.
     */
    @Override
    public void onBindViewHolder(FunctionViewHolder holder, int position) {
        FunctionType function = functions.get(position);
        showFunction(context, function, holder.background, holder.icon, holder.name);
        holder.background.setOnClickListener(this);
    }


    @Override
    public FunctionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot set to false, because RecyclerView adds the item view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_main_function_horizontal, parent, false);
        FunctionViewHolder holder = new FunctionViewHolder(view);
        return holder;
    }


    /**
     * In each constant, cardBgColor is a colour resource passed to getColor, iconRes is a
     * drawable, textRes is a string resource and viewId is a view id; click routing switches on
     * the constant itself, not on these numbers.
     */
    public enum FunctionType {
        /**
         * The effects card uses a transparent colour, and showFunction never applies it, so this
         * card keeps the background it has.
         */
        F_EFFECTS(1, android.R.color.transparent, R.drawable.ico_effects, R.string.effects_text, R.id.main_function_effects),
        F_ART(2, R.color.main_function_2, R.drawable.ico_art, R.string.magic_text, R.id.main_function_art),
        F_EDIT(3, R.color.main_function_3, R.drawable.ico_edit, R.string.beauty_text, R.id.main_function_edit),
        F_CAMERA(4, R.color.main_function_4, R.drawable.ico_camera, R.string.camera_text, R.id.main_function_camera),
        F_COLLAGE(5, R.color.main_function_5, R.drawable.ico_collage, R.string.grid_text, R.id.main_function_collage),
        F_GALLERY(6, R.color.main_function_6, R.drawable.ico_gallery, R.string.gallery_text, R.id.main_function_gallery),
        F_PIP(7, R.color.main_function_7, R.drawable.ic_pip, R.string.pip_text, R.id.main_function_pip),
        F_BEAUTY(8, R.color.main_function_8, R.drawable.edit_beauty_icon, R.string.retouch_text, R.id.main_function_beauty),
        ;


        int id;
        int cardBgColor;
        int iconRes;
        int textRes;
        int viewId;

        FunctionType(int id, int cardBgColor, int iconRes, int textRes, int viewId) {
            this.id = id;
            this.cardBgColor = cardBgColor;
            this.iconRes = iconRes;
            this.textRes = textRes;
            this.viewId = viewId;
        }

        public int getId() {
            return id;
        }

        @Override
        public String toString() {
            return "FunctionType{" +
                    "id=" + id +
                    ", cardBgColor=" + cardBgColor +
                    ", iconRes=" + iconRes +
                    ", textRes=" + textRes +
                    '}';
        }
    }


    /**
     * goToFunction needs the tag set here, because switching on a missing tag throws a
     * NullPointerException; callers must pass the same view that will later be tapped as
     * background.
     */
    public static void showFunction(Context context, FunctionType function, View background, View icon, TextView name) {
        // For the effects card the background is left unchanged.
        if (function != FunctionType.F_EFFECTS) {
            background.setBackgroundColor(context.getResources().getColor(function.cardBgColor));
        }
        icon.setBackground(context.getResources().getDrawable(function.iconRes));
        name.setText(context.getResources().getString(function.textRes));
        background.setTag(R.id.tag_function_to, function);
    }

    @Override
    public void onClick(View v) {
        // Only clicks on the card background id are routed; taps on any other view that uses this
        // listener do nothing.
        switch (v.getId()) {
            case R.id.rl_function_background:
                goToFunction(context, v);
                break;

        }
    }

    public static void goToFunction(Context context, View v) {
        FunctionType to = (FunctionType) v.getTag(R.id.tag_function_to);
        // entry source code stored on the view, 0 when not set
        int from = 0;
        // The guide tag is optional, but when it is present it must hold an Integer, or the cast
        // fails.
        if (v.getTag(R.id.main_function_effects_guide) != null) {
            from = (int) v.getTag(R.id.main_function_effects_guide);
        }
        switch (to) {
            case F_EFFECTS:
                Intent intent2 = new Intent();
                intent2.setClass(context, EffectsActivity.class);
                // The "from" extra passes 131 through only when the view carried that code; any
                // other value, including the default 0, becomes 129. For example, tag 131 sends
                // 131, while tag 5 sends 129.
                if (from == 131) {
                    intent2.putExtra("from", 131);
                } else {
                    intent2.putExtra("from", 129);
                }
                context.startActivity(intent2);
                // Each case starts its activity first and then, on a first launch, logs a
                // first-launch event before the general one, so both events are recorded.
                if (AppUtils2.isFirstLaunch(context)) {
                    AppUtils2.logEvent(context, "主页-市场-first");
                }
                AppUtils2.logEvent(context, "主页-市场");
                break;
            case F_ART:
                Intent intent = new Intent();
                intent.setClass(context, MagicLocalActivity.class);
                intent.putExtra("from", "mainPage_btn");
                context.startActivity(intent);
                if (AppUtils2.isFirstLaunch(context)) {
                    AppUtils2.logEvent(context, "主页-魔法-first");
                }
                AppUtils2.logEvent(context, "主页-魔法");
                break;
            case F_EDIT:
                Intent intent3 = new Intent();
                // The beauty editor opens with ISGETINTO set to true and the same mainPage_btn
                // source as the other cards.
                intent3.putExtra("ISGETINTO", true);
                intent3.putExtra("from", "mainPage_btn");
                intent3.setClass(context, BeautyActivity.class);
                context.startActivity(intent3);
                if (AppUtils2.isFirstLaunch(context)) {
                    AppUtils2.logEvent(context, "主页-编辑-first");
                }
                AppUtils2.logEvent(context, "主页-编辑");
                break;
            case F_CAMERA:
                Intent intent4 = new Intent(context, CameraActivity.class);
                intent4.putExtra("from", "mainPage_btn");
                context.startActivity(intent4);
                if (AppUtils2.isFirstLaunch(context)) {
                    AppUtils2.logEvent(context, "主页-相机-first");
                }
                AppUtils2.logEvent(context, "主页-相机");
                break;
            case F_COLLAGE:
                Intent intent5 = new Intent();
                intent5.setClass(context, GridActivity.class);
                context.startActivity(intent5);
                if (AppUtils2.isFirstLaunch(context)) {
                    AppUtils2.logEvent(context, "主页-拼图-first");
                }
                AppUtils2.logEvent(context, "主页-拼图");
                break;
            case F_GALLERY:
                Intent intent6 = new Intent();
                // The gallery reads its source from the gallery_from key, not from the from key
                // that the other screens use.
                intent6.setClass(context, GalleryMainActivity.class);
                intent6.putExtra("gallery_from", "from_main");
                context.startActivity(intent6);
                if (AppUtils2.isFirstLaunch(context)) {
                    AppUtils2.logEvent(context, "主页-相册-first");
                }
                AppUtils2.logEvent(context, "主页-相册");
                break;
            case F_PIP:
                // Opens the same effects screen as F_EFFECTS, but with from set to 113 instead of
                // 129 or 131.
                Intent intent1 = new Intent(context, EffectsActivity.class);
                intent1.putExtra("from", 113);
                context.startActivity(intent1);
                if (AppUtils2.isFirstLaunch(context)) {
                    AppUtils2.logEvent(context, "主页-相框-first");
                }
                AppUtils2.logEvent(context, "主页-相框");
                break;
            // Starting is delegated to GalleryMain2Activity.start, and only the general event is
            // logged, with no first-launch variant.
            case F_BEAUTY:
                GalleryMain2Activity.start(context);
                AppUtils2.logEvent(context,"主页-美颜");
                break;

        }
    }

    /**
     * Looks up the card background, icon and name once per holder, so binding does not search the
     * view tree again; the background view must be a RelativeLayout in the layout, or the cast
     * fails.
     */
    public class FunctionViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout background;
        View icon;
        TextView name;


        public FunctionViewHolder(View itemView) {
            super(itemView);
            background = (RelativeLayout) itemView.findViewById(R.id.rl_function_background);
            icon = itemView.findViewById(R.id.v_function_icon);
            name = (TextView) itemView.findViewById(R.id.tv_function_name);
        }
    }

}
