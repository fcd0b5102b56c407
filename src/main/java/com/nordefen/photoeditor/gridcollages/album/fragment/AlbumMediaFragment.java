/*
 * Shows the media of one album in a grid, where the user can open or pick a photo, or select
 * several photos to delete, encode into the vault, share or edit. AlbumMediaLoader hands a cursor
 * to onAlbumMediaLoad, which filters it into mItems; mItems is the list given to MediaListAdapter,
 * and the adapter reports taps back through onItemClick and onItemLongClick. A long click turns on
 * multiple mode, in which checkOneImage and cancelPhotoSelect keep each Item's checked flag,
 * mSelectedItems and the toolbar title in step. Deleting and encode progress both run as messages
 * on mHandler, and they share the deleting and encoding flags and two dialogs with the dialog
 * callbacks. The host activity is cast to GalleryMainActivity and to ToolbarMenuListener in
 * several places.
 */
package com.nordefen.photoeditor.gridcollages.album.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.album.activity.MediaPreviewActivity;
import com.nordefen.photoeditor.gridcollages.album.ui.adapter.MediaListAdapter;
import com.nordefen.photoeditor.gridcollages.album.vault.VaultDataManager;
import com.nordefen.photoeditor.gridcollages.beauty.activity.BeautyActivity;
import com.nordefen.photoeditor.gridcollages.camera.activity.CameraActivity;
import com.nordefen.photoeditor.gridcollages.camera.activity.SimpleCameraActivity;
import com.nordefen.photoeditor.gridcollages.common.views.AdDownloadDialog;
import com.nordefen.photoeditor.gridcollages.grid.activity.GridActivity;
import com.nordefen.photoeditor.gridcollages.magic.activity.MagicLocalActivity;
import com.nordefen.photoeditor.gridcollages.main.activity.EditResultActivity;
import com.nordefen.photoeditor.gridcollages.main.activity.EditShareActivity;
import com.nordefen.photoeditor.gridcollages.main.activity.GalleryMainActivity;
import com.nordefen.photoeditor.gridcollages.main.media.LocalBitmapLoader;
import com.nordefen.photoeditor.gridcollages.market.activity.EffectPIPActivity;
import com.nordefen.photoeditor.gridcollages.matisse.internal.entity.Album;
import com.nordefen.photoeditor.gridcollages.matisse.internal.entity.Item;
import com.nordefen.photoeditor.gridcollages.matisse.internal.loader.AlbumMediaLoader;
import com.nordefen.photoeditor.gridcollages.matisse.internal.utils.PathUtils;
import com.nordefen.photoeditor.gridcollages.matisse.internal.utils.SelectionChecker;
import com.nordefen.photoeditor.gridcollages.util.AppUtils2;
import com.nordefen.photoeditor.gridcollages.util.FileUtils;
import com.fentedex.cfilter.utils.DeviceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the loader's callback, the adapter's click listener and the vault's encode-finished
 * callback, so results from all three come back through methods of this class.
 */
