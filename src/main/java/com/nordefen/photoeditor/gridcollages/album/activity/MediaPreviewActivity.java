/*
 * Shows a swipeable, full-screen preview of the photos in one album and lets the user open
 * details, share, edit, apply the magic effect, take a photo or delete the current image. At
 * creation the activity reads the saved server configuration, wires the buttons, builds the pager
 * adapter and starts a media load. If the intent names an album, that album is loaded directly;
 * otherwise the album list is loaded first, and onAlbumLoad picks the album to show. Media rows
 * come back in onAlbumMediaLoad, which fills the adapter and picks the starting page. Native ads
 * found later are inserted as extra pages after the current one, and an interstitial may be shown
 * at start depending on the screen it came from.
 */
package com.nordefen.photoeditor.gridcollages.album.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.nordefen.photoeditor.gridcollages.MagicPhotoApplication;
import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.album.fragment.MediaPreviewFragment;
import com.nordefen.photoeditor.gridcollages.album.ui.adapter.AdPagerAdapter;
import com.nordefen.photoeditor.gridcollages.beauty.activity.BeautyActivity;
import com.nordefen.photoeditor.gridcollages.camera.activity.CameraActivity;
import com.nordefen.photoeditor.gridcollages.common.activity.AdStyle2Activity;
import com.nordefen.photoeditor.gridcollages.common.activity.BaseAppCompatActivity;
import com.nordefen.photoeditor.gridcollages.common.ads2.AdDisplayHelper;
import com.nordefen.photoeditor.gridcollages.common.ads2.AdLoader;
import com.nordefen.photoeditor.gridcollages.common.model.ServerConfiguration;
import com.nordefen.photoeditor.gridcollages.common.utils.AdIds;
import com.nordefen.photoeditor.gridcollages.common.utils.PreferenceHelper;
import com.nordefen.photoeditor.gridcollages.common.views.AdDialog;
import com.nordefen.photoeditor.gridcollages.magic.activity.MagicLocalActivity;
import com.nordefen.photoeditor.gridcollages.main.activity.EditResultActivity;
import com.nordefen.photoeditor.gridcollages.main.activity.EditShareActivity;
import com.nordefen.photoeditor.gridcollages.main.activity.GalleryMainActivity;
import com.nordefen.photoeditor.gridcollages.main.activity.NewMainActivity;
import com.nordefen.photoeditor.gridcollages.main.model.adapter.FunctionAdapter;
import com.nordefen.photoeditor.gridcollages.matisse.Matisse;
import com.nordefen.photoeditor.gridcollages.matisse.MimeType;
import com.nordefen.photoeditor.gridcollages.matisse.engine.impl.GlideImageEngine;
import com.nordefen.photoeditor.gridcollages.matisse.filter.MediaTypeFilter;
import com.nordefen.photoeditor.gridcollages.matisse.internal.entity.Album;
import com.nordefen.photoeditor.gridcollages.matisse.internal.entity.Item;
import com.nordefen.photoeditor.gridcollages.matisse.internal.entity.SelectionSpec;
import com.nordefen.photoeditor.gridcollages.matisse.internal.loader.AlbumLoader;
import com.nordefen.photoeditor.gridcollages.matisse.internal.loader.AlbumMediaLoader;
import com.nordefen.photoeditor.gridcollages.matisse.internal.utils.PathUtils;
import com.nordefen.photoeditor.gridcollages.matisse.internal.utils.SelectionChecker;
import com.nordefen.photoeditor.gridcollages.util.AnimationListeners;
import com.nordefen.photoeditor.gridcollages.util.AppUtils2;
import com.nordefen.photoeditor.gridcollages.util.CommonUtils;
import com.nordefen.photoeditor.gridcollages.util.FileUtils;
import com.nordefen.photoeditor.gridcollages.holder.AdHolderSimpleHeap;
import com.nordefen.photoeditor.gridcollages.holder.BeautyInterstitialHeap;
import com.nordefen.photoeditor.gridcollages.holder.EditSaveInterstitialHeap;
import com.nordefen.photoeditor.gridcollages.holder.GenericAdHeap;
import com.nordefen.photoeditor.gridcollages.holder.NativeAdStash;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.mopub.nativeads.BaseNativeAd;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as its own page-change listener, back-button click listener and callback for both the
 * album-list loader and the album-media loader, so all loading results and page changes arrive
 * here.
 */
