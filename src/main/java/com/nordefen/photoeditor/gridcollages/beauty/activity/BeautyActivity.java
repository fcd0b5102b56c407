/*
 * Hosts the single-photo editor: it resolves the input image from intent extras, another app's
 * share/view/edit intent or a gallery pick, shows it in a CFilterProcessor on a GLSurfaceView, and
 * swaps one EditFragment panel per EditType into a shared container. Startup runs readIntent,
 * loadInitialImage, buildEditPanels, bindEditClicks and applyStartSelection in that order, either
 * in onCreate when storage permission is already held or in onActivityResult when the permission
 * screen returns. currentEdit and editPanels are the shared state: button clicks, the Back key and
 * the panels' OnHideListener callbacks all open, close or reset panels through them. Saving writes
 * the image on a background task and hands the Uri to ActivityHandler, which keeps the loading
 * dialog up for at least five seconds before returning the result to an external caller or opening
 * the result screen.
 */
package com.nordefen.photoeditor.gridcollages.beauty.activity;

import android.Manifest;
import android.animation.Animator;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordefen.photoeditor.gridcollages.MagicPhotoApplication;
import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.common.activity.BaseActivity;
import com.nordefen.photoeditor.gridcollages.common.activity.GeneralResultActivity;
import com.nordefen.photoeditor.gridcollages.common.activity.RuntimePermissionActivity;
import com.nordefen.photoeditor.gridcollages.common.ads.InterstitialAdManager;
import com.nordefen.photoeditor.gridcollages.common.ads2.AdInflater;
import com.nordefen.photoeditor.gridcollages.common.ads2.AdLoader2;
import com.nordefen.photoeditor.gridcollages.common.ads2.MarketDataLoader;
import com.nordefen.photoeditor.gridcollages.common.model.FilterCategory;
import com.nordefen.photoeditor.gridcollages.common.model.FilterCategoryDetail;
import com.nordefen.photoeditor.gridcollages.common.model.FilterCategoryList;
import com.nordefen.photoeditor.gridcollages.common.model.ServerConfiguration;
import com.nordefen.photoeditor.gridcollages.common.utils.AdIds;
import com.nordefen.photoeditor.gridcollages.common.utils.FileSaver;
import com.nordefen.photoeditor.gridcollages.common.utils.PreferenceHelper;
import com.nordefen.photoeditor.gridcollages.common.utils.analytics.FlurryLogger;
import com.nordefen.photoeditor.gridcollages.common.utils.http.ResultCallback;
import com.nordefen.photoeditor.gridcollages.common.views.AdDialog;
import com.nordefen.photoeditor.gridcollages.common.views.edit.EditFragment;
import com.nordefen.photoeditor.gridcollages.common.views.edit.adjust.AdjustEditPanel;
import com.nordefen.photoeditor.gridcollages.common.views.edit.crop.CropEditFragment;
import com.nordefen.photoeditor.gridcollages.common.views.edit.doodle.DoodleFragment;
import com.nordefen.photoeditor.gridcollages.common.views.edit.filter.FilterEditFragment;
import com.nordefen.photoeditor.gridcollages.common.views.edit.mosaic.MosaicEditFragment;
import com.nordefen.photoeditor.gridcollages.common.views.edit.ladder.LadderEditFragment;
import com.nordefen.photoeditor.gridcollages.common.views.edit.e.RotateFlipFragment;
import com.nordefen.photoeditor.gridcollages.common.views.edit.f.ShapeEditFragment;
import com.nordefen.photoeditor.gridcollages.common.views.edit.sticker.StickerEditFragment;
import com.nordefen.photoeditor.gridcollages.common.views.edit.text.TextEditFragment;
import com.nordefen.photoeditor.gridcollages.grid.utils.GridImageSaver;
import com.nordefen.photoeditor.gridcollages.main.activity.GalleryMainActivity;
import com.nordefen.photoeditor.gridcollages.main.activity.NewMainActivity;
import com.nordefen.photoeditor.gridcollages.main.media.LocalBitmapLoader;
import com.nordefen.photoeditor.gridcollages.market.activity.EffectPIPActivity;
import com.nordefen.photoeditor.gridcollages.util.AppUtils2;
import com.nordefen.photoeditor.gridcollages.util.CommonUtils;
import com.nordefen.photoeditor.gridcollages.util.LogUtil;
import com.nordefen.photoeditor.gridcollages.util.Shortcuts;
import com.nordefen.photoeditor.gridcollages.util.TaskExecutor;
import com.nordefen.photoeditor.gridcollages.util.Toaster;
import com.nordefen.photoeditor.gridcollages.util.UriUtils;
import com.nordefen.photoeditor.gridcollages.holder.EditResourceHeap;
import com.nordefen.photoeditor.gridcollages.view.load.LoadingDialog;
import com.flurry.android.FlurryAgent;
import com.fentedex.cfilter.FilterSdk;
import com.fentedex.cfilter.core.CFilterProcessor;
import com.fentedex.cfilter.utils.FilePaths;
import com.fentedex.photoedit.sticker.StickerData;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BeautyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the activity only through a WeakReference, so queued or delayed save messages do not
     * keep a finished activity alive; each message's obj carries the saved image Uri.
     */
    private static class ActivityHandler extends Handler {
        private final WeakReference<BeautyActivity> activityRef;

        private ActivityHandler(BeautyActivity activityRef) {
            this.activityRef = new WeakReference<>(activityRef);
        }

        @Override
        public void handleMessage(Message msg) {
            // Time of handling, compared with saveStartMillis below.
            long startEnd = System.currentTimeMillis();
            if (activityRef.get() == null) {
                return;
            }
            try {
                // The result is delivered only once more than 5000 ms (500 * 10) have passed since
                // saveStartMillis. For example, a save started at t whose message arrives at
                // t+1200 ms is re-posted at t+2200, t+3200 and t+4200, and is delivered at about
                // t+5200.
                if (activityRef.get() != null && (startEnd - activityRef.get().saveStartMillis > 500 * 10)) {
                    if (!activityRef.get().isFinishing()) {
                        // For another app's share, view, edit or pick request the saved Uri goes
                        // back as the activity result instead of opening the result screen.
                        if (isExternalEditIntent(activityRef.get().getIntent())) {
                            Intent intent = new Intent();
                            intent.setData((Uri) msg.obj);
                            activityRef.get().setResult(RESULT_OK, intent);
                            activityRef.get().finish();
                        } else {
                            String from = activityRef.get().everFrom();
                            GeneralResultActivity.start(activityRef.get(), (Uri) msg.obj, GeneralResultActivity.ResultType.EDIT, from);
                            Toast.makeText(activityRef.get(), R.string.result_saved_txt, Toast.LENGTH_SHORT).show();
                            // Running count of photos saved from the editor, kept in the local
                            // settings preferences.
                            long count = PreferenceHelper.getLocalSettingShared(activityRef.get()).getLong("editedphotosnum119", 0);
                            PreferenceHelper.getLocalSettingShared(activityRef.get()).edit().putLong("editedphotosnum119", count + 1).apply();
                            activityRef.get().finish();

                            MagicPhotoApplication.activityTracker.finishActivityAboveClassName(NewMainActivity.class);
                            InterstitialAdManager.getInstance().tryShowPreAd();
                        }
                        if (AppUtils2.isFirstLaunch(activityRef.get())) {
                            AppUtils2.logEvent(activityRef.get(), "编辑-保存分享-first");
                        }
                        AppUtils2.logEvent(activityRef.get(), "编辑-保存分享");

                        HashMap<String, String> params = new HashMap<>();
                        // Time on the page in seconds since startTimeMillis, bucketed by
                        // pageDuration.
                        params.put("timeDuration", pageDuration((System.currentTimeMillis() - activityRef.get().startTimeMillis) / 1000));
                        AppUtils2.logEvent(activityRef.get(), "编辑-停留时长", params);
                        activityRef.get().loadingDialog.dismiss();
                    }

                } else {
                    // A Message is marked in use while it is being dispatched and cannot be sent
                    // again, so its fields are copied into a new Message that is re-posted one
                    // second later.
                    Message httpMsg = new Message();
                    httpMsg.obj = msg.obj;
                    httpMsg.arg2 = msg.arg2;
                    httpMsg.arg1 = msg.arg1;
                    sendMessageDelayed(httpMsg, 1000);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Flattens the typeCode of every filter in every category into one list, skipping a null list,
     * a null category list or categories whose filters are null; a null input gives an empty list.
     * The result is what FilterSdk.Initialize receives.
     */
    private List<String> extractMarketNames(FilterCategoryList categories) {
        List<FilterCategoryDetail> marketFilters = new ArrayList<>();
        List<String> marketNames = new ArrayList<>();
        if (categories != null && categories.categories != null) {
            for (FilterCategory category : categories.categories) {
                if (category.filters != null) {
                    marketFilters.addAll(category.filters);
                    for (FilterCategoryDetail detail : category.filters) {
                        marketNames.add(detail.typeCode);
                    }
                }
            }
        }
        return marketNames;
    }

    /**
     * Maps seconds to a label by the first upper bound the value falls under: 5 gives stay_10, 45
     * gives stay_60, 299 gives stay_300, and 300 or more gives stayLonger_300.
     */
    public static String pageDuration(long duration) {
        String page = "stay_";
        if (duration < 10) {
            page += "10";// < 10s
        } else if (duration < 30) {
            page += "30";// 10s  30s
        } else if (duration < 60) {
            page += "60";// 30s  60s
        } else if (duration < 120) {
            page += "120";// 60s  2m
        } else if (duration < 300) {
            page += "300";// 2m  5m
        } else {
            page = "stayLonger_300";// > 5m
        }
        return page;
    }

    /**
     * Opens the panel for edit, or with null closes the current one. With null there is no entry
     * in editPanels, so after closing nothing new opens and the title bar comes back.
     */
    private void switchToEdit(EditType edit) {
        if (edit == null) {
            if (currentEdit != null) {
                Fragment current = editPanels.get(currentEdit);
                // Detach keeps the fragment instance and its state for a later attach;
                // commitAllowingStateLoss lets this run after onSaveInstanceState without
                // throwing.
                getFragmentManager().beginTransaction().detach(current).commitAllowingStateLoss();
                current.setUserVisibleHint(false);
            }
            ((TextView)findViewById(R.id.edit_type_text)).setText("");
            currentEdit = null;
            showTitleBar();
        }
        // Null when buildEditPanels has not run or could not instantiate that type; then nothing
        // opens.
        EditFragment panel = editPanels.get(edit);
        if (panel != null) {
            hideTitleBar();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            if (!panel.isAdded()) {
                transaction.replace(R.id.image_edit_fragment_container, panel);
            }
            // replace runs only the first time a panel is shown; after that, attach reuses the
            // same instance.
            transaction.attach(panel).commitAllowingStateLoss();
            panel.setUserVisibleHint(true);
            currentEdit = edit;

            ((TextView)findViewById(R.id.edit_type_text)).setText(getString(currentEdit.titleResId));
            // Launches for a sticker-only or filter-only task show the down icon on done; ordinary
            // edits show the check icon.
            if (isEverFrom("main_sticker") || isEverFrom("main_filter")) {
                ((ImageView) findViewById(R.id.done_view)).setImageResource(R.drawable.down);
            } else {
                ((ImageView) findViewById(R.id.done_view)).setImageResource(R.drawable.gou);
            }
        }
    }

    /**
     * Same flow as switchToEdit(Sticker), but always closes the current panel first and then hands
     * the given sticker list to the sticker panel.
     */
    private void showStickerEdit(ArrayList<StickerData> dataList) {
        if (currentEdit != null) {
            Fragment current = editPanels.get(currentEdit);
            getFragmentManager().beginTransaction().detach(current).commitAllowingStateLoss();
            current.setUserVisibleHint(false);
        }
        ((TextView)findViewById(R.id.edit_type_text)).setText("");
        currentEdit = null;
        showTitleBar();

        StickerEditFragment panel = StickerEditFragment.class.cast(editPanels.get(EditType.Sticker));
        if (panel != null) {
            hideTitleBar();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            if (!panel.isAdded()) {
                transaction.replace(R.id.image_edit_fragment_container, panel);
            }
            transaction.attach(panel).commitAllowingStateLoss();
            panel.setUserVisibleHint(true);
            currentEdit = EditType.Sticker;

            ((TextView)findViewById(R.id.edit_type_text)).setText(getString(currentEdit.titleResId));
            ((ImageView) findViewById(R.id.done_view)).setImageResource(R.drawable.gou);
            panel.updateStickerData(dataList);
        }
    }

    /**
     * Only a start whose from extra is from_camera_filter and which carries
     * key_intent_sticker_data opens the sticker panel with that data; the list is also joined line
     * by line for the debug log.
     */
    private void openStickerPanelFromIntent() {
        String from = getIntent().getStringExtra("from");
        ArrayList<StickerData> stickerDataList = getIntent().getParcelableArrayListExtra("key_intent_sticker_data");

        if (TextUtils.equals(from, "from_camera_filter")) {
            StringBuffer stringBuffer = new StringBuffer();

            if (stickerDataList != null) {
                for (StickerData stickerData : stickerDataList) {
                    stringBuffer.append(stickerData.toString()).append("\n");
                }
                showStickerEdit(stickerDataList);
                Log.d("lianglei", "beautyFrom.data:" + stringBuffer.toString());
            }
        }
    }

    /**
     * Reads the start parameters into fields: inputUri, pipFlag, directAction, fromSource and
     * showEffectInters. It must run after setContentView, since it updates save_share_text, and
     * after the gesture guide is added so that it can hide it.
     */
    private void readIntent(Intent intent) {
        // getType returns the MIME type, not the action; only image types enter the branch below.
        String action = intent.getType();
        inputUri = intent.getParcelableExtra("beauty_input_uri");
        if (intent.hasExtra("beauty_pip")) {
            pipFlag = intent.getBooleanExtra("beauty_pip", false);
        }
        if (action != null && action.contains("image")) {
            // External intents can carry a content Uri, so it is resolved to a file path; the
            // return skips the remaining extras such as from and gridFrom.
            if (isExternalEditIntent(intent)) {
                String imagePath = intent.getDataString();
                // SEND carries its photo in EXTRA_STREAM, not in the data.
                if (imagePath == null && intent.getParcelableExtra(Intent.EXTRA_STREAM) != null) {
                    imagePath = intent.getParcelableExtra(Intent.EXTRA_STREAM).toString();
                }
                if (imagePath == null) {
                    return;
                }
                Log.d("第三方选择图片编辑打开AP：", "图片uri--->" + imagePath);
                Uri uri = Uri.parse(imagePath);
                if (uri != null) {
                    ContentResolver contentResolver = getContentResolver();
                    String absolutePath = UriUtils.getRealPathFromUri(contentResolver, uri);
                    Uri.Builder uriBuilder = new Uri.Builder();
                    // The resolved path is wrapped as a file-scheme Uri, which loadInitialImage
                    // reads back with getPath to check that the file exists.
                    inputUri = uriBuilder.scheme("file").path(absolutePath).build();
                }
                return;

            } else {
                Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (uri == null) {
                    showLoadFailureAndExit();
                    return;
                }
                String imagePath = uri.getPath();
                if (imagePath == null) {
                    showLoadFailureAndExit();
                    return;
                }

                // If the stream's path is not an existing file, the stream Uri is looked up in
                // MediaStore and its DATA column gives the file path; no cursor, no column or an
                // empty result counts as a failure.
                File localTestFile = new File(imagePath);
                if (!localTestFile.exists() || !localTestFile.isFile()) {
                    String localString = "" + intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    Uri dataUri = Uri.parse(localString);
                    Cursor cursor = managedQuery(dataUri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                    // -1 marks a missing cursor or column, so the ternary below never touches the
                    // cursor in those cases.
                    int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    String filePath = column_index >= 0 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
                    if (filePath == null) {
                        showLoadFailureAndExit();
                    } else {
                        inputUri = Uri.fromFile(new File(filePath));
                    }
                } else {
                    inputUri = uri;
                }
            }
        }

        directAction = intent.getIntExtra("beauty_direct_action", 0);
        // Guide preference: 1 (the default) means not yet dismissed and 2 means dismissed; any
        // value other than 1 hides a guide that is still showing.
        if (intent.getBooleanExtra("ISGETINTO", false)) {
            boolean guideSeen = PreferenceHelper.getLocalSettingShared(BeautyActivity.this).getInt("beauty_gesture_guide", 1) != 1;
            if (guideSeen && gestureGuideView != null) {
                gestureGuideView.setVisibility(View.GONE);
                PreferenceHelper.getLocalSettingShared(BeautyActivity.this).edit().putInt("beauty_gesture_guide", 2).apply();
            }
        }
        HashMap<String, String> paraMap = new HashMap<>();
        // gridFrom marks a start from the grid; from_grid relabels the save button as confirm, and
        // saveResult then returns the image to the grid instead of saving it.
        if (intent.hasExtra("gridFrom")) {
            fromSource = intent.getStringExtra("gridFrom");
            paraMap.put("from", "grid-" + fromSource);
            if ("from_grid".equals(fromSource)) {
                TextView bottom = (TextView) findViewById(R.id.save_share_text);
                bottom.setText(R.string.confirm_text);
            }
        }
        // A from extra overrides whatever gridFrom put into fromSource and into the logged from
        // parameter.
        if (intent.hasExtra("from")) {
            fromSource = intent.getStringExtra("from");
            paraMap.put("from", fromSource);
        }
        AppUtils2.logEvent(this, "编辑-来源", paraMap);
        if (intent.hasExtra("showEffectInters")) {
            showEffectInters = intent.getBooleanExtra("showEffectInters", false);
        }
    }

    /**
     * Blocks the bottom edit bar while no image is loaded: two overlay views become visible and
     * take the clicks, which onClick answers with a please-select-picture toast, and the done icon
     * turns gray.
     */
    private void setFootBlocked(boolean blocked) {
        if (blocked) {
            findViewById(R.id.foot_blocker).setVisibility(View.VISIBLE);
            findViewById(R.id.foot_blocker1).setVisibility(View.VISIBLE);
            ((ImageView) doneButton).setImageResource(R.drawable.down_gray);
            findViewById(R.id.foot_blocker).setOnClickListener(this);
            findViewById(R.id.foot_blocker1).setOnClickListener(this);
        } else {
            ((ImageView) doneButton).setImageResource(R.drawable.down);
            findViewById(R.id.foot_blocker).setVisibility(View.GONE);
            findViewById(R.id.foot_blocker1).setVisibility(View.GONE);
        }
    }

    /**
     * Creates one panel per EditType by reflection through each panelClass's no-argument
     * constructor and registers editCallback on it. A type whose class cannot be instantiated is
     * logged and left out of editPanels, so later lookups for it return null.
     */
    private void buildEditPanels() {
        for (EditType type : EditType.values()) {
            try {
                EditFragment fragment = type.panelClass.newInstance();
                fragment.setOnHideListener(editCallback);
                editPanels.put(type, fragment);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Applies the caller's beauty_type: sticker or filter opens that panel and caches the
     * requested sticker id or filter code on it, and pip hands the image to EffectPIPActivity and
     * finishes. Returns true only when a sticker id or filter code was cached; any other type, or
     * a null intent, returns false.
     */
    private boolean applyIntentSelection(Intent intent) {
        if (intent != null) {
            beautyType = intent.getStringExtra("beauty_type");
            if ("sticker".equals(beautyType)) {
                switchToEdit(EditType.Sticker);
                int target = intent.getIntExtra("use_sticker_id", -1);
                if (target != -1) {
                    StickerEditFragment panel = StickerEditFragment.class.cast(editPanels.get(EditType.Sticker));
                    if (panel != null) {
                        panel.setCacheTargetStickerId(target);
                        return true;
                    }
                }
            } else if ("filter".equals(beautyType)) {
                switchToEdit(EditType.Filter);
                String filterCode = intent.getStringExtra("apply_type");
                FilterEditFragment panel = FilterEditFragment.class.cast(editPanels.get(EditType.Filter));
                if (panel != null && filterCode != null && !"".equals(filterCode)) {
                    panel.setCacheFilterCode(filterCode);
                    return true;
                }
            } else if ("pip".equals(beautyType)) {
                if (usedEdits != null) {
                    usedEdits.add("PipView");
                }
                String zipFileName = intent.getStringExtra("zipFileName");
                Intent in = new Intent(this, EffectPIPActivity.class);
                in.putExtra("from", "beauty");
                in.putExtra("zipFileName", zipFileName);
                in.putExtra("stashUri", true);
                // The image Uri is placed in EditResourceHeap before the launch, and this editor
                // finishes so the PIP screen replaces it.
                EditResourceHeap.stash(inputUri);
                startActivity(in);
                finish();
            }

        } else {
            Log.d("lianglei", "Nov20: getIntent null");
        }
        return false;
    }

    /**
     * A start that brings its image (beauty_input_uri or another app's) applies the caller's
     * choice once the image is loaded and the panels exist; a gallery pick applies it on return.
     */
    private void applyStartSelection() {
        // A null bitmap means no image is loaded yet because the gallery was opened instead;
        // onActivityResult applies the selection after the pick.
        if (magicImageDisplay.getBitmap() != null) {
            applyIntentSelection(getIntent());
        }
    }

    /**
     * Every EditType button and the pip and retouch buttons share clickListener, which routes by
     * view id.
     */
    private void bindEditClicks() {
        EditType[] edits = EditType.values();
        for (EditType edit : edits) {
            findViewById(edit.viewId).setOnClickListener(clickListener);
        }

        pipButton = findViewById(R.id.pip_layout);
        pipButton.setOnClickListener(clickListener);

        retouchButton = findViewById(R.id.retouch_layout);
        retouchButton.setOnClickListener(clickListener);
    }

    /**
     * Six actions count as another app asking for an edit: the album extra string, SEND, VIEW,
     * PICK, GET_CONTENT and EDIT. For these, Back just finishes and a save returns the Uri as the
     * activity result.
     */
    private static boolean isExternalEditIntent(Intent intent) {
        return intent != null && ("android.intent.extra.album".equals(intent.getAction()) || Intent.ACTION_SEND.equals(intent.getAction()) || Intent.ACTION_VIEW.equals(intent.getAction()) || Intent.ACTION_PICK.equals(intent.getAction()) || Intent.ACTION_GET_CONTENT.equals(intent.getAction()) || Intent.ACTION_EDIT.equals(intent.getAction()));
    }

    /**
     * Closing is left to the panel's own hideEdition; this method does not change currentEdit
     * itself.
     */
    private void hideCurrentEdit() {
        if (currentEdit != null) {
            EditFragment edit = editPanels.get(currentEdit);
            if (edit != null) {
                edit.hideEdition();
            }
        }
    }

    /**
     * Reference comparison: true when the processor's origin Uri is not the same object as
     * inputUri, or when beauty_pip was set. Callers use it to choose between the exit dialog and a
     * plain back.
     */
    private boolean hasUnsavedChanges() {
        return inputUri != magicImageDisplay.getmOriginBitmapUri() || pipFlag;
    }

    /**
     * Shows inputUri in the processor, or when there is none, either shows the choose-photo
     * placeholder for main-page button starts or opens the gallery for a result. A Uri whose file
     * is missing still goes to the processor but leaves the placeholder visible; ads load only for
     * an existing file. Ends by blocking the bottom bar while the processor has no origin Uri.
     */
    private void loadInitialImage() {
        if (inputUri != null && inputUri.getPath() != null) {
            String filePath = inputUri.getPath();
            File localTestFile = new File(filePath);
            if (!localTestFile.exists() || !localTestFile.isFile()) {
                findViewById(R.id.layout_choose_photo).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_choose_photo).setOnClickListener(this);
            } else {
                findViewById(R.id.layout_choose_photo).setVisibility(View.GONE);
                loadEditAds();
            }
            // The origin Uri set here is what hasUnsavedChanges and both save paths read back from
            // the processor.
            magicImageDisplay.setmOriginBitmapUri(inputUri);
            magicImageDisplay.setImageBitmap(LocalBitmapLoader.getLocalBitmap(BeautyActivity.this, inputUri));
        } else {
            // Matches fromSource equal to mainPage_btn_abs or mainPage_btn; these starts wait for
            // the user to tap the placeholder.
            if (fromSource != null && "mainPage_btn_abs".equals(fromSource) || TextUtils.equals(fromSource, "mainPage_btn")) {
                findViewById(R.id.layout_choose_photo).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_choose_photo).setOnClickListener(this);
            } else {

                Intent in = new Intent(this, GalleryMainActivity.class);
                in.putExtra("gallery_from", BeautyActivity.this.getClass().getSimpleName());
                in.putExtra("showEffectInters", showEffectInters);
                startActivityForResult(in, REQUEST_GALLERY);
            }
        }
        setFootBlocked(magicImageDisplay.getmOriginBitmapUri() == null);
    }


    /**
     * Receives panel callbacks: onHide closes the panel and records it, and onSuccess auto-saves
     * when the activity was launched only to apply a sticker or a filter.
     */
    private final EditFragment.OnHideListener editCallback = new EditFragment.OnHideListener() {

        @Override
        public void onHide(EditType type, boolean... param) {
            if (BeautyActivity.this.isFinishing()) {
                return;
            }
            BeautyActivity.this.loadingDialog.dismiss();
            if (currentEdit != null) {
                // param[0] true marks the edit as kept; every close, kept or not, adds its history
                // name to usedEdits, so names can repeat.
                if (param != null && param.length > 0 && param[0]) {
                    keptEdits.add(currentEdit.historyName);
                }
                usedEdits.add(currentEdit.historyName);
                // Detached, not removed, so switchToEdit can reattach the same instance.
                getFragmentManager().beginTransaction().detach(editPanels.get(currentEdit)).commitAllowingStateLoss();
                currentEdit = null;
            }
            ((TextView)findViewById(R.id.edit_type_text)).setText(R.string.beauty_text);
            ((ImageView) findViewById(R.id.done_view)).setImageResource(R.drawable.down);
        }

        @Override
        public void onDiscard(EditType type) {
            switch (type) {
                case Sticker:
                    break;
                case Filter:
                    break;
            }
        }

        @Override
        public void onSuccess(EditType type) {
            if (isFinishing()) {
                return;
            }
            // The save click goes through runOnUiThread, so it runs on the UI thread whichever
            // thread the panel reports from.
            switch (type) {
                case Sticker:
                    if (isFrom("main_sticker") || isEverFrom("main_sticker")) {
                        if (beautyType != null && "sticker".equals(beautyType)) {
                            BeautyActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    findViewById(R.id.save_share_button).callOnClick();
                                }
                            });
                        }
                    }
                    break;
                case Filter:
                    if (isFrom("main_filter") || isEverFrom("main_filter")) {
                        if (beautyType != null && "filter".equals(beautyType)) {
                            BeautyActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    findViewById(R.id.save_share_button).callOnClick();
                                }
                            });
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Opens the permission screen for read and write storage; its result arrives in
     * onActivityResult as REQUEST_PERMISSION, which repeats the startup steps from onCreate.
     */
    private void requestStoragePermission() {
        RuntimePermissionActivity.startActivity(this, REQUEST_PERMISSION,
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /**
     * Slides the title bar up by its own height over 400 ms and then hides it; reset and done stop
     * taking clicks while it moves.
     */
    private void hideTitleBar() {
        final View titleBar = findViewById(R.id.title_bar);
        ViewPropertyAnimator animator = titleBar.animate();
        animator.translationY(-titleBar.getHeight());
        animator.setDuration(400);
        animator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                resetButton.setClickable(false);
                doneButton.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                resetButton.setClickable(true);
                doneButton.setClickable(true);

                titleBar.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    private void showTitleBar() {
        final View titleBar = findViewById(R.id.title_bar);
        titleBar.setVisibility(View.VISIBLE);
        ViewPropertyAnimator animator = titleBar.animate();
        animator.translationY(0);
        animator.setDuration(400);
        // A view's animator keeps its listener between animations, so clearing it stops the hide
        // listener from hiding the bar again when this animation ends.
        animator.setListener(null);
        animator.start();
    }

    /**
     * Asks whether to save before leaving. The negative button leaves through onBackPressed; the
     * positive button saves on the UI thread and posts the Uri to handler with arg2 set to 1.
     */
    private void showExitDialog() {
        confirmDialog = new AdDialog.Builder()
                .setContext(this)
                .setTitle(getString(R.string.tips))
                .setMessage(getString(R.string.sure_to_change))
                .setListener(new AdDialog.ButtonListener() {
                    @Override
                    public void negativeEvent() {
                        if (AppUtils2.isFirstLaunch(BeautyActivity.this)) {
                            AppUtils2.logEvent(BeautyActivity.this, "编辑-对话框-返回主页-first");
                        }
                        AppUtils2.logEvent(BeautyActivity.this, "编辑-对话框-返回主页");
                        BeautyActivity.this.onBackPressed();
                    }

                    @Override
                    public void positiveEvent() {
                        if ("mediaPreviewFROM".equals(fromSource) || "LionRecentTakenFROM".equals(fromSource)) {
                            PreferenceHelper.getLocalVarShared(BeautyActivity.this).edit().putBoolean("preview_edit_guide_new", false).apply();
                        }
                        // Unlike saveResult, this path neither sets saveStartMillis nor shows the
                        // loading dialog; the handler's five-second check measures from the last
                        // saveResult, or from 0 when none ran, which passes at once.
                        Uri uri = FileSaver.savePNGResult(BeautyActivity.this, magicImageDisplay.getmOriginBitmapUri());
                        Message msg = new Message();
                        msg.obj = uri;
                        msg.arg2 = 1;
                        handler.sendMessage(msg);
                        if (AppUtils2.isFirstLaunch(BeautyActivity.this)) {
                            AppUtils2.logEvent(BeautyActivity.this, "编辑-对话框-保存-isFirst");
                        }
                        AppUtils2.logEvent(BeautyActivity.this, "编辑-对话框-保存");
                    }
                })
                .isShowNegativeBtn(true)
                .isShowAd(true)
                .build();
        confirmDialog.show();
    }

    /**
     * onBackPressed runs its routing first, which can start the main page or the gallery, and
     * finish then closes this screen.
     */
    private void showLoadFailureAndExit() {
        Toast.makeText(this, R.string.oops, Toast.LENGTH_SHORT).show();
        onBackPressed();
        finish();
    }

    /**
     * Loads the native banner only when the server configuration exists and has adTestEnabled set.
     * Container, inflater and loader are built once and reused, while init runs on every call,
     * which happens whenever a startup or gallery image is shown.
     */
    private void loadEditAds() {
        boolean isTestAdsOK = serverConfig != null && serverConfig.adTestEnabled;

        if (isTestAdsOK) {
            if (adContainer == null) {
                adContainer = (FrameLayout) findViewById(R.id.edit_ad_layout);
            }
            if (bannerAd == null) {
                bannerAd = new AdInflater.AdInflaterBuilder()
                        .setContext(this)
                        .setBaseLayoutResId(R.layout.ad_mix_banner)
                        .build();
            }
            if (adLoader == null) {
                adLoader = new AdLoader2.AdLoaderBuilder()
                        .setLocation("EDIT_PAGE")
                        .setAdmobNativeId(AdIds.AdUnit.EDIT_PAGE_NATIVE.unitId)
                        .setFillListener(adFillListener)
                        .build();
            }
            adLoader.init();
        }
    }

    /**
     * Drops a fill that arrives after onDestroy cleared bannerAd or while finishing; otherwise the
     * ad is inflated into adContainer.
     */
    private AdLoader2.FillListener adFillListener = new AdLoader2.FillListener() {
        @Override
        public void fillAd(Object ad) {
            if (bannerAd == null || isFinishing()) {
                return;
            }
            AdInflater.updateItemAd(ad, bannerAd, adContainer);
        }
    };

    /**
     * Both storage permissions must be granted; without them startup goes through
     * requestStoragePermission.
     */
    public boolean checkPermission() {
        return ActivityCompat.checkSelfPermission(BeautyActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(BeautyActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && !isFinishing()) {
            loadingDialog.dismiss();
        }
    }

    // The magic image displayer;
    private CFilterProcessor magicImageDisplay;
    // confirmation dialog when exiting without saving changes
    private AdDialog confirmDialog;

    // @formatter:off
    private TextView editTypeText;
    /**
     * Package-private so GestureGuideDismissListener can hide it; null unless onCreate added the
     * guide.
     */
    View gestureGuideView;
    private View resetButton, doneButton, eraserButton, alphaButton, retouchButton, pipButton;
    private View handleBar;
    private ServerConfiguration serverConfig;
    private AdLoader2 adLoader;
    private FrameLayout adContainer;
    private AdInflater bannerAd;
    // @formatter:on

    // Passed through activity intent
    private int directAction;
    /**
     * Launch source from the gridFrom or from extra, the latter winning; it steers the save button
     * label, the Back routing and the image loading path.
     */
    private String fromSource;
    /**
     * beauty_type extra; onSuccess auto-saves only when it is sticker or filter.
     */
    private String beautyType;

    private SharedPreferences statPrefs;

    // Request codes
    private final static int REQUEST_GALLERY = 1;
    private final static int REQUEST_FACE_BEAUTY = 2;
    private final static int REQUEST_PERMISSION = 3;

    // Edit Types
    public ArrayList<String> keptEdits = new ArrayList<>();
    /**
     * History names of every panel close plus PipView and BeautyView launches, duplicates
     * included; onBackPressed logs its size and each entry.
     */
    public ArrayList<String> usedEdits = new ArrayList<>();
    public LoadingDialog loadingDialog = null;
    private String marketCategoryName = "market_category";
    /**
     * Set when a background save starts; ActivityHandler waits until more than 5000 ms have passed
     * since it.
     */
    private long saveStartMillis = 0;
    /**
     * Reset when an image returns from the gallery or from face beauty; the page-duration events
     * measure from it.
     */
    private long startTimeMillis;
    public boolean needsRedirect = false;
    /**
     * Stops a second saveResult until onResume clears it.
     */
    private boolean saving = false;
    /**
     * Set by any bottom-bar edit click; onBackPressed uses it to pick the no-edit or the
     * after-edit exit event.
     */
    public boolean userEdited = false;

    /**
     * One constant per edit panel: its fragment class, its bottom-bar button id, the name logged
     * in usedEdits and the title shown while it is open.
     */
    public enum EditType {
        Sticker(StickerEditFragment.class, R.id.sticker_layout, "StickersView", R.string.sticker_text),
        Adjust(AdjustEditPanel.class, R.id.adjust_layout, "AdjustView", R.string.adjust_text),
        Filter(FilterEditFragment.class, R.id.filter_layout, "FiltersView", R.string.filter_text),
        Crop(CropEditFragment.class, R.id.crop_layout, "CropView", R.string.crop_text),
        Mosaic(MosaicEditFragment.class, R.id.mosaic_layout, "MosaicView", R.string.mosaic_text),
        Text(TextEditFragment.class, R.id.text_layout, "TextView", R.string.character_text),
        Doodle(DoodleFragment.class, R.id.doodle_layout, "DoodleView", R.string.doodle_text),
        RotateAndFlip(RotateFlipFragment.class, R.id.flip_rotate_layout, "RotateView", R.string.flip_rotate_text),
        LadderChange(LadderEditFragment.class, R.id.ladder_change_layout, "PerspectiveView", R.string.edit_perspective),
        Shape(ShapeEditFragment.class, R.id.shape_layout, "ShapeView", R.string.shape_text),;

        int viewId;
        int titleResId;
        private final String historyName;
        /**
         * Filled from each constant's constructor through registerViewId. Because the field has no
         * initializer, the enum's later static initialization does not overwrite it; the first
         * constant creates the map.
         */
        private static Map<Integer, EditType> viewIdToType;
        private final Class<? extends EditFragment> panelClass;

        EditType(Class<? extends EditFragment> panel, int viewId, String historyName, int titleRes) {
            this.panelClass = panel;
            this.viewId = viewId;
            this.historyName = historyName;
            this.titleResId = titleRes;
            registerViewId();
        }

        private void registerViewId() {
            if (viewIdToType == null) {
                viewIdToType = new ArrayMap<>();
            }
            viewIdToType.put(viewId, this);
        }
    }

    // Loaded Edit Fragments
    private final Map<EditType, EditFragment> editPanels = new ArrayMap<>(EditType.values().length);
    /**
     * The panel currently shown, or null when no panel is open.
     */
    private EditType currentEdit = null;

    private Uri inputUri;
    /**
     * From beauty_pip; when true, hasUnsavedChanges is always true.
     */
    private boolean pipFlag = false;
    /**
     * Routes bottom-bar clicks: pip and retouch leave for another screen with the image, and any
     * other button opens the EditType panel mapped to its view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.pip_layout) {
                // Without an input image the click does nothing.
                if (inputUri != null) {
                    if (usedEdits != null) {
                        usedEdits.add("PipView");
                    }
                    userEdited = true;
                    Intent in = new Intent(BeautyActivity.this, EffectPIPActivity.class);
                    in.putExtra("from", "beauty");

                    String zipfileName = "frame1";
                    in.putExtra("zipFileName", zipfileName);
                    in.putExtra("stashUri", true);
                    try {
                        // Prefers the processor's origin Uri and falls back to inputUri when that
                        // is null or the lookup throws.
                        Uri uri = magicImageDisplay.getmOriginBitmapUri();
                        if (uri == null) {
                            uri = inputUri;
                        }
                        EditResourceHeap.stash(uri);
                    } catch (NullPointerException e) {
                        EditResourceHeap.stash(inputUri);
                    }
                    startActivity(in);
                    finish();
                }
            } else if (v.getId() == R.id.retouch_layout) {
                if (!PreferenceHelper.getLocalVarShared(BeautyActivity.this).getBoolean("edit_retouch_clicked", false)) {
                    BeautyActivity.this.findViewById(R.id.retouch_red_point).setVisibility(View.GONE);
                    PreferenceHelper.getLocalVarShared(BeautyActivity.this).edit().putBoolean("edit_retouch_clicked", true).apply();
                }
                if (inputUri != null) {
                    if (usedEdits != null) {
                        usedEdits.add("BeautyView");
                    }
                    userEdited = true;
                    // Face beauty returns through onActivityResult as REQUEST_FACE_BEAUTY, where
                    // the returned Uri replaces the shown image.
                    Intent in = new Intent(BeautyActivity.this, FaceBeautyActivity.class);
                    Uri uri = inputUri;
                    try {
                        uri = magicImageDisplay.getmOriginBitmapUri();
                        EditResourceHeap.stash(uri != null ? uri : inputUri);
                    } catch (NullPointerException e) {
                    }
                    in.setData(uri);
                    in.putExtra("from", 10);
                    startActivityForResult(in, REQUEST_FACE_BEAUTY);
                }
            } else {
                // The sticker red point is a one-time hint: the first sticker click logs it, hides
                // it and stores first_login_edit as false with commit.
                if (v.getId() == R.id.sticker_layout && PreferenceHelper.getLocalVarShared(BeautyActivity.this).getBoolean("first_login_edit", true)) {
                    AppUtils2.logEvent(BeautyActivity.this, "编辑-贴纸引导");
                    BeautyActivity.this.findViewById(R.id.sticker_red_point).setVisibility(View.GONE);
                    PreferenceHelper.getLocalVarShared(BeautyActivity.this).edit().putBoolean("first_login_edit", false).commit();
                } else if (v.getId() == R.id.retouch_layout && !PreferenceHelper.getLocalVarShared(BeautyActivity.this).getBoolean("edit_retouch_clicked", false)) {
                    BeautyActivity.this.findViewById(R.id.retouch_red_point).setVisibility(View.GONE);
                    PreferenceHelper.getLocalVarShared(BeautyActivity.this).edit().putBoolean("edit_retouch_clicked", true).apply();
                }
                // viewIdToType is filled by the enum constructors, so each button bound in
                // bindEditClicks finds its type here.
                EditType edit = EditType.viewIdToType.get(v.getId());
                switchToEdit(edit);
                userEdited = true;
            }
        }
    };
    private final FilterSdk.Flag filterInitChecker = new FilterSdk.Flag();
    /**
     * From the showEffectInters extra; forwarded to the gallery whenever this editor opens it.
     */
    boolean showEffectInters = false;


    /**
     * Logs an event when the processor is still null, as it is before onCreate creates it.
     */
    public CFilterProcessor getMagicImageDisplay() {
        if (magicImageDisplay == null) {
            AppUtils2.logEvent(this, "编辑-异常：MagicImageDisplay = null");
        }
        return magicImageDisplay;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // set not redirect by default
        needsRedirect = false;
        super.onCreate(savedInstanceState);
        LogUtil.logError("BeautyActivity", "BeautyActivity onCreate");
        serverConfig = CommonUtils.getLocalServerConfiguration(this);
        statPrefs = PreferenceHelper.getLocalStatShared(this);

        // redirect to the main page instead of editing
        if (needsRedirect) {
            Intent intent = new Intent(this, Shortcuts.mainActivityClass);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            // Fullscreen, and FLAG_DISMISS_KEYGUARD lets the editor show over a non-secure lock
            // screen.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            Window window = getWindow();
            WindowManager.LayoutParams winParams = window.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
            winParams.flags |= bits;
            window.setAttributes(winParams);
            setContentView(R.layout.activity_image);
            // The guide covers the screen until it is tapped away once.
            if (PreferenceHelper.getLocalSettingShared(this).getInt("beauty_gesture_guide", 1) == 1) {
                gestureGuideView = getLayoutInflater().inflate(R.layout.edit_gesture_guide,
                        (ViewGroup) findViewById(android.R.id.content), false);
                gestureGuideView.setId(R.id.beauty_relat_i_know);
                gestureGuideView.setOnClickListener(this);
                // Added on top of the whole content view, so it covers the editor until it is
                // tapped.
                addContentView(gestureGuideView, gestureGuideView.getLayoutParams());
            }
            eraserButton = findViewById(R.id.eraser_view);
            alphaButton = findViewById(R.id.alpha_view);
            eraserButton.setOnClickListener(this);
            alphaButton.setOnClickListener(this);
            editTypeText = (TextView) findViewById(R.id.edit_type_text);
            handleBar = findViewById(R.id.handle_bar);
            resetButton = findViewById(R.id.reset_view);
            doneButton = findViewById(R.id.done_view);

            resetButton.setOnClickListener(this);
            doneButton.setOnClickListener(this);
            findViewById(R.id.img_back).setOnClickListener(this);
            findViewById(R.id.save_share_button).setOnClickListener(this);
            // The sticker hint shows only after the retouch hint was tapped and before any sticker
            // click.
            if (PreferenceHelper.getLocalVarShared(BeautyActivity.this).getBoolean("edit_retouch_clicked", false)
                    && PreferenceHelper.getLocalVarShared(BeautyActivity.this).getBoolean("first_login_edit", true))
                findViewById(R.id.sticker_red_point).setVisibility(View.VISIBLE);
            // The processor must exist before loadInitialImage, which hands it the origin Uri and
            // bitmap.
            magicImageDisplay = new CFilterProcessor(this, (GLSurfaceView) findViewById(R.id.glsurfaceview_image));
            magicImageDisplay.setSurfaceOnTouch();
            if (checkPermission()) {
                // Order matters: readIntent sets inputUri and fromSource used by loadInitialImage,
                // the panels must exist before applyStartSelection opens one, and the loading
                // dialog must exist before a panel callback dismisses it.
                readIntent(getIntent());
                loadingDialog = new LoadingDialog(BeautyActivity.this);
                // Filter market data is requested only when filterInitChecker.check() returns
                // false.
                if (!filterInitChecker.check()) {
                    initFilterMarketData();
                }
                loadInitialImage();
                buildEditPanels();
                bindEditClicks();
                applyStartSelection();
                // reset the facebook/admob ad initialization state
                MagicPhotoApplication photoApplication = (MagicPhotoApplication) getApplication();
                photoApplication.setFbInterstitialAd(null);
                photoApplication.setAdmobInterstitialAd(null);
            } else {
                requestStoragePermission();
            }
            // Runs even without permission; then editPanels is still empty and no sticker panel
            // opens.
            openStickerPanelFromIntent();
            // record page open-close duration
            FlurryLogger.logEvent("edit - page - duration", true);
        }
    }

    /**
     * Initializes FilterSdk with the market filter type codes. A nonempty cached JSON whose
     * server_market_version equals current_filter_market_version is parsed locally; otherwise the
     * category list is fetched by marketCategoryName and FilterSdk is initialized in the callback.
     * With both versions unset they default to 0 and match, so only an empty cache forces the
     * fetch; a failed fetch is only logged.
     */
    public void initFilterMarketData() {
        MarketDataLoader loader = new MarketDataLoader(this);
        SharedPreferences sp = PreferenceHelper.getLocalStatShared(this);
        String localFilterJson = sp.getString("filter_market_data", "");
        String serverVersion = sp.getString("server_market_version", "0");
        String currentVersion = sp.getString("current_filter_market_version", "0");
        if (!TextUtils.isEmpty(localFilterJson) && serverVersion.equals(currentVersion)) {
            FilterCategoryList local = loader.getFilterMarketCategory(localFilterJson);
            List<String> marketFilters = extractMarketNames(local);
            FilterSdk.Initialize(this, marketFilters);
        } else {
            loader.getFilterMarketCategory(marketCategoryName, new ResultCallback<FilterCategoryList>() {
                @Override
                public void onSuccess(FilterCategoryList categories) {
                    List<String> marketFilters = extractMarketNames(categories);
                    FilterSdk.Initialize(BeautyActivity.this, marketFilters);
                }

                @Override
                public void onFailure(int errCode, String errMsg) {
                    Log.d("lianglei", Shortcuts.mainActivityClass.getName() + "; initFilterMarketData failed! (code:" + errCode + "\n message:" + errMsg + ")");
                }
            });

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the save guard so saveResult can run again once the activity is back in front.
        saving = false;
        LogUtil.logError("BeautyActivity", "BeautyActivity resume");
        if (magicImageDisplay != null) {
            magicImageDisplay.onResume();
        }
        registerHomeReceiver(this, "编辑");
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.logError("BeautyActivity", "BeautyActivity pause");
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (magicImageDisplay != null) {
            magicImageDisplay.onPause();
        }
        unregisterHomeReceiver(this);
    }

    @Override
    protected void onDestroy() {
        LogUtil.logError("BeautyActivity", "BeautyActivity destroy");
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (magicImageDisplay != null) {
            magicImageDisplay.onDestroy();
        }
        if (adLoader != null) {
            adLoader.destroy();
        }
        bannerAd = null;
        // Drops pending and delayed save messages so none is handled after destruction.
        handler.removeCallbacksAndMessages(null);
        HashMap<String, String> params = new HashMap<>();
        params.put("timeDuration-onDestroy", pageDuration((System.currentTimeMillis() - startTimeMillis) / 1000));
        AppUtils2.logEvent(this, "编辑-停留时长", params);
        FlurryLogger.endTimedEvent("edit - page - duration");
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        Log.d("BeautyActivity", "activityResult:" + requestCode);
        switch (requestCode) {
            case REQUEST_GALLERY:
                // Gallery Picture Picker
                if (resultCode == RESULT_OK) {
                    try {
                        startTimeMillis = System.currentTimeMillis();
                        inputUri = data.getData();
                        if (inputUri == null) {
                            findViewById(R.id.layout_choose_photo).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.layout_choose_photo).setVisibility(View.GONE);
                            loadEditAds();
                        }
                        magicImageDisplay.setmOriginBitmapUri(inputUri);
                        magicImageDisplay.setImageBitmap(LocalBitmapLoader.getLocalBitmap(BeautyActivity.this, inputUri), true);
                        applyIntentSelection(getIntent());
                        setFootBlocked(magicImageDisplay.getmOriginBitmapUri() == null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A cancelled pick leaves the editor unless it was opened from the main page
                    // button, whose placeholder screen stays.
                    if (!isFrom("mainPage_btn")) {
                        finish();
                    }
                }
                break;
            case REQUEST_FACE_BEAUTY:
                // The face beauty result Uri replaces the shown image; a cancel keeps the current
                // one.
                if (resultCode == RESULT_OK) {
                    try {
                        startTimeMillis = System.currentTimeMillis();
                        inputUri = data.getData();
                        magicImageDisplay.setmOriginBitmapUri(inputUri);
                        magicImageDisplay.setImageBitmap(LocalBitmapLoader.getLocalBitmap(BeautyActivity.this, inputUri), true);
                        setFootBlocked(magicImageDisplay.getmOriginBitmapUri() == null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case REQUEST_PERMISSION:
                // Same startup sequence as onCreate once the permissions arrive; a refusal shows a
                // toast and ends the editor.
                if (checkPermission()) {
                    readIntent(getIntent());
                    loadingDialog = new LoadingDialog(BeautyActivity.this);
                    if (!filterInitChecker.check()) {
                        initFilterMarketData();
                    }
                    loadInitialImage();
                    buildEditPanels();
                    bindEditClicks();
                    applyStartSelection();
                    // reset the facebook/admob ad initialization state
                    MagicPhotoApplication photoApplication = (MagicPhotoApplication) getApplication();
                    photoApplication.setFbInterstitialAd(null);
                    photoApplication.setAdmobInterstitialAd(null);
                } else {
                    Toaster.show(getString(R.string.permission_denied_txt), Toast.LENGTH_LONG);
                    finish();
                }
                break;
            // A result with request code 10 may carry use_sticker_id, which is cached on the
            // sticker panel only while it is attached.
            case 10:
                if (data != null) {
                    int target = data.getIntExtra("use_sticker_id", -1);
                    if (target != -1) {
                        StickerEditFragment panel = StickerEditFragment.class.cast(editPanels.get(EditType.Sticker));
                        if (panel != null && panel.isAdded()) {
                            panel.setCacheTargetStickerId(target);
                        }
                    }
                }
                break;
            // A result with request code 20 may carry apply_type, which is cached on the filter
            // panel only while it is attached.
            case 20:
                if (data != null) {
                    String selectedFilter = data.getStringExtra("apply_type");
                    LogUtil.logDebug("BeautyActivity", "ActivityResult: REQUEST_FILTER_UPDATE:" + selectedFilter);
                    FilterEditFragment panel = FilterEditFragment.class.cast(editPanels.get(EditType.Filter));
                    if (panel != null && panel.isAdded()) {
                        panel.setCacheFilterCode(selectedFilter);
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Logs exit statistics, then routes by where the editor was started: external requests just
     * finish, a task root or msg-newpic-from reopens the main page with CLEAR_TOP, several known
     * sources just finish, and any other source reopens the gallery for another pick.
     */
    @Override
    public void onBackPressed() {
        if (isExternalEditIntent(getIntent())) {
            finish();
        } else {
            HashMap<String, String> paraMap = new HashMap<>();
            if (AppUtils2.isFirstLaunch(this)) {
                paraMap.put("user_exit_firstLaunch", "exitWithActions:" + usedEdits.size());
            }
            paraMap.put("user_exit", "exitWithActions:" + usedEdits.size());
            FlurryAgent.logEvent("v2_Beauty", paraMap);
            // One event per used edit, reusing the same map after clearing it.
            for (String editName : usedEdits) {
                paraMap.clear();
                paraMap.put("used_edit", editName);
                FlurryAgent.logEvent("v2_Beauty", paraMap);
            }
            if (!userEdited) {
                if (AppUtils2.isFirstLaunch(this)) {
                    AppUtils2.logEvent(this, "编辑-无操作退出-first");
                }
                AppUtils2.logEvent(this, "编辑-无操作退出");
            } else {
                if ("LionRecentTakenFROM".equals(fromSource) || "mediaPreviewFROM".equals(fromSource)) {
                    PreferenceHelper.getLocalVarShared(this).edit().putBoolean("preview_edit_guide_new", false).apply();
                }
                if (AppUtils2.isFirstLaunch(this)) {
                    AppUtils2.logEvent(this, "编辑-编辑后退出-first");
                }
                AppUtils2.logEvent(this, "编辑-编辑后退出");
            }
            HashMap<String, String> params = new HashMap<>();
            params.put("timeDuration", pageDuration((System.currentTimeMillis() - startTimeMillis) / 1000));
            AppUtils2.logEvent(this, "编辑-停留时长", params);

            // As task root, finishing alone would leave no screen behind, so the main page is
            // started first.
            if (isTaskRoot()) {
                Intent i = new Intent(this, Shortcuts.mainActivityClass);
                i.putExtra("Splash", false);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            } else if ("msg-newpic-from".equals(fromSource)) {
                Intent i = new Intent(this, Shortcuts.mainActivityClass);
                i.putExtra("Splash", false);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            } else if ("mediaPreviewFROM".equals(fromSource)) {
                finish();
            } else if (getIntent().hasExtra("gridFrom") && "from_grid".equals(getIntent().getStringExtra("gridFrom"))) {
                finish();
            } else if ("mediaPreviewFROM".equals(fromSource)) {
                finish();
            } else if (fromSource != null && "mainPage_btn_abs".equals(fromSource) || isFrom("mainPage_btn")) {
                finish();
            } else if (isFrom("gallery_folder_detail") || isFrom("lion_camera_shortcut")) {
                finish();
            } else {
                // This editor stays open and waits for the gallery result to load a new image.
                Intent in = new Intent(this, GalleryMainActivity.class);
                in.putExtra("gallery_from", BeautyActivity.this.getClass().getSimpleName());
                startActivityForResult(in, REQUEST_GALLERY);
            }
        }
    }


    /**
     * Back outside sticker-only and filter-only launches goes by priority: close the open panel,
     * then dismiss the guide, then ask about unsaved changes, then onBackPressed. Those launches
     * only dismiss the guide or finish.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (!isFrom("main_sticker") && !isFrom("main_filter") && !isEverFrom("main_sticker") && !isEverFrom("main_filter")) {
                    if (currentEdit != null) {
                        hideCurrentEdit();
                        return true;
                    }
                    if (gestureGuideView != null && gestureGuideView.getVisibility() == View.VISIBLE) {
                        PreferenceHelper.getLocalSettingShared(BeautyActivity.this).edit().putInt("beauty_gesture_guide", 2).apply();
                        gestureGuideView.setVisibility(View.GONE);
                        return true;
                    }
                    // Grid starts never get the dialog; their result goes back through saveResult.
                    if (hasUnsavedChanges() && !getIntent().hasExtra("gridFrom")) {
                        showExitDialog();
                        return true;
                    } else {
                        onBackPressed();
                    }
                } else {
                    if (gestureGuideView != null && gestureGuideView.getVisibility() == View.VISIBLE) {
                        PreferenceHelper.getLocalSettingShared(BeautyActivity.this).edit().putInt("beauty_gesture_guide", 2).apply();
                        gestureGuideView.setVisibility(View.GONE);
                        return true;
                    }
                    finish();
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.foot_blocker:
            case R.id.foot_blocker1:
                Toaster.show(this, getString(R.string.please_select_picture), Toast.LENGTH_SHORT);
                break;
            // With a panel open, reset clears that panel, closing the sticker or shape setting row
            // first; with none open it behaves like the back button.
            case R.id.reset_view:
                if (currentEdit != null) {
                    EditFragment panel = editPanels.get(currentEdit);
                    if (panel instanceof StickerEditFragment) {
                        hideSettingBottom();
                        ((StickerEditFragment) panel).changedAlphaLayout(View.INVISIBLE);
                    } else if (panel instanceof ShapeEditFragment) {
                        hideSettingBottom();
                        ((ShapeEditFragment) panel).changedAlphaLayout(View.INVISIBLE);
                    }
                    panel.reset();
                    ((TextView)findViewById(R.id.edit_type_text)).setText(R.string.beauty_text);
                } else {
                    if (hasUnsavedChanges() && !getIntent().hasExtra("gridFrom")) {
                        showExitDialog();
                    } else {
                        onBackPressed();
                    }
                }
                break;
            case R.id.save_share_button:
                saveResult();
                break;
            // With a panel open, done commits it; with none open it saves the image.
            case R.id.done_view:
                if (currentEdit != null) {
                    EditFragment panel = editPanels.get(currentEdit);
                    if (panel instanceof StickerEditFragment) {
                        // Sticker-only launches call setNeedSaveEmpty(true) before done; otherwise
                        // an open setting row is closed first.
                        boolean isPanelInvoked = isFrom("main_sticker") || isEverFrom("main_sticker");
                        if (isPanelInvoked) {
                            ((StickerEditFragment) panel).setNeedSaveEmpty(true);
                        } else if (((StickerEditFragment) panel).isInSetting()) {
                            hideSettingBottom();
                            ((StickerEditFragment) panel).changedAlphaLayout(View.INVISIBLE);
                        }
                    } else if (panel instanceof ShapeEditFragment) {
                        if (((ShapeEditFragment) panel).isInSetting()) {
                            hideSettingBottom();
                            ((ShapeEditFragment) panel).changedAlphaLayout(View.INVISIBLE);
                        }
                    }
                    panel.done();
                } else {
                    if ("LionRecentTakenFROM".equals(fromSource) || "mediaPreviewFROM".equals(fromSource)) {
                        PreferenceHelper.getLocalVarShared(this).edit().putBoolean("preview_edit_guide_new", false).apply();
                    }
                    saveResult();
                }
                break;
            case R.id.layout_choose_photo:
                Intent in = new Intent(this, GalleryMainActivity.class);
                in.putExtra("gallery_from", BeautyActivity.this.getClass().getSimpleName());
                in.putExtra("showEffectInters", showEffectInters);
                startActivityForResult(in, REQUEST_GALLERY);
                break;
            case R.id.img_back:
                if (hasUnsavedChanges() && !getIntent().hasExtra("gridFrom")) {
                    showExitDialog();
                } else {
                    onBackPressed();
                }
                break;
            // Marks eraser selected and forwards the mode value to the sticker or shape panel.
            case R.id.eraser_view:
                selectEraser();
                if (currentEdit != null) {
                    EditFragment panel = editPanels.get(currentEdit);
                    if (panel instanceof StickerEditFragment) {
                        ((StickerEditFragment) panel).changedAlphaLayout(3);
                    } else if (panel instanceof ShapeEditFragment) {
                        ((ShapeEditFragment) panel).changedAlphaLayout(3);
                    }
                }
                break;
            case R.id.alpha_view:
                selectAlpha();
                if (currentEdit != null) {
                    EditFragment panel = editPanels.get(currentEdit);
                    if (panel instanceof StickerEditFragment) {
                        ((StickerEditFragment) panel).changedAlphaLayout(2);
                    } else if (panel instanceof ShapeEditFragment) {
                        ((ShapeEditFragment) panel).changedAlphaLayout(2);
                    }
                }
                break;
            // The guide's own click stores 2, so onCreate no longer adds the guide, then hides it.
            case R.id.beauty_relat_i_know:
                PreferenceHelper.getLocalSettingShared(BeautyActivity.this).edit().putInt("beauty_gesture_guide", 2).apply();
                if (gestureGuideView != null)
                    gestureGuideView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Replaces the edit title with the eraser and alpha toggles, alpha selected by default;
     * hideSettingBottom reverses it.
     */
    public void showSettingBottom() {
        findViewById(R.id.edit_type_text).setVisibility(View.GONE);
        eraserButton.setVisibility(View.VISIBLE);
        alphaButton.setVisibility(View.VISIBLE);
        selectAlpha();
    }

    public void hideSettingBottom() {
        findViewById(R.id.edit_type_text).setVisibility(View.VISIBLE);
        eraserButton.setVisibility(View.GONE);
        alphaButton.setVisibility(View.GONE);
    }

    /**
     * The two toggles exclude each other: selecting one deselects the other.
     */
    public void selectEraser() {
        eraserButton.setSelected(true);
        alphaButton.setSelected(false);
    }

    public void selectAlpha() {
        eraserButton.setSelected(false);
        alphaButton.setSelected(true);
    }

    public void updateLoadingDialogCancelable(boolean cancelable) {
        if (loadingDialog != null && !isFinishing()) {
            loadingDialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Replaces a panel with a fresh instance of its EditType: the type is the first whose
     * panelClass accepts the fragment, the old one is removed from the FragmentManager if added,
     * and the new one gets editCallback. A fragment matching no type is ignored, and currentEdit
     * is left unchanged.
     */
    public void requestResetFragment(EditFragment fragment) {
        if (fragment == null) {
            return;
        }
        EditType fType = null;
        for (EditType type : EditType.values()) {
            if (type.panelClass.isInstance(fragment)) {
                fType = type;
                break;
            }
        }
        if (fType != null) {
            if (fragment.isAdded()) {
                getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
            try {
                fragment = fType.panelClass.newInstance();
                fragment.setOnHideListener(editCallback);
                editPanels.put(fType, fragment);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Created at field initialization on the UI thread, so it exists before any save and delivers
     * messages on that thread.
     */
    final private Handler handler = new ActivityHandler(BeautyActivity.this);

    /**
     * Saves once per resume: grid starts write a temp file and return it as grid_uri, while other
     * starts show the loading dialog, save on TaskExecutor and post the Uri to handler with arg2
     * set to 2, where delivery waits out the five-second minimum.
     */
    public void saveResult() {
        if (saving || isFinishing()) {
            return;
        }
        // With gridFrom present but fromSource not from_grid, nothing is saved and only the guard
        // below is set.
        if (getIntent().hasExtra("gridFrom")) {
            if ("from_grid".equals(fromSource)) {
                String extra = FilePaths.encodeTempEditFolder(this) + File.separator + "grid_temp_file";
                // The grid caller receives the processor's current bitmap written to a fixed temp
                // file name in the edit temp folder.
                Uri uri = GridImageSaver.saveTemPicture(this, magicImageDisplay.getBitmap(), extra);
                Intent data = new Intent();
                data.putExtra("grid_uri", uri);
                setResult(RESULT_OK, data);
                finish();
                AppUtils2.logEvent(this, "编辑-拼图保存");
            }
        } else {
            loadingDialog.setLoadingText(getString(R.string.dialog_saving));
            loadingDialog.show();
            // Starting the clock before the background task keeps the handler from delivering
            // within five seconds of this tap.
            saveStartMillis = System.currentTimeMillis();
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Runs off the UI thread; the handler brings the Uri back to the UI thread.
                    Uri uri = FileSaver.savePNGResult(BeautyActivity.this, magicImageDisplay.getmOriginBitmapUri());
                    Message msg = new Message();
                    msg.obj = uri;
                    msg.arg2 = 2;
                    handler.sendMessage(msg);
                }
            });
            if (AppUtils2.isFirstLaunch(this)) {
                AppUtils2.logEvent(this, "编辑-存储分享-first");
            }
            AppUtils2.logEvent(this, "编辑-保存分享");
        }
        // Set on the grid path too, where the activity is already finishing.
        saving = true;
    }
}