public class AlbumMediaFragment extends BaseVaultFragment implements View.OnClickListener,
        MediaListAdapter.ItemClickListener,
        VaultDataManager.EncodeFinishedCallback,
        AlbumMediaLoader.LoaderCallbacks, SelectionPage {

    private MediaListAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private RelativeLayout mEmptyLayout;
    private AlbumMediaLoader mMediaLoader;
    /**
     * Pixel size of 2dp, used both as the offset on every side of each cell and as the
     * RecyclerView padding.
     */
    private int mItemSpacing;
    /**
     * The album being shown; startLoader or setData sets it, and the preview intents and the
     * toolbar title read it.
     */
    private Album mAlbum;

    /**
     * Returns the number of selected items at once, before any file is removed, because deletion
     * runs later as a chain of handler messages; it returns 0 when the host is not a
     * GalleryMainActivity or nothing is selected.
     */
    public int deleteCheckedPhotos() {
        FragmentActivity activity = getActivity();
        if ((activity == null) || !(activity instanceof GalleryMainActivity)) {
            return 0;
        }
        List<Item> selectedItems = mSelectedItems;
        if ((selectedItems == null) || (selectedItems.size() < 1)) {
            return 0;
        }
        // START is queued ahead of the first NEXT so that deleting is true when NEXT runs;
        // otherwise the first NEXT would take the finish branch and delete nothing.
        mHandler.sendEmptyMessage(MSG_DELETE_START);
        Message message = new Message();
        message.what = MSG_DELETE_NEXT;
        message.arg1 = 0;
        // The live selection list is passed, not a copy; the chain only reads it by index and
        // removes entries from mItems.
        message.obj = selectedItems;
        mHandler.sendMessage(message);

        return selectedItems.size();
    }

    /**
     * Writes "progress/max" into the dialog's standard message view, for example 3/10 while the
     * third of ten items is being deleted.
     */
    public void updateDeleteDialog(int progress, int max) {
        if (mDeleteDialog != null) {
            TextView message = (TextView) mDeleteDialog.findViewById(android.R.id.message);
            message.setText(getActivity().getString(R.string.multiple_photo_delete_dialog_message, "" + progress + "/" + max));
        }
    }

    public void showDeleteDialog() {
        // The message starts with an empty count; MSG_DELETE_PROGRESS fills it in as items are
        // processed.
        mDeleteDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.multiple_photo_delete_dialog_title)
                .setMessage(getActivity().getString(R.string.multiple_photo_delete_dialog_message, ""))
                .setNegativeButton(R.string.cancel_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing the flag makes the next MSG_DELETE_NEXT take its finish branch,
                        // so the chain stops after the item in progress, and files already deleted
                        // stay deleted.
                        deleting = false;
                        resetMultipleMode();
                        dialog.dismiss();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Every dismissal stops the chain, including the ones made from code in
                        // MSG_DELETE_FINISH and onAlbumMediaLoad.
                        deleting = false;
                    }
                })
                .create();
        mDeleteDialog.setCanceledOnTouchOutside(false);
        // Consuming every key, Back included, together with the outside-touch setting above, means
        // only the Cancel button or code can close the dialog.
        mDeleteDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });

        mDeleteDialog.show();
    }

    /**
     * Used after vault encoding: it deletes each file through FileUtils.deleteImage and removes
     * every given item from mItems whatever each delete returned, then leaves multiple mode and
     * has the host reload the album.
     */
    public void deletePhotos(List<Item> items) {
        for (Item item : items) {
            boolean deleteSuccess = FileUtils.deleteImage(getActivity(), item);
            Log.d("jsmith", "deletePhoto: " + deleteSuccess);
        }

        mItems.removeAll(items);
        resetMultipleMode();
        if (getActivity() != null) {
            ((GalleryMainActivity) getActivity()).reLoadData();
        }
    }

    /**
     * A Handler built without a Looper binds to the looper of the thread that creates the
     * fragment, so every message case, and the runnable posted in encodeFinished, runs on that
     * thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DELETE_START:
                    deleting = true;
                    showDeleteDialog();
                    break;
                // Arrives 1200 ms after the last NEXT. When the list has become empty, the dialog
                // is closed here and the placeholder shown; otherwise the reload ends in
                // onAlbumMediaLoad, which closes the dialog.
                case MSG_DELETE_FINISH:
                    deleting = false;
                    resetMultipleMode();

                    if (mItems.size() == 0) {
                        if (mDeleteDialog != null) {
                            mDeleteDialog.dismiss();
                            mDeleteDialog = null;
                        }
                        mEmptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        ((GalleryMainActivity) getActivity()).reLoadData();
                    }

                    break;
                case MSG_DELETE_PROGRESS:
                    updateDeleteDialog(msg.arg1, msg.arg2);
                    break;
                case MSG_DELETE_NEXT:
                    // Deletes one item per message until the list is done or the dialog is cancelled
                    final List<Item> deleteList = (List<Item>) msg.obj;
                    final int pos = msg.arg1;
                    // The chain stops when pos runs past the list or when the dialog was cancelled
                    // or dismissed.
                    if (pos < deleteList.size() && deleting) {
                        Message progressMsg = new Message();
                        progressMsg.what = MSG_DELETE_PROGRESS;
                        // The count shown is one-based: with 5 items, the first step shows 1/5 and
                        // the last shows 5/5.
                        progressMsg.arg1 = pos + 1;
                        progressMsg.arg2 = deleteList.size();
                        mHandler.sendMessage(progressMsg);

                        Item deleteItem = deleteList.get(pos);
                        // Only items whose delete succeeded leave mItems; the others stay in the
                        // grid after the reload.
                        boolean deleteSuccess = LocalBitmapLoader.deletePhoto(getActivity(), deleteItem);
                        if (deleteSuccess) {
                            // Items are removed from mItems only, never from deleteList, so pos
                            // keeps pointing at the same elements across steps.
                            mItems.remove(deleteItem);
                        }

                        Message nextMsg = new Message();
                        nextMsg.what = MSG_DELETE_NEXT;
                        nextMsg.obj = deleteList;
                        nextMsg.arg1 = pos + 1;
                        // Each step reschedules itself 100 ms later rather than looping, so the
                        // main thread can draw the progress between deletions.
                        mHandler.sendMessageDelayed(nextMsg, 100);
                    } else {
                        mHandler.sendEmptyMessageDelayed(MSG_DELETE_FINISH, 1200);
                    }

                    break;

                // Sent by the progress thread in showEncodeProgress after its last tick, not by
                // VaultDataManager; encodeFinished is the vault's own callback.
                case MSG_ENCODE_FINISH:
                    encoding = false;
                    if (mEncodeDialog != null) {
                        mEncodeDialog.updateProgress(100);
                        mEncodeDialog.setComplete(true, R.string.picture_encode_success);
                    }
                    break;
                case MSG_ENCODE_PROGRESS:
                    encoding = true;
                    int progress = msg.arg1;
                    int total = msg.arg2;
                    // The ticks run from 0 to total - 1, so the check holds for all of them;
                    // updates are dropped while the dialog is hidden.
                    if (progress <= total && mEncodeDialog != null && mEncodeDialog.isShowing()) {
                        // For example, tick 3 of 4 gives 3 * 100 / 4 = 75; the bar reaches 100
                        // only through MSG_ENCODE_FINISH.
                        int progress2 = (int) (progress * 100 * 1f / total);
                        mEncodeDialog.updateProgress(progress2);
                        mEncodeDialog.updateProgressText(getString(R.string.picture_encode), "(" + progress + "/" + total + ")");
                    }
                    break;
            }
        }
    };

    /**
     * Implemented by the host activity; this class always calls updateMenu with 1 after it changes
     * the toolbar title.
     */
    public interface ToolbarMenuListener {
        void updateMenu(int pos);
    }

    /**
     * These message codes are final with constant initializers, so they are compile-time constants
     * and can serve as case labels in the handler above, even though they are declared after it.
     */
    private final int MSG_DELETE_START = 0x10;
    private final int MSG_DELETE_PROGRESS = 0x11;
    private final int MSG_DELETE_NEXT = 0x12;
    private final int MSG_DELETE_FINISH = 0x13;


    private final int MSG_ENCODE_PROGRESS = 0x14;
    private final int MSG_ENCODE_FINISH = 0x15;

    /**
     * Never reassigned in this class, so onAlbumMediaLoad always reads the grouped cursor.
     */
    private boolean mGroupedCursor = true;

    private View mLoadingLayout;

    private int mFilterType = 0;

    /**
     * Number of grid columns; rows of view type 3 or 4 span all of them.
     */
    private final int mSpanCount = 4;

    /**
     * True while the user is selecting photos; a tap then toggles selection instead of opening the
     * photo.
     */
    private boolean multipleMode = false;

    /**
     * The same list object is handed to the adapter, so it is cleared and refilled in place, never
     * replaced.
     */
    private List<Item> mItems = new ArrayList<>();
    /**
     * Holds Item objects taken from mItems, and each one has checked set to true.
     */
    private List<Item> mSelectedItems = new ArrayList<>();

    /**
     * True while the delete chain may go on; the Cancel button, any dismissal of the dialog and
     * MSG_DELETE_FINISH clear it.
     */
    public boolean deleting = false;

    private AlertDialog mDeleteDialog;

    /**
     * Set by each progress tick and cleared by MSG_ENCODE_FINISH; while it is set,
     * showEncodeProgress only shows the dialog again.
     */
    private boolean encoding = false;
    private AdDownloadDialog mEncodeDialog;

    public AlbumMediaFragment() {
    }

    /**
     * Sets index and type on fields of the base class directly instead of through an arguments
     * Bundle.
     */
    public static AlbumMediaFragment newInstance(int index, int type) {
        AlbumMediaFragment fragment = new AlbumMediaFragment();
        fragment.mIndex = index;
        fragment.mType = type;
        return fragment;
    }

    /**
     * The loader is created once and reused. When the host has no default album, no load starts
     * and the loading view stays visible until setData is called.
     */
    private void startLoader() {
        if (mMediaLoader == null) {
            mMediaLoader = new AlbumMediaLoader();
        }

        mAlbum = ((GalleryMainActivity) getActivity()).getDefaultAlbum();
        if (mAlbum != null) {
            mMediaLoader.onCreate(getActivity(), this);
            mMediaLoader.restartLoad(mAlbum, true);
        }
    }

    /**
     * Runs after onViewCreated, so the RecyclerView and the placeholder views found there already
     * exist.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mAdapter = new MediaListAdapter(getContext(), mRecyclerView);
        mAdapter.registerItemClickListener(this);
        mItemSpacing = DeviceUtils.dpToPx(getActivity(), 2);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), mSpanCount);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Rows of view type 3 or 4 take a whole row of mSpanCount cells; every other row
                // takes one cell.
                return (mAdapter.getItemViewType(position) == 3 || mAdapter.getItemViewType(position) == 4) ? mSpanCount : 1;
            }
        });
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Each side of a cell gets mItemSpacing, so two neighbouring cells end up 2 *
                // mItemSpacing apart.
                outRect.set(mItemSpacing, mItemSpacing, mItemSpacing, mItemSpacing);
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
            }
        });

        // The padding adds mItemSpacing at the edges, which makes the gap at the grid border match
        // the gap between cells.
        mRecyclerView.setPadding(mItemSpacing, mItemSpacing, mItemSpacing, mItemSpacing);
        mRecyclerView.setAdapter(mAdapter);
        mEmptyLayout.setOnClickListener(this);
        // Loading starts last, so the adapter is in place when the first cursor arrives.
        startLoader();
    }

    @Override
    public void onAlbumMediaLoad(Cursor cursor) {
        // A reload started by MSG_DELETE_FINISH ends here, and this dismissal also clears deleting
        // through the dialog's dismiss listener.
        if (mDeleteDialog != null) {
            mDeleteDialog.dismiss();
            mDeleteDialog = null;
        }

        List<Item> items = new ArrayList<>();

        if (mGroupedCursor) {
            MatrixCursor groupCursor = AppUtils2.groupItems(cursor, false);
            if ((groupCursor != null) && (!groupCursor.isClosed())) {
                while (groupCursor.moveToNext()) {
                    Item item = Item.valueOf(groupCursor);
                    // Keeps date rows and capture rows as they are, and keeps a media row only
                    // when it has both a MIME type and a content Uri.
                    if (item.isDate() || item.isCapture() || (item.mimeType != null && item.getContentUri() != null)) {
                        items.add(item);
                    }
                }
            }
        } else {
            while (cursor.moveToNext()) {
                Item item = Item.valueOf(cursor);

                if (item.isDate() || item.isCapture() || (item.mimeType != null && item.getContentUri() != null)) {
                    items.add(item);
                }
            }
        }


        // mItems is refilled rather than replaced because the adapter holds the same list object.
        if (mItems != null) {
            mItems.clear();
        } else {
            mItems = new ArrayList<>();
        }

        mItems.addAll(items);
        mAdapter.setData(mItems);
        mAdapter.notifyDataSetChanged();

        // The loading view is hidden in both branches; only the empty placeholder depends on the
        // count.
        if (mItems.size() == 0) {
            mLoadingLayout.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.VISIBLE);
        } else {
            mEmptyLayout.setVisibility(View.GONE);
            mLoadingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAlbumMediaReset() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Returns true when Back was used to leave multiple mode, and false when the host should
     * handle Back itself.
     */
    public boolean onBack() {
        if (multipleMode) {
            resetMultipleMode();
            return true;
        }

        return false;
    }

    /**
     * The empty placeholder is the only view given this listener; tapping it opens the camera and
     * logs an event, plus a second event on first launch.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_no_picture:
                Intent cameraIntent = new Intent(getActivity(), CameraActivity.class);
                cameraIntent.putExtra("from", "cameraBtn");
                getActivity().startActivity(cameraIntent);
                if (AppUtils2.isFirstLaunch(getActivity())) {
                    AppUtils2.logEvent(getActivity(), "相册-相机-first");
                }
                AppUtils2.logEvent(getActivity(), "相册-相机");
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_media, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Relies on onActivityCreated having created the adapter.
        mAdapter.releaseAdRes();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The loader is created in startLoader, so this assumes onActivityCreated ran for this
        // view.
        mMediaLoader.onDestroy();
        mLoadingLayout.setVisibility(View.GONE);
    }

    /**
     * A missing path or missing file only shows a toast. Otherwise multiple mode toggles the
     * selection; if not, the choice depends on the screen that opened the host: picker screens get
     * a file Uri result and the host finishes, the grid screen adds the photo to its selection,
     * and any other caller opens the preview.
     */
    @Override
    public void onItemClick(View v, Item item, int pos) {
        if (item.path == null) {
            Toast.makeText(getActivity(), getString(R.string.the_picture_does_not_exist_or_is_damaged), Toast.LENGTH_SHORT).show();
            return;
        } else {
            File file = new File(item.path);
            if (!file.exists()) {
                Toast.makeText(getActivity(), getString(R.string.the_picture_does_not_exist_or_is_damaged), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if (multipleMode) {
            // mItems is the list given to the adapter, so pos is used as its index here.
            if (mSelectedItems.contains(mItems.get(pos))) {
                cancelPhotoSelect(v, pos);
            } else {
                checkOneImage(v, pos);
            }
            return;
        }

        GalleryMainActivity activity = (GalleryMainActivity) getActivity();
        if (activity != null) {
            if (BeautyActivity.class.getSimpleName().equals(activity.getmFrom())) {
                if (SelectionChecker.assertAddSelection(getActivity(), item)) {
                    Intent intent = new Intent();
                    Uri build = new Uri.Builder()
                            .scheme("file")
                            .path(item.path)
                            .build();
                    intent.setData(build);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
            } else if (MagicLocalActivity.class.getSimpleName().equals(activity.getmFrom())
                    || SimpleCameraActivity.class.getSimpleName().equals(activity.getmFrom())) {
                if (SelectionChecker.assertAddSelection(getActivity(), item)) {
                    Intent intent = new Intent();
                    Uri build = new Uri.Builder()
                            .scheme("file")
                            .path(item.path)
                            .build();
                    intent.setData(build);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
            } else if (EffectPIPActivity.class.getSimpleName().equals(activity.getmFrom())) {
                if (SelectionChecker.assertAddSelection(getActivity(), item)) {
                    Intent intent = new Intent();
                    Uri build = new Uri.Builder()
                            .scheme("file")
                            .path(item.path)
                            .build();
                    intent.setData(build);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
            } else if (GridActivity.class.getSimpleName().equals(activity.getmFrom())) {
                // Unlike the other picker branches, the host stays open, so the user can pick
                // further photos.
                if (SelectionChecker.assertAddSelection(getActivity(), item)) {
                    activity.updateGridSelect(Item.ItemtoPhotoInfo(item));
                }
            } else if (activity.getIntent().hasExtra("cameraFROM") && "cameraFROM".equals(activity.getIntent().getStringExtra("cameraFROM"))) {
                Intent intent = new Intent(getActivity(), MediaPreviewActivity.class);
                intent.putExtra("extra_album", mAlbum);
                intent.putExtra("cameraFROM", "cameraFROM");
                intent.putExtra("from", "_from_album");
                intent.putExtra("extra_item", item);
                intent.putExtra("createTimeMillis", activity.mCreateTimeMillis);
                startActivity(intent);
                if (AppUtils2.isFirstLaunch(getActivity())) {
                    AppUtils2.logEvent(getActivity(), "相册图片列表-查看图片-first");
                }
                AppUtils2.logEvent(getActivity(), "相册图片列表-查看图片");
            } else {
                Intent intent = new Intent(getActivity(), MediaPreviewActivity.class);
                intent.putExtra("extra_album", mAlbum);
                intent.putExtra("extra_item", item);
                intent.putExtra("from", "_from_album");
                intent.putExtra("createTimeMillis", activity.mCreateTimeMillis);
                startActivity(intent);
                if (AppUtils2.isFirstLaunch(getActivity())) {
                    AppUtils2.logEvent(getActivity(), "相册图片列表-查看图片-first");
                }
                AppUtils2.logEvent(getActivity(), "相册图片列表-查看图片");
            }
        }
    }

    /**
     * Runs the same existence check as onItemClick. Long clicks are ignored while the host serves
     * the Beauty, Magic, EffectPIP or Grid screens. A long click on a photo that is already
     * selected keeps it selected.
     */
    @Override
    public void onItemLongClick(View v, Item item, int pos) {
        if (item.path == null) {
            Toast.makeText(getActivity(), getString(R.string.the_picture_does_not_exist_or_is_damaged), Toast.LENGTH_SHORT).show();
            return;
        } else {
            File file = new File(item.path);
            if (!file.exists()) {
                Toast.makeText(getActivity(), getString(R.string.the_picture_does_not_exist_or_is_damaged), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        GalleryMainActivity activity = (GalleryMainActivity) getActivity();
        if (activity != null) {
            if (BeautyActivity.class.getSimpleName().equals(activity.getmFrom())) {
                return;
            } else if (MagicLocalActivity.class.getSimpleName().equals(activity.getmFrom())) {
                return;
            } else if (EffectPIPActivity.class.getSimpleName().equals(activity.getmFrom())) {
                return;
            } else if (GridActivity.class.getSimpleName().equals(activity.getmFrom())) {
                return;
            }
        }

        multipleMode = true;
        if (!mSelectedItems.contains(mItems.get(pos))) {
            checkOneImage(v, pos);
            if (AppUtils2.isFirstLaunch(getActivity())) {
                AppUtils2.logEvent(getActivity(), "相册图片列表-选中图片-first");
            }
            AppUtils2.logEvent(getActivity(), "相册图片列表-选中图片");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        mEmptyLayout = (RelativeLayout) view.findViewById(R.id.rl_no_picture);
        mLoadingLayout = view.findViewById(R.id.loading_layout);
        // Stays visible until the first load result, a null album from setData, or onDestroyView.
        mLoadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Clears every checked flag, not only the selected ones, and refreshes the whole grid; the
     * toolbar is reset to the album title even when multiple mode was already off.
     */
    public void resetMultipleMode() {
        if (multipleMode) {
            multipleMode = false;

            if (mSelectedItems != null) {
                mSelectedItems.clear();
            }

            if (mItems != null) {
                for (Item item : mItems) {
                    item.checked = false;
                }
            }

            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }

        FragmentActivity activity = getActivity();
        if (activity != null) {
            ((GalleryMainActivity) activity).updateToolbarTitle(R.string.gallery_main_my_album);
            ((ToolbarMenuListener) activity).updateMenu(1);
        }
    }

    public boolean getMultipleMode() {
        return multipleMode;
    }

    /**
     * Counts only real media rows and leaves out ads, capture rows and date rows; for example, 2
     * date headers and 5 photos give 5.
     */
    private int countVisibleItems() {
        int count = 0;

        if (mItems.size() != 0) {
            for (Item item : mItems) {
                if (!item.isAD() && !item.isCapture() && !item.isDate()) {
                    count++;
                }
            }
        }

        return count;
    }

    private void updateToolbar() {
        String title = null;
        FragmentActivity activity = getActivity();
        if (activity != null) {
            int allCount = mItems.size();
            int actualCount = countVisibleItems();
            int selectedCount = mSelectedItems.size();
            if (!getMultipleMode()) {
                // Outside multiple mode the title is the album name; inside it the title is
                // selected/total, for example 2/5.
                title = mAlbum.getDisplayName(getActivity());
            } else {
                title = "" + selectedCount + "/" + actualCount;
            }

            ((GalleryMainActivity) activity).updateToolbarTitle(title);
            ((ToolbarMenuListener) activity).updateMenu(1);
        }
    }

    /**
     * Adds without a duplicate check, so callers test contains first; a second call for the same
     * position would add the item twice.
     */
    public void checkOneImage(View view, int position) {
        mItems.get(position).checked = true;
        mSelectedItems.add(mItems.get(position));
        mAdapter.notifyItemChanged(position);

        updateToolbar();
    }

    /**
     * Clears the flag and takes the item out of the selection, then updates the count in the
     * title.
     */
    public void cancelPhotoSelect(View view, int position) {
        mItems.get(position).checked = false;
        mAdapter.notifyItemChanged(position);
        mSelectedItems.remove(mItems.get(position));

        updateToolbar();
    }

    /**
     * Leaves mSelectedItems unchanged, so encodeImages can keep walking it by index; the invalid
     * items are removed afterwards in a single removeAll.
     */
    public void cancelPhotoSelectForLoop(View view, int position) {
        mItems.get(position).checked = false;
        mAdapter.notifyItemChanged(position);

        updateToolbar();
    }

    public int getCheckedPhotoNumber() {
        return mSelectedItems != null ? mSelectedItems.size() : 0;
    }

    /**
     * Has no effect until startLoader has created the loader. The loader is destroyed and created
     * again to rebind it before the restart, and a null album shows the empty placeholder instead
     * of loading.
     */
    public void setData(Album data) {
        if (mMediaLoader != null) {
            if (data != null) {
                mAlbum = data;
                mMediaLoader.onDestroy();
                mMediaLoader.onCreate(getActivity(), this);
                mMediaLoader.restartLoad(mAlbum, true);
            } else {
                mLoadingLayout.setVisibility(View.GONE);
                mEmptyLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Items that fail the selection check are unchecked and dropped from the selection; the rest
     * are converted to file Uris and handed to the vault with mode 1. The return value is the
     * number handed over, and 0 means no dialog and no encode.
     */
    public int encodeImages() {
        int encodeNum = 0;
        if (mSelectedItems != null) {
            List<Item> invalidList = new ArrayList<>();
            List<Uri> selectU = new ArrayList<>();
            for (int i = 0; i < mSelectedItems.size(); i++) {
                if (!SelectionChecker.assertAddSelection(getActivity(), mSelectedItems.get(i), true)) {
                    invalidList.add(mSelectedItems.get(i));
                    // The adapter position of the item, not its index in the selection
                    int position = mItems.indexOf(mSelectedItems.get(i));
                    if (position >= 0) {
                        cancelPhotoSelectForLoop(null, position);
                    }
                } else {
                    Uri uri = FileUtils.contentUri2FileUri(getContext(), mSelectedItems.get(i).getContentUri());
                    selectU.add(uri);
                }
            }

            // The list shrinks only here, after the loop, so the indices used above stay valid.
            mSelectedItems.removeAll(invalidList);
            if (selectU.size() > 0) {
                showEncodeProgress();
                // Registers this fragment before the encode starts, so the vault can report back
                // through encodeFinished.
                VaultDataManager.getInstance().registerVaultCallback(AlbumMediaFragment.this).itemsToPrivacy(selectU, 1);
            }
            encodeNum = selectU.size();
        }

        return encodeNum;
    }

    /**
     * Matches the selected items against the returned Uris by file path; if 3 items were selected
     * and 2 paths come back, only those 2 are deleted. The copy keeps the matching independent of
     * later changes to the selection, and the deletion runs on the handler one second later.
     */
    @Override
    public void encodeFinished(List<Uri> selectUris) {
        final List<Item> decodeItems = new ArrayList<>(mSelectedItems);

        final List<Item> willDelete = new ArrayList<>();
        for (Item decodeItem : decodeItems) {
            for (Uri decodeUri : selectUris) {
                Uri item = FileUtils.contentUri2FileUri(getActivity(), decodeItem.uri);
                // Items that do not resolve to a file Uri can't match any path and are skipped.
                if (item != null) {
                    String path = item.getPath();
                    if (path.equals(decodeUri.getPath())) {
                        willDelete.add(decodeItem);
                    }
                }
            }
        }

        Log.d("jsmith17", "encodeSuccess:" + selectUris.size() + "; " + willDelete.size());

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                deletePhotos(willDelete);
            }
        }, 1000);
    }

    /**
     * While a previous encode is still ticking, the dialog is only shown again. Otherwise one
     * dialog is built and then reused with its progress reset; its cancel button only dismisses it
     * and does not stop the vault or the ticking thread.
     */
    private void showEncodeProgress() {
        if (encoding) {
            if (mEncodeDialog != null && !mEncodeDialog.isShowing()) {
                mEncodeDialog.show();
            }
            return;
        }
        if (mEncodeDialog == null) {
            mEncodeDialog = new AdDownloadDialog.Builder(getActivity())
                    .setMax(100).setListener(new AdDownloadDialog.CancelListener() {
                        @Override
                        public void cancelClicked() {
                            mEncodeDialog.dismiss();
                        }
                    })
                    .build();
            mEncodeDialog.setCanceledOnTouchOutside(false);
        } else {
            mEncodeDialog.updateProgress(0);
        }
        mEncodeDialog.show();
        mEncodeDialog.setComplete(false);

        mEncodeDialog.updateProgress(0);
        mEncodeDialog.updateProgressText(getString(R.string.picture_encode));

        // Paced progress updates shown while the vault encodes the selected files
        final int encodeTotal = mSelectedItems.size();
        // The ticks run on a timer and are not tied to the vault's real progress; the thread only
        // posts messages, and the handler makes all UI changes.
        Thread encodeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (int progress = 0; progress < encodeTotal; progress++) {
                    Message message = new Message();
                    message.what = MSG_ENCODE_PROGRESS;
                    message.arg1 = progress;
                    message.arg2 = encodeTotal;
                    try {
                        // More than 2 items tick every 500 ms, fewer tick every second: 4 items
                        // take about 2 s, 2 items about 2 s and 1 item about 1 s.
                        if (encodeTotal > 2) {
                            Thread.sleep(500);
                        } else {
                            Thread.sleep(1000);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    mHandler.sendMessage(message);
                }

                mHandler.sendEmptyMessage(MSG_ENCODE_FINISH);
            }
        });
        encodeThread.start();
    }

    /**
     * Works only with exactly one selected photo, and shows a toast otherwise. The photo's content
     * Uri is turned into a file path and then a file Uri, which goes to the share screen in
     * share-only mode.
     */
    public void shareOneImage() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (mSelectedItems == null || mSelectedItems.size() != 1) {
            Toast.makeText(getActivity(), "請選擇單張圖片分享", Toast.LENGTH_SHORT).show();
            return;
        }

        Item item = mSelectedItems.get(0);
        if (SelectionChecker.assertAddSelection(getActivity(), item)) {
            Uri contentUri = item.getContentUri();
            String path = PathUtils.getPath(getActivity(), contentUri);
            File file = new File(path);
            Uri fileUri = Uri.fromFile(file);
            Intent intent = new Intent(getActivity(), EditShareActivity.class);
            intent.putExtra("image_uri", fileUri);
            intent.putExtra("from", "_from_folder_detail");
            intent.putExtra("start_type", EditResultActivity.ResultType.OnlyShareResult);
            intent.putExtra("share_from", "share_from_album");
            startActivity(intent);
        }
    }

    /**
     * Same single-selection rule as shareOneImage, except that any other count returns without a
     * message; the file Uri opens the beauty editor.
     */
    public void editOneImage() {
        FragmentActivity activity2 = getActivity();
        if (activity2 == null) {
            return;
        }

        if (mSelectedItems == null || mSelectedItems.size() != 1) {
            return;
        }

        Item item = mSelectedItems.get(0);
        if (SelectionChecker.assertAddSelection(getActivity(), item)) {
            Uri contentUri = item.getContentUri();
            String path = PathUtils.getPath(getActivity(), contentUri);
            File file = new File(path);
            Uri fileUri = Uri.fromFile(file);
            Intent intent = new Intent(getActivity(), BeautyActivity.class);
            intent.putExtra("from", "gallery_folder_detail");
            intent.putExtra("beauty_input_uri", fileUri);
            startActivity(intent);
        }
    }
}