public class MediaPreviewActivity extends BaseAppCompatActivity implements ViewPager.OnPageChangeListener,
        View.OnClickListener, AlbumLoader.AlbumCallback, AlbumMediaLoader.LoaderCallbacks {
    /**
     * Start time in milliseconds, used to compute how long the user stayed before leaving for
     * share, magic or edit; setUpPreview replaces it with the intent's "createTimeMillis" extra or
     * the current time.
     */
    public long createTime;
    /**
     * Starts at 1 and grows by one on every page selection; it feeds the preview-count bucket
     * logged on exit and on actions.
     */
    public int pageSelectCount;
    private AdLoader adLoader;
    protected ViewPager viewPager;
    protected AdPagerAdapter mediaAdapter;
    private AlbumLoader albumLoader;
    /**
     * Built in the constructor rather than on demand, so onDestroy can call onDestroy on it even
     * when it was never started.
     */
    private AlbumMediaLoader albumCollection;
    /**
     * Set after the first media load so that only the first result picks the starting page; later
     * reloads keep the user's position.
     */
    private boolean initialized;
    private Uri imageUri;
    private String imagePath;
    /**
     * True only when no album extra was given and the album list had to be loaded; onBackPressed
     * then goes to the gallery screen instead of the default back step.
     */
    private boolean fromGallery;
    private TextView pagerIndexText;
    private View header;
    private View footer;
    /**
     * Records which of the magic or edit buttons last launched a screen.
     */
    private int lastActionId;
    /**
     * Index of the page last selected; -1 means no page has been chosen yet, which also stops
     * onPageSelected from resetting a previous page.
     */
    protected int currentIndex = -1;
    /**
     * File URI (or content URI fallback) of the image on the current page, rebuilt on every button
     * click and passed to the share, magic and edit screens.
     */
    private Uri mediaUri = null;
    private ServerConfiguration serverConfig;
    private final String logPrefix = "DevA-MediaPreview-";

    public MediaPreviewActivity() {
        this.albumCollection = new AlbumMediaLoader();
        this.createTime = 0L;
        this.pageSelectCount = 1;
        this.imageUri = null;
        this.imagePath = null;
        this.fromGallery = false;
    }

    /**
     * Single listener shared by the six action buttons; it switches on the clicked view's id.
     */
    private View.OnClickListener clickListener;

    /**
     * Buckets the page-selection count into one of four labels: up to 3, 4 to 10, 11 to 25, and
     * above 25. For example a count of 12 fails the first two tests and falls in the third bucket.
     */
    private String previewCountLabel(int pageSelectedCount) {
        return pageSelectedCount <= 3L ? "<=3张" : pageSelectedCount > 3L && pageSelectedCount <= 10L ?
        "4~10张" : pageSelectedCount > 10L && pageSelectedCount <= 25L ? "10~25张" : "25张以上";
    }

    /**
     * Buckets a stay in seconds into six labels with upper bounds 10, 30, 60, 120 and 300. For
     * example 45 seconds is not below 10 or 30 but is below 60, giving "stay_60"; 300 or more
     * gives "stayLonger_300".
     */
    private String stayDurationLabel(long diffSecond) {
        return diffSecond < 10L ? "stay_10" : (diffSecond < 30L ? "stay_30" : (diffSecond < 60L ? "stay_60" :
        (diffSecond < 120L ? "stay_120" : (diffSecond < 300L ? "stay_300" : "stayLonger_300"))));
    }

    /**
     * Builds the click listener, binds views and buttons, sets the magic button's visibility,
     * creates the pager adapter, logs the result-page event from intent extras and then starts
     * either the album-media load or the album-list load.
     */
    private void setUpPreview() {
        this.clickListener = new View.OnClickListener() {
            public void onClick(View view) {
                // The item is looked up from the pager's current position at click time, so every
                // action works on the page the user is viewing; a null item stops all actions with
                // a toast.
                Item item = MediaPreviewActivity.this.mediaAdapter.getMediaItem(MediaPreviewActivity
                        .this.viewPager.getCurrentItem());
                if (item == null) {
                    Toast.makeText(MediaPreviewActivity.this, R.string.please_select_picture, Toast.LENGTH_SHORT).show();
                } else {
                    final Uri contentUri = item.getContentUri();
                    // mediaUri is recomputed on every click from the current page's item. If the
                    // path lookup throws, mediaUri falls back to the item's content URI.
                    try {
                        MediaPreviewActivity.this.mediaUri = Uri.fromFile(new File(PathUtils.getPath
                                (MediaPreviewActivity.this, contentUri)));
                    } catch (Exception error) {
                        MediaPreviewActivity.this.mediaUri = contentUri;
                    }
                    // One map is reused for the stay-time and preview-count events, cleared
                    // between them so each event carries only its own key.
                    HashMap map = new HashMap();
                    switch (view.getId()) {
                        case R.id.btn_recent_info:
                            Intent infoIntent = new Intent(MediaPreviewActivity.this, DetailsPhotoActivity.class);
                            // The whole Item is passed as a parcelable extra so the details screen
                            // needs no further lookup.
                            infoIntent.putExtra("DetailsIsPhotoInfo_activity", item);
                            MediaPreviewActivity.this.startActivity(infoIntent);
                            if (AppUtils2.isFirstLaunch(MediaPreviewActivity.this)) {
                                AppUtils2.logEvent(MediaPreviewActivity.this, "相册图片预览-详情-first");
                            }

                            AppUtils2.logEvent(MediaPreviewActivity.this, "相册图片预览-详情");
                            break;
                        case R.id.btn_recent_share:
                            // Share, magic and edit proceed only if the selection checker accepts
                            // the item; when it refuses, nothing is launched and no event is
                            // logged.
                            if (SelectionChecker.assertAddSelection(MediaPreviewActivity.this, item)) {
                                Intent shareIntent = new Intent(MediaPreviewActivity.this, EditShareActivity.class);
                                shareIntent.putExtra("image_uri", MediaPreviewActivity.this.mediaUri);
                                shareIntent.putExtra("from", "_from_photo_detail");
                                shareIntent.putExtra("start_type", EditResultActivity.ResultType.OnlyShareResult);
                                shareIntent.putExtra("share_from", MediaPreviewActivity.this.getShareSource());
                                MediaPreviewActivity.this.startActivity(shareIntent);
                                if (AppUtils2.isFirstLaunch(MediaPreviewActivity.this)) {
                                    AppUtils2.logEvent(MediaPreviewActivity.this, "相册图片预览-保存分享-first");
                                }

                                AppUtils2.logEvent(MediaPreviewActivity.this, "相册图片预览-保存分享");
                                // Elapsed time is taken from createTime in milliseconds and
                                // divided by 1000; for example a 45,000 ms stay becomes 45 seconds
                                // and the "stay_60" label.
                                map.put("timeDuration-previewGotoShare", stayDurationLabel((System
                                        .currentTimeMillis() - MediaPreviewActivity.this.createTime) / 1000L));
                                AppUtils2.logEvent(MediaPreviewActivity.this, "相册-停留时长", map);
                                map.clear();
                                map.put("previewNumber", previewCountLabel(MediaPreviewActivity.this
                                        .pageSelectCount));
                                AppUtils2.logEvent(MediaPreviewActivity.this, "在某个相册列表中展示张数",
                                        map);
                            }
                            break;
                        case R.id.btn_recent_magic:
                            // The guide flag is cleared before the selection check, so the magic
                            // red point is hidden on the next onResume even if the check then
                            // refuses the item.
                            PreferenceHelper.getLocalVarShared(MediaPreviewActivity.this).edit()
                                    .putBoolean("preview_magic_guide_new", false).apply();
                            if (SelectionChecker.assertAddSelection(MediaPreviewActivity.this, item)) {
                                MediaPreviewActivity.this.lastActionId = R.id.btn_recent_magic;
                                Intent magicIntent = new Intent(MediaPreviewActivity.this,
                                        MagicLocalActivity.class);
                                magicIntent.putExtra("from", "mediaPreviewFROM");
                                magicIntent.putExtra("uri", MediaPreviewActivity.this.mediaUri);
                                // The magic screen receives the same image twice, as a parcelable
                                // Uri and as its string form.
                                magicIntent.putExtra("uri_string", MediaPreviewActivity.this.mediaUri.toString());
                                MediaPreviewActivity.this.startActivity(magicIntent);
                                if (AppUtils2.isFirstLaunch(MediaPreviewActivity.this)) {
                                    AppUtils2.logEvent(MediaPreviewActivity.this, "相册图片预览-魔法-first");
                                }

                                AppUtils2.logEvent(MediaPreviewActivity.this, "相册图片预览-魔法");
                                map.clear();
                                map.put("timeDuration-previewGotoMagic", stayDurationLabel((System
                                        .currentTimeMillis() - MediaPreviewActivity.this.createTime) / 1000L));
                                AppUtils2.logEvent(MediaPreviewActivity.this, "相册-停留时长", map);
                                map.clear();
                                map.put("previewNumber", previewCountLabel(MediaPreviewActivity.this
                                        .pageSelectCount));
                                AppUtils2.logEvent(MediaPreviewActivity.this, "在某个相册列表中展示张数",
                                        map);
                            }
                            break;
                        case R.id.btn_recent_edit:
                            // As with magic, the edit guide flag is cleared before the check;
                            // clearing it is also what lets onResume show the magic red point
                            // next.
                            PreferenceHelper.getLocalVarShared(MediaPreviewActivity.this).edit()
                                    .putBoolean("preview_edit_guide_new", false).apply();
                            if (SelectionChecker.assertAddSelection(MediaPreviewActivity.this, item)) {
                                MediaPreviewActivity.this.lastActionId = R.id.btn_recent_edit;
                                Intent editIntent = new Intent(MediaPreviewActivity.this, BeautyActivity.class);
                                editIntent.putExtra("from", "mediaPreviewFROM");
                                editIntent.putExtra("beauty_input_uri", MediaPreviewActivity.this.mediaUri);
                                MediaPreviewActivity.this.startActivity(editIntent);
                                if (AppUtils2.isFirstLaunch(MediaPreviewActivity.this)) {
                                    AppUtils2.logEvent(MediaPreviewActivity.this, "相册图片预览-编辑-first");
                                }

                                AppUtils2.logEvent(MediaPreviewActivity.this, "相册图片预览-编辑");
                                map.clear();
                                map.put("timeDuration-previewGotoEdit", stayDurationLabel
                                        ((System.currentTimeMillis() - MediaPreviewActivity.this
                                                .createTime) / 1000L));
                                AppUtils2.logEvent(MediaPreviewActivity.this, "相册-停留时长", map);
                                map.clear();
                                map.put("previewNumber", previewCountLabel(MediaPreviewActivity
                                        .this.pageSelectCount));
                                AppUtils2.logEvent(MediaPreviewActivity.this, "在某个相册列表中展示张数",
                                        map);
                            }
                            break;
                        case R.id.btn_camera:
                            // When this screen was opened with the "cameraFROM" extra set to
                            // "cameraFROM", activities above the main screen are finished first,
                            // so the camera is started on a shorter back stack.
                            if (MediaPreviewActivity.this.getIntent().hasExtra("cameraFROM") && "cameraFROM"
                                    .equals(MediaPreviewActivity.this.getIntent().getStringExtra("cameraFROM"))) {
                                MagicPhotoApplication.activityTracker.finishActivityAboveClassName(NewMainActivity.class);
                            }

                            Intent cameraIntent = new Intent(MediaPreviewActivity.this, CameraActivity.class);
                            cameraIntent.putExtra("mediaPreviewFROM", "mediaPreviewFROM");
                            cameraIntent.putExtra("from", "cameraBtn");
                            MediaPreviewActivity.this.startActivity(cameraIntent);
                            if (AppUtils2.isFirstLaunch(MediaPreviewActivity.this)) {
                                AppUtils2.logEvent(MediaPreviewActivity.this, "相册图片预览-相机-first");
                            }

                            AppUtils2.logEvent(MediaPreviewActivity.this, "相册图片预览-相机");
                            break;
                        case R.id.btn_recent_delete:
                            // Deletion asks for confirmation in a dialog whose negative button is
                            // hidden, so the only choice is to confirm or dismiss.
                            AdDialog.Builder builder = (new AdDialog.Builder())
                                    .setContext(MediaPreviewActivity.this)
                                    .setTitle(MediaPreviewActivity.this.getString(R.string.tips))
                                    .setMessage(MediaPreviewActivity.this.getString(R.string.delete_content));
                            builder.isShowNegativeBtn(false);
                            builder.setListener(new AdDialog.ButtonListener() {
                                public void negativeEvent() {
                                }

                                // On confirm, the image file behind the captured content URI is
                                // deleted; on success the media scanner is told, the page is
                                // removed from the adapter, and the index text and controls are
                                // refreshed for the page that now sits at the current position.
                                public void positiveEvent() {
                                    boolean isDeleteSuccess = false;
                                    StringBuffer buf = new StringBuffer();
                                    buf.append("TEST ONLY\n-------------------");
                                    try {
                                        // Uses contentUri captured when the button was clicked,
                                        // not the page current when the dialog is confirmed.
                                        String path = PathUtils.getPath(MediaPreviewActivity.this, contentUri);
                                        File file = new File(path);
                                        if (file.isFile() && file.exists()) {
                                            isDeleteSuccess = file.delete();
                                            if (isDeleteSuccess) {
                                                // Broadcasting a scan for the deleted file lets the
                                                // media store drop its entry, so later album queries
                                                // stop listing it.
                                                Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                                                intent.setData(Uri.fromFile(file));
                                                MediaPreviewActivity.this.sendBroadcast(intent);
                                                // The page is removed at the pager's current
                                                // position, then the adapter is told of the change
                                                // and refreshed before the new count is read.
                                                MediaPreviewActivity.this.mediaAdapter.deleteItem(MediaPreviewActivity
                                                        .this.viewPager.getCurrentItem(), MediaPreviewActivity.this);
                                                MediaPreviewActivity.this.mediaAdapter.notifyChangeInPosition(1);
                                                MediaPreviewActivity.this.mediaAdapter.notifyDataSetChanged();
                                                // With no pages left, the index text and controls
                                                // are left as they were.
                                                if (MediaPreviewActivity.this.mediaAdapter.getCount() > 0) {
                                                    int nowIndex = MediaPreviewActivity
                                                            .this.viewPager.getCurrentItem();
                                                    // After removal the pager's current position points
                                                    // at the page that slid into place; for example
                                                    // deleting page 3 of 10 shows "3/9" for the next
                                                    // image.
                                                    MediaPreviewActivity.this.updatePageIndex(nowIndex + 1,
                                                            MediaPreviewActivity.this.mediaAdapter.getCount());
                                                    if (nowIndex < MediaPreviewActivity.this.mediaAdapter.getCount()
                                                            && nowIndex >= 0) {
                                                        // Reads the item now at the current position, not
                                                        // the deleted one; an id of -3 marks an ad page,
                                                        // which hides the controls.
                                                        Item deletedItem = MediaPreviewActivity
                                                                .this.mediaAdapter.getMediaItem(nowIndex);
                                                        MediaPreviewActivity.this.setControlsHidden(deletedItem.id
                                                                ==
                                                                -3L);
                                                    }
                                                }

                                                if (AppUtils2.isFirstLaunch(MediaPreviewActivity.this)) {
                                                    AppUtils2.logEvent(MediaPreviewActivity.this, "相册图片预览-删除-first");
                                                }

                                                AppUtils2.logEvent(MediaPreviewActivity.this, "相册图片预览-删除");
                                                return;
                                            }
                                        }
                                        return;
                                    } catch (Exception e) {

                                    } finally {
                                        // The finally block runs for every exit: an exception, a
                                        // path that is not an existing file, or delete returning
                                        // false all show the failure toast, while a successful
                                        // delete returns with isDeleteSuccess true and shows none.
                                        if (!isDeleteSuccess) {
                                            Toast.makeText(MediaPreviewActivity.this, R.string.failed_to_delete,
                                                    0).show();
                                        }
                                    }

                                }
                            });
                            builder.build().show();
                    }
                }
            }
        };
        // A start time passed by the previous screen is kept so stay durations include time spent
        // before this activity opened.
        MediaPreviewActivity.this.createTime = MediaPreviewActivity.this.getIntent().getLongExtra("createTimeMillis", System.currentTimeMillis());
        this.header = findViewById(R.id.header);
        this.footer = findViewById(R.id.footer);
        this.pagerIndexText = (TextView) findViewById(R.id.pager_index_text);
        this.findViewById(R.id.btn_camera).setOnClickListener(this.clickListener);
        this.findViewById(R.id.btn_recent_info).setOnClickListener(this.clickListener);
        this.findViewById(R.id.btn_recent_share).setOnClickListener(this.clickListener);
        this.findViewById(R.id.btn_recent_edit).setOnClickListener(this.clickListener);
        this.findViewById(R.id.btn_recent_delete).setOnClickListener(this.clickListener);
        this.findViewById(R.id.btn_recent_magic).setOnClickListener(this.clickListener);
        this.findViewById(R.id.btn_recent_back).setOnClickListener(this);
        // Depends on serverConfig, so onCreate must set serverConfig before calling setUpPreview.
        // The magic button is shown (0, VISIBLE) only when the configured function order includes
        // F_ART; otherwise it is removed (8, GONE).
        String functionOrder = AppUtils2.getFunctionOrder(this, this.serverConfig);
        List<FunctionAdapter.FunctionType> functionTypes = CommonUtils.transString2MainFunction(functionOrder, ";");
        this.findViewById(R.id.btn_recent_magic).setVisibility(functionTypes.contains(FunctionAdapter.FunctionType.F_ART) ? 0
                : 8);
        this.viewPager = (ViewPager) this.findViewById(R.id.pager);
        this.viewPager.addOnPageChangeListener(this);
        // The adapter starts empty and is attached before any loader runs, so loader callbacks can
        // fill it directly.
        this.mediaAdapter = new AdPagerAdapter(this.getSupportFragmentManager(), null);
        this.viewPager.setAdapter(this.mediaAdapter);
        Intent intent = this.getIntent();
        if (intent != null) {
            if (intent.hasExtra("image_uri")) {
                // Kept for onAlbumLoad, which turns this URI into a file path used both to choose
                // the album and the starting page.
                this.imageUri = (Uri) intent.getParcelableExtra("image_uri");
            }

            HashMap<String, String> map = new HashMap();
            if (intent.hasExtra("from")) {
                map.put("from", intent.getStringExtra("from"));
            }

            String item;
            Iterator iterator;
            ArrayList resultArray;
            // Each string in the list is put under the same key, so only the last survives; for
            // example ["a", "b"] logs "appliedEdit" as "b". The "useList" loop below behaves the
            // same way for "usedEdit".
            if (intent.hasExtra("applyList")) {
                resultArray = new ArrayList();
                resultArray.addAll(intent.getStringArrayListExtra("applyList"));
                iterator = resultArray.iterator();

                while (iterator.hasNext()) {
                    item = (String) iterator.next();
                    map.put("appliedEdit", item);
                }
            }

            if (intent.hasExtra("useList")) {
                resultArray = new ArrayList();
                resultArray.addAll(intent.getStringArrayListExtra("useList"));
                iterator = resultArray.iterator();

                while (iterator.hasNext()) {
                    item = (String) iterator.next();
                    map.put("usedEdit", item);
                }
            }

            // The result-page event is logged only when at least one of "from", "applyList" or
            // "useList" was present.
            if (map.size() > 0) {
                AppUtils2.logEvent(this, "结果页", map);
            }
        }

        // An album extra means the caller already chose the album, so its media is loaded at once;
        // otherwise all albums are queried and onAlbumLoad chooses one.
        if (intent.hasExtra("extra_album")) {
            this.albumCollection.onCreate(this, this);
            Album album = (Album) this.getIntent().getParcelableExtra("extra_album");
            this.albumCollection.load(album);
        } else {
            this.fromGallery = true;
            this.albumLoader = new AlbumLoader();
            this.albumLoader.onCreate(this, this);
            this.albumLoader.loadAlbums();
        }

    }

    /**
     * Shows a 1-based "index/total" label, for example 3 of 10 as "3/10"; an index outside
     * 1..totalCount hides the label but keeps its space.
     */
    private void updatePageIndex(int index, int totalCount) {
        if (this.pagerIndexText != null) {
            if (index > 0 && index <= totalCount) {
                this.pagerIndexText.setText(index + "/" + totalCount);
                this.pagerIndexText.setVisibility(View.VISIBLE);
            } else {
                this.pagerIndexText.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Hidden mode is used on ad pages: it removes the info and camera buttons and the index label,
     * and shows the footer blocker view; normal mode reverses each of these.
     */
    private void setControlsHidden(boolean hidden) {
        if (hidden) {
            this.findViewById(R.id.btn_recent_info).setVisibility(View.GONE);
            this.findViewById(R.id.btn_camera).setVisibility(View.GONE);
            this.findViewById(R.id.foot_blocker).setVisibility(View.VISIBLE);
            pagerIndexText.setVisibility(View.GONE);
        } else {
            this.findViewById(R.id.btn_recent_info).setVisibility(View.VISIBLE);
            this.findViewById(R.id.btn_camera).setVisibility(View.VISIBLE);
            this.findViewById(R.id.foot_blocker).setVisibility(View.GONE);
            pagerIndexText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets up the image selection spec if needed, inflates the layout, reads the server
     * configuration, builds the preview, and then starts native and interstitial ads.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared selection spec is configured only when no MIME types are set yet, so an
        // earlier configuration is not overwritten; this one limits choice to images and sets grid
        // size, orientation, thumbnail scale and the image engine.
        if (SelectionSpec.getInstance().mimeTypes == null) {
            Matisse.from(this).choose(MimeType.ofImage()).showSingleMediaType(true).countable(true).capture
                    (true).addFilter(new MediaTypeFilter(MimeType.ofNeedImage())).gridExpectedSize(this
                    .getResources().getDimensionPixelSize(R.dimen.grid_expected_size)).restrictOrientation(1).thumbnailScale(0.85F).imageEngine(new GlideImageEngine());
        }
        // The layout must be inflated before setUpPreview looks up views, and serverConfig must be
        // read before both setUpPreview and showInterstitialAd use it.
        this.setContentView(R.layout.activity_base_media_preview);
        this.serverConfig = CommonUtils.getLocalServerConfiguration(this);
        this.setUpPreview();
        // Screens opened from the guide get no native ad pages.
        if (!this.getIntent().hasExtra("from") || !"_from_guide".equals(this.getIntent().getStringExtra
                ("from"))) {
            loadNativeAd();
        }

        showInterstitialAd();
    }

    /**
     * Clears any stashed native ad, then builds a loader for this screen's ad type with the
     * display, MoPub and click listeners, initialises it and asks for the highest-priority ad;
     * results arrive through the listeners, which call insertAd.
     */
    private void loadNativeAd() {
        NativeAdStash.clearHeap();
        this.adLoader = (new AdLoader.AdLoaderBuilder()).setAdType("PHOTO_DETAIL_VIEW").setFbAdId(null)
                .setGmsAdId(AdIds.AdUnit.PHOTO_DETAIL_INSERT_NATIVE).setMoPubAdId("").setDisplayListener(this
                        .adDisplayListener).setMoPubListener(this.moPubListener).setOnClickAdListener(this.adClickListener).build();
        this.adLoader.initAdWithMoPub();
        this.requestPriorityAd();
    }

    /**
     * The red points default to shown. The edit point shows until its flag is cleared by the edit
     * button; the magic point shows only after the edit flag is cleared and while the magic flag
     * is still set, so at most one point shows at a time.
     */
    protected void onResume() {
        super.onResume();
        if (PreferenceHelper.getLocalVarShared(this).getBoolean("preview_edit_guide_new", true)) {
            findViewById(R.id.edit_red_point).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.edit_red_point).setVisibility(View.GONE);
        }

        if (!PreferenceHelper.getLocalVarShared(this).getBoolean("preview_edit_guide_new", true) && PreferenceHelper
                .getLocalVarShared(this).getBoolean("preview_magic_guide_new", true)) {
            findViewById(R.id.magic_red_point).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.magic_red_point).setVisibility(View.GONE);
        }

    }

    private void requestPriorityAd() {
        this.adLoader.getPriorityAd();
    }

    /**
     * Position of the last inserted ad page; -1 until an ad is inserted.
     */
    private int adPosition = -1;
    /**
     * Every native ad format handed back by the loader is routed to insertAd, so each is placed
     * the same way.
     */
    private AdLoader.AdDisplayListener adDisplayListener = new AdLoader.AdDisplayListener() {
        public void displayFbNativeAD(NativeAd fbNativeAd) {
            MediaPreviewActivity.this.insertAd(fbNativeAd);
        }

        public void displayNativeAppInstallAD(NativeAppInstallAd nativeAppInstall) {
            MediaPreviewActivity.this.insertAd(nativeAppInstall);
        }

        public void displayNativeContentAD(NativeContentAd nativeContent) {
            MediaPreviewActivity.this.insertAd(nativeContent);
        }
    };
    private AdLoader.MoPubNativeListener moPubListener = new AdLoader.MoPubNativeListener() {
        public void displayMoPubNativeAD(BaseNativeAd ad) {
            MediaPreviewActivity.this.insertAd(ad);
        }
    };
    /**
     * Clicking an ad removes its page from the pager; an ad inserted at position 0 (while
     * currentIndex was still -1) is not removed by this check.
     */
    private AdLoader.OnClickedAdListener adClickListener = new AdLoader.OnClickedAdListener() {
        public void onClickedAd() {
            if (MediaPreviewActivity.this.adPosition > 0) {
                MediaPreviewActivity.this.mediaAdapter.deleteAd(MediaPreviewActivity.this.adPosition,
                        MediaPreviewActivity.this);
            }

        }
    };

    /**
     * Drops the ad if the activity is finishing, the adapter is not built yet or the ad is null;
     * otherwise the ad object is stashed for the page to read and an ad item is added right after
     * the current page.
     */
    private void insertAd(Object adObject) {
        if (!this.isFinishing()) {
            if (this.mediaAdapter != null) {
                if (adObject == null) {
                    return;
                }

                NativeAdStash.stash(adObject);
                // For example with the user on page 4 the ad page goes to position 5, so the next
                // swipe shows it.
                this.adPosition = this.currentIndex + 1;
                this.mediaAdapter.addAdItem(Item.ADItem(), this.adPosition);
            }

        }
    }

    /**
     * Maps the intent's "from" value to a share-source label for the share screen; a missing or
     * unmatched value yields null.
     */
    private String getShareSource() {
        String source = null;
        if (this.getIntent().hasExtra("from") && "_from_album".equals(this.getIntent().getStringExtra("from"))) {
            source = "share_from_album";
        } else if (this.getIntent().hasExtra("from") && "_from_magic_local".equals(this.getIntent().getStringExtra
                ("from"))) {
            source = "share_from_art";
        } else if (this.getIntent().hasExtra("from") && "_from_beauty".equals(this.getIntent().getStringExtra
                ("from"))) {
            source = "share_from_beauty";
        } else if (this.getIntent().hasExtra("from") && "_from_edit".equals(this.getIntent().getStringExtra
                ("from"))) {
            source = "share_from_edit";
        } else if (this.getIntent().hasExtra("from") && "_from_grid".equals(this.getIntent().getStringExtra
                ("from"))) {
            source = "share_from_grid";
        } else if (this.getIntent().hasExtra("from") && "_from_camera_beauty".equals(this.getIntent().getStringExtra
                ("from"))) {
            source = "share_from_camera";
        } else if (this.getIntent().hasExtra("from") && "_from_guide".equals(this.getIntent().getStringExtra
                ("from"))) {
            source = "share_from_edit";
        }

        return source;
    }

    /**
     * Picks an interstitial to show based on the "from" extra. For the magic, beauty and edit
     * sources a ready ad in the simple holder is shown through its own activity first; otherwise
     * the matching heap's ad is shown under the daily limiter and that heap is cleared. Other
     * sources show nothing here.
     */
    private void showInterstitialAd() {
        Log.d("DevA", "MediaPreview.from: " + (this.getIntent().hasExtra("from") ? this.getIntent()
                .getStringExtra("from") : ""));
        // Counts showings per day in local preferences under the given key prefix, with the limit
        // taken from the server configuration's daemonCount.
        PreferenceHelper.DailyCallLimiter limiter = new PreferenceHelper.DailyCallLimiter(PreferenceHelper
                .getLocalVarShared(this), "daily_splash_interstitial_show_count_", this.serverConfig.daemonCount);
        if (this.getIntent().hasExtra("from") && "_from_magic_local".equals(this.getIntent().getStringExtra
                ("from"))) {
            if (AdHolderSimpleHeap.hasAvailableAd()) {
                AdStyle2Activity.start(this, AdHolderSimpleHeap.class.getSimpleName());
            } else if (GenericAdHeap.hasAvailableAd()) {
                AdDisplayHelper.showHeapInterstitial(GenericAdHeap.retrieve(), limiter);
                GenericAdHeap.clearHeap();
            }
        } else if (this.getIntent().hasExtra("from") && "_from_beauty".equals(this.getIntent().getStringExtra
                ("from"))) {
            if (AdHolderSimpleHeap.hasAvailableAd()) {
                AdStyle2Activity.start(this, AdHolderSimpleHeap.class.getSimpleName());
            } else if (EditSaveInterstitialHeap.hasAvailableAd()) {
                AdDisplayHelper.showHeapInterstitial(EditSaveInterstitialHeap.retrieve(), limiter);
                EditSaveInterstitialHeap.clearHeap();
            }
        } else if (this.getIntent().hasExtra("from") && "_from_edit".equals(this.getIntent().getStringExtra
                ("from"))) {
            if (AdHolderSimpleHeap.hasAvailableAd()) {
                AdStyle2Activity.start(this, AdHolderSimpleHeap.class.getSimpleName());
            } else if (EditSaveInterstitialHeap.hasAvailableAd()) {
                AdDisplayHelper.showHeapInterstitial(EditSaveInterstitialHeap.retrieve(), limiter);
                EditSaveInterstitialHeap.clearHeap();
            }
        } else if (this.getIntent().hasExtra("from") && "_from_camera_beauty".equals(this.getIntent()
                .getStringExtra("from"))) {
            // After a beauty photo, the heap ad is shown only when the last camera facing id is 1
            // and the server configuration enables camera interstitials.
            if (PreferenceHelper.getLastCameraFacingId(this) == 1 && this.serverConfig.cameraInterstitialEnabled) {
                if (BeautyInterstitialHeap.hasAvailableAd()) {
                    AdDisplayHelper.showHeapInterstitial(BeautyInterstitialHeap.retrieve(), limiter);
                    BeautyInterstitialHeap.clearHeap();
                    Log.d("DevB", "成功显示前置美颜拍照后的插页广告");
                }
            } else {
                return;
            }
        } else if (this.getIntent().hasExtra("from") && "_from_guide".equals(this.getIntent().getStringExtra
                ("from"))) {
            return;
        }

    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Toggles the header and footer together with animations: both are shown only when both are
     * GONE; any other state, including a mixed one, hides both.
     */
    public void updateVisibility() {
        if (this.header != null && this.footer != null) {
            if (this.header.getVisibility() == View.GONE && this.footer.getVisibility() == View.GONE) {
                AnimationListeners.showTitleSetAnimation(this.header);
                AnimationListeners.showBottomSetAnimation(this.footer);
            } else {
                AnimationListeners.hiddenTitleSetAnimation(this.header);
                AnimationListeners.hiddenBottomSetAnimation(this.footer);
            }

        }
    }

    public void onPageScrollStateChanged(int arg0) {
    }

    public void onPageScrolled(int i, float v, int i1) {
    }

    /**
     * Updates the index label, resets the view of the page being left and sets the controls for
     * the new page, then counts the selection and records the new index.
     */
    public void onPageSelected(int i) {
        if (this.mediaAdapter.getCount() > 0) {
            updatePageIndex(i + 1, this.mediaAdapter.getCount());
        }

        // Skipped on the first selection and on reselecting the same page; the previous page's
        // fragment is obtained from the adapter and reset before the controls follow the new
        // page's item.
        if (this.currentIndex != -1 && this.currentIndex != i) {
            ((MediaPreviewFragment) this.mediaAdapter.instantiateItem(this.viewPager, this.currentIndex)).resetView();
            // an id of -3 marks an inserted ad page
            this.setControlsHidden(this.mediaAdapter.getMediaItem(i).id == -3L);
        }

        // currentIndex is written last so the check above still compares against the page being
        // left.
        this.pageSelectCount++;
        this.currentIndex = i;
    }

    /**
     * Chooses which album's media to load from the album-list cursor, preferring the album whose
     * cover matches the incoming image and falling back to the camera album; if neither is found,
     * no media load starts.
     */
    public void onAlbumLoad(Cursor cursor) {
        File file = null;
        if (this.imageUri != null) {
            file = FileUtils.getFileByUri(this, this.imageUri);
        }

        if (file != null) {
            this.imagePath = file.getAbsolutePath();
        }

        Album targetAlbum = null;
        Album cameraAlbum = null;
        while (cursor.moveToNext()) {
            Album album = Album.valueOf(cursor);
            String albumId = album.getId();
            String coverPath = album.getCoverPath();
            // Albums with id "-1" are skipped by both checks; when several albums match, the later
            // one in the cursor wins.
            if (this.imagePath != null && !albumId.equals("-1") && coverPath.equals(this.imagePath)) {
                targetAlbum = album;
            }

            // The prefix "/storage/emulated/0/DCIM/Camera" is 31 characters long, so when a cover
            // path begins with it, a last slash at index 31 means the file lies directly in that
            // folder; for example ".../DCIM/Camera/IMG.jpg" matches, while a file in a subfolder
            // of Camera does not.
            int firstWritedIndex = coverPath.lastIndexOf("/");
            if (!albumId.equals("-1") && coverPath.contains("/storage/emulated/0/DCIM/Camera") &&
                    firstWritedIndex == 31) {
                cameraAlbum = album;
            }
        }

        // The media loader is started here only once an album is chosen, since onCreate did not
        // start it on this path.
        if (cameraAlbum != null || targetAlbum != null) {
            this.albumCollection.onCreate(this, this);
            if (targetAlbum != null) {
                this.albumCollection.load(targetAlbum);
            } else {
                this.albumCollection.load(cameraAlbum);
            }
        }
    }

    public void onAlbumReset() {
    }

    /**
     * Reads every row into an item list, skipping rows whose MIME type is null and items without a
     * content URI, then appends the list to the adapter. On the first load only, it chooses the
     * starting page and moves the pager there without animation.
     */
    public void onAlbumMediaLoad(Cursor cursor) {
        List<Item> items = new ArrayList();

        while (true) {
            Item item;
            // The inner loop keeps reading until a row with a MIME type is found; when the cursor
            // runs out, the collected items are committed and the method returns.
            do {
                if (!cursor.moveToNext()) {
                    this.mediaAdapter.addAll(items);
                    this.mediaAdapter.notifyDataSetChanged();
                    if (!this.initialized) {
                        this.initialized = true;
                        int selected = 0;
                        // With an album extra, the starting page is the index of the passed
                        // "extra_item" in the loaded list.
                        if (this.getIntent().hasExtra("extra_album")) {
                            Item targetItem = (Item) this.getIntent().getParcelableExtra("extra_item");
                            selected = items.indexOf(targetItem);
                        }

                        // A match on the incoming image path overrides the item extra, and among
                        // several matches the last index wins.
                        if (this.imagePath != null) {
                            for (int i = 0; i < items.size(); ++i) {
                                Item candidate = (Item) items.get(i);
                                if (candidate.path != null && candidate.path.equals(this.imagePath)) {
                                    selected = i;
                                }
                            }
                        }

                        this.viewPager.setCurrentItem(selected, false);
                        this.currentIndex = selected;
                    }

                    // The label is refreshed on every load, not only the first, so the total count
                    // follows reloads.
                    if (this.mediaAdapter.getCount() > 0) {
                        updatePageIndex(this.viewPager.getCurrentItem() + 1, this.mediaAdapter.getCount());
                    }

                    return;
                }

                item = Item.valueOf(cursor);
            } while (item.mimeType == null);

            if (item.getContentUri() != null) {
                items.add(item);
            }
        }
    }

    public void onAlbumMediaReset() {
    }

    protected void onPause() {
        super.onPause();
    }

    /**
     * Stashed native ads are dropped whenever the screen stops.
     */
    protected void onStop() {
        super.onStop();
        NativeAdStash.clearHeap();
    }

    /**
     * The media loader is always torn down; the ad loader exists only when loadNativeAd ran, hence
     * the null check.
     */
    protected void onDestroy() {
        this.albumCollection.onDestroy();
        if (this.adLoader != null) {
            this.adLoader.destroy();
        }

        super.onDestroy();
    }

    /**
     * From the beauty camera, back reopens the camera and finishes this screen. Otherwise the back
     * event and preview-count bucket are logged, then the gallery screen is opened when the album
     * list was loaded here, or the default back step runs.
     */
    public void onBackPressed() {
        if ("_from_camera_beauty".equals(this.getIntent().getStringExtra("from"))) {
            Intent intent = new Intent(this, CameraActivity.class);
            this.startActivity(intent);
            this.finish();
        } else {
            HashMap map;
            if (this.fromGallery) {
                AppUtils2.logEvent(this, "相册图片预览-返回");
                map = new HashMap();
                map.clear();
                map.put("previewNumber", previewCountLabel(this.pageSelectCount));
                AppUtils2.logEvent(this, "在某个相册列表中展示张数", map);
                Intent intent = new Intent(this, GalleryMainActivity.class);
                this.startActivity(intent);
                this.finish();
            } else {
                AppUtils2.logEvent(this, "相册图片预览-返回");
                map = new HashMap();
                map.clear();
                map.put("previewNumber", previewCountLabel(this.pageSelectCount));
                AppUtils2.logEvent(this, "在某个相册列表中展示张数", map);
                super.onBackPressed();
            }

        }
    }

    /**
     * Only the back button uses this listener. The camera-beauty branch logs here because
     * onBackPressed's camera path logs nothing, so a button press is counted while the system back
     * key is not.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_recent_back:
                if ("_from_camera_beauty".equals(this.getIntent().getStringExtra("from"))) {
                    AppUtils2.logEvent(this, "相册图片预览-返回");
                    HashMap map = new HashMap();
                    map.clear();
                    map.put("previewNumber", previewCountLabel(this.pageSelectCount));
                    AppUtils2.logEvent(this, "在某个相册列表中展示张数", map);
                }
                this.onBackPressed();
        }

    }

    /**
     * Two result modes; the share intent above passes EditResultActivity's own ResultType, not
     * this one.
     */
    public enum ResultType {
        SaveResult,
        OnlyShareResult
    }
}
