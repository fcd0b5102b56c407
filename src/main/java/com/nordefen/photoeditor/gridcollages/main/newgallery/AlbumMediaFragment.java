/*
 * Shows the media of one album as a four-column grid and lets the user select, delete, share, edit
 * or move photos into the vault. The loader callback fills `items`, and the adapter is given that
 * same list, so adapter positions index `items` directly. A tap either goes to the host activity
 * or, in multi-select mode, toggles membership in `selectedItems`, which every bulk action reads.
 * Deletion runs as a chain of handler messages behind a modal dialog, and vault encoding shows
 * timed progress until `encodeFinished` removes the originals. The host activity is cast to
 * GalleryMain2Activity and MenuUpdateListener throughout, so it must be both.
 */
package com.nordefen.photoeditor.gridcollages.main.newgallery;

import android.annotation.SuppressLint;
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
import com.nordefen.photoeditor.gridcollages.album.fragment.BaseVaultFragment;
import com.nordefen.photoeditor.gridcollages.album.fragment.SelectionPage;
import com.nordefen.photoeditor.gridcollages.album.ui.adapter.MediaListAdapter;
import com.nordefen.photoeditor.gridcollages.album.vault.VaultDataManager;
import com.nordefen.photoeditor.gridcollages.beauty.activity.BeautyActivity;
import com.nordefen.photoeditor.gridcollages.camera.activity.CameraActivity;
import com.nordefen.photoeditor.gridcollages.common.views.AdDownloadDialog;
import com.nordefen.photoeditor.gridcollages.main.activity.EditResultActivity;
import com.nordefen.photoeditor.gridcollages.main.media.LocalBitmapLoader;
import com.nordefen.photoeditor.gridcollages.matisse.internal.loader.AlbumMediaLoader;
import com.nordefen.photoeditor.gridcollages.matisse.internal.utils.PathUtils;
import com.nordefen.photoeditor.gridcollages.matisse.internal.utils.SelectionChecker;
import com.nordefen.photoeditor.gridcollages.matisse.internal.entity.Album;
import com.nordefen.photoeditor.gridcollages.matisse.internal.entity.Item;
import com.nordefen.photoeditor.gridcollages.util.AppUtils2;
import com.nordefen.photoeditor.gridcollages.util.FileUtils;
import com.fentedex.cfilter.utils.DeviceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumMediaFragment extends BaseVaultFragment implements View.OnClickListener, MediaListAdapter.ItemClickListener, VaultDataManager.EncodeFinishedCallback, AlbumMediaLoader.LoaderCallbacks, SelectionPage {

    /**
     * True from the moment the delete dialog is shown until the chain ends, the user cancels or
     * the dialog is dismissed. Each MSG_DELETE_NEXT step checks it, so clearing it stops the chain
     * before the next photo.
     */
    public boolean deleting;
    private RecyclerView recyclerView;
    private RelativeLayout noPictureLayout;
    private MediaListAdapter adapter;
    private View loadingLayout;
    private AlbumMediaLoader mediaLoader;
    private Album album;
    private AlertDialog deleteDialog;
    /**
     * Message codes for `handler`; their values only need to be distinct from one another.
     */
    private final int MSG_SHOW_DELETE_DIALOG = 16;
    private final int MSG_UPDATE_DELETE_DIALOG = 17;
    private final int MSG_DELETE_NEXT = 18;
    private final int MSG_DELETE_DONE = 19;
    private final int MSG_ENCODE_PROGRESS = 20;
    private final int MSG_ENCODE_DONE = 21;
    /**
     * Holds the full grid contents, including date headers, capture tiles and ad rows, in adapter
     * order. Positions passed to the click callbacks index this list.
     */
    private int pendingCount = 0;
    private final int SPAN_COUNT = 4;
    private boolean multipleMode = false;
    private List<Item> items = new ArrayList<>();
    /**
     * Shared with the delete chain: deleteCheckedPhotos passes this same list as the message
     * object, so any change to the selection while the chain runs changes which items it still
     * visits.
     */
    private List<Item> selectedItems = new ArrayList<>();
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_SHOW_DELETE_DIALOG:
                    deleting = true;
                    showDeleteDialog();
                    break;
                case MSG_UPDATE_DELETE_DIALOG:
                    updateDeleteDialog(msg.arg1, msg.arg2);
                    break;
                // Deletes one photo per message and re-posts itself with the next index after 100
                // ms. If a position is 2 of 5, the dialog shows "3/5", item 2 is deleted, and
                // index 3 is queued. When the index reaches the list size, or `deleting` has been
                // cleared, MSG_DELETE_DONE is posted 1200 ms later instead.
                case MSG_DELETE_NEXT:
                    List<Item> deleteItems = (List<Item>) msg.obj;
                    int doingPosition = msg.arg1;
                    if (doingPosition < deleteItems.size() && deleting) {
                        Message message = new Message();
                        message.what = MSG_UPDATE_DELETE_DIALOG;
                        message.arg1 = doingPosition + 1;
                        message.arg2 = deleteItems.size();
                        handler.sendMessage(message);
                        Item item = deleteItems.get(doingPosition);
                        // The item leaves `items` only if the delete call reports success, so
                        // photos that fail to delete stay in the grid.
                        if (LocalBitmapLoader.deletePhoto(getActivity(), item)) {
                            items.remove(item);
                        }
                        Message msg2 = new Message();
                        msg2.what = MSG_DELETE_NEXT;
                        msg2.obj = deleteItems;
                        msg2.arg1 = doingPosition + 1;
                        handler.sendMessageDelayed(msg2, 100);
                    } else {
                        handler.sendEmptyMessageDelayed(MSG_DELETE_DONE, 1200);
                    }
                    break;
                case MSG_DELETE_DONE:
                    deleting = false;
                    resetMultipleMode();
                    // With nothing left, the dialog is closed here and the empty view shown.
                    // Otherwise the activity reloads, and onAlbumMediaLoad closes the dialog when
                    // the new data arrives.
                    if (items.size() == 0) {
                        if (deleteDialog != null) {
                            deleteDialog.dismiss();
                            deleteDialog = null;
                        }
                        noPictureLayout.setVisibility(View.VISIBLE);
                    } else {
                        GalleryMain2Activity activity = (GalleryMain2Activity) getActivity();
                        activity.reLoadData();
                    }
                    break;
                case MSG_ENCODE_PROGRESS:
                    encoding = true;
                    int position = msg.arg1;
                    int total = msg.arg2;
                    // Progress is a rounded-down percentage, for example position 1 of 3 gives 33.
                    // Updates are dropped while the dialog is hidden, but the counter keeps
                    // running.
                    if (position <= total) {
                        if (adDialog != null && adDialog.isShowing()) {
                            int progress = (int) (position * 100 * 1.0f / total);
                            adDialog.updateProgress(progress);
                            adDialog.updateProgressText(getString(R.string.picture_encode), "(" + position + "/" + total + ")");
                        }
                    }
                    break;
                case MSG_ENCODE_DONE:
                    // Runs even when the dialog has been dismissed, so reopening it shows the
                    // finished state.
                    encoding = false;
                    if (null != adDialog) {
                        adDialog.updateProgress(100);
                        adDialog.setComplete(true, R.string.picture_encode_success);
                    }
                    break;
            }
        }
    };
    /**
     * Never reassigned in this class, so onAlbumMediaLoad always takes the date-grouped branch.
     */
    private boolean groupByDate = true;
    private AdDownloadDialog adDialog;
    /**
     * Set by the first progress message and cleared on MSG_ENCODE_DONE. While it is true,
     * showEncodeProgress only re-shows the dialog and does not start a second progress thread.
     */
    private boolean encoding = false;
    private int itemSpacing;

    /**
     * `limit` and `imageTarget` are fields inherited from BaseVaultFragment and are assigned
     * directly on the new instance.
     */
    public static AlbumMediaFragment newInstance(int limit, int imageTarget) {
        AlbumMediaFragment fragment = new AlbumMediaFragment();
        fragment.limit = limit;
        fragment.imageTarget = imageTarget;
        return fragment;
    }

    /**
     * Creates the loader once and reuses it. If the activity has no default album, nothing is
     * loaded and the loading view set in onViewCreated stays visible.
     */
    private void loadMedia() {
        if (null == mediaLoader) {
            mediaLoader = new AlbumMediaLoader();
        }
        GalleryMain2Activity activity = (GalleryMain2Activity) getActivity();
        album = activity.getDefaultAlbum();
        if (album != null) {
            mediaLoader.onCreate(getActivity(), this);
            mediaLoader.restartLoad(album, true);
        }
    }

    /**
     * In multi-select mode the title reads selected/real, for example "2/6". Otherwise it is the
     * album's display name, which needs `album` to be non-null.
     */
    private void updateToolbar() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            String title = "";
            items.size();
            int selectedSize = selectedItems.size();
            int realItemsSize = countRealItems();
            title = selectedSize + "/" + realItemsSize;
            if (!getMultipleMode()) {
                title = album.getDisplayName(getActivity());
            }
            ((GalleryMain2Activity) activity).updateToolbarTitle(title);
            ((MenuUpdateListener) activity).updateMenu(1);
        }
    }

    /**
     * Counts only real photos, leaving out ad, capture and date rows. A list with 2 date headers,
     * 1 capture tile and 6 photos gives 6.
     */
    private int countRealItems() {
        int count = 0;
        if (items.size() != 0) {
            for (Item item : items) {
                if (item.isAD() || item.isCapture() || item.isDate()) {
                } else {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * The view fields are bound in onViewCreated, which runs before this method, so recyclerView
     * and noPictureLayout are available here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new MediaListAdapter(getContext(), recyclerView);
        adapter.registerItemClickListener(this);
        itemSpacing = DeviceUtils.dpToPx(getActivity(), 2);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT);
        // Every other view type takes one of the four columns.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View types 3 and 4 take the whole row
                if (adapter.getItemViewType(position) == 3
                        || adapter.getItemViewType(position) == 4) {
                    return SPAN_COUNT;
                } else {
                    return 1;
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Each cell gets 2 dp on every side, and the list gets the same padding. Two
                // neighbours are therefore 4 dp apart, and the outer edge is also 4 dp (2 dp
                // padding plus 2 dp offset), so the border matches the inner gaps.
                outRect.set(itemSpacing, itemSpacing, itemSpacing, itemSpacing);
            }
        });
        recyclerView.setPadding(itemSpacing, itemSpacing, itemSpacing, itemSpacing);
        recyclerView.setAdapter(adapter);

        noPictureLayout.setOnClickListener(this);
        // Loading starts only after the adapter is attached, because the load callback writes into
        // it.
        loadMedia();
    }

    @Override
    public void onAlbumMediaLoad(Cursor cursor) {
        // A reload can follow a delete chain, and any open delete dialog is closed as soon as
        // fresh data arrives.
        if (deleteDialog != null) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }
        List<Item> result = new ArrayList<>();

        if (groupByDate) {
            MatrixCursor groupedCursor = AppUtils2.groupItems(cursor, false);
            if (groupedCursor != null && !groupedCursor.isClosed()) {
                while (groupedCursor.moveToNext()) {
                    Item item = Item.valueOf(groupedCursor);
                    // Keeps date headers and capture tiles as they are, and keeps media rows only
                    // when they have both a MIME type and a content URI. Rows missing either never
                    // reach the grid.
                    if (item.isDate() || item.isCapture() || (item.mimeType != null && item.getContentUri() != null)) {
                        result.add(item);
                    }
                }
            }
        } else {
            while (cursor.moveToNext()) {
                Item item = Item.valueOf(cursor);
                if (item.isDate() || item.isCapture() || (item.mimeType != null && item.getContentUri() != null)) {
                    result.add(item);
                }
            }
        }

        // The existing list is cleared and refilled rather than replaced, so the adapter keeps
        // holding the same list object as `items`.
        if (items != null) {
            items.clear();
        } else {
            items = new ArrayList<>();
        }
        items.addAll(result);
        adapter.setData(items);
        adapter.notifyDataSetChanged();
        if (items.size() == 0) {
            loadingLayout.setVisibility(View.GONE);
            noPictureLayout.setVisibility(View.VISIBLE);

        } else {
            noPictureLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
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
     * Returns true when the back press was used to leave multi-select mode, so the caller should
     * not handle it further.
     */
    public boolean onBack() {
        if (multipleMode) {
            resetMultipleMode();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The empty-album view doubles as a shortcut that opens the camera.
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
        View rootView = inflater.inflate(R.layout.fragment_main_media, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the adapter's ad resources only when the fragment itself is destroyed, not when
        // just its view is.
        adapter.releaseAdRes();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The loader exists by now because onActivityCreated calls loadMedia before any view can
        // be destroyed.
        mediaLoader.onDestroy();
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(View view, Item item, int position) {
        // A missing path or a file no longer on disk is reported with a toast, and the click goes
        // no further, in either mode.
        if (item.path == null) {
            Toast.makeText(getActivity(), getString(R.string.the_picture_does_not_exist_or_is_damaged), Toast.LENGTH_SHORT).show();
            return;
        } else {
            if (!new File(item.path).exists()) {
                Toast.makeText(getActivity(), getString(R.string.the_picture_does_not_exist_or_is_damaged), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (!multipleMode) {
            GalleryMain2Activity activity = (GalleryMain2Activity) getActivity();
            activity.onItemClick(view, item, position);
        } else {
            // Uses items.get(position) rather than the `item` argument, which relies on adapter
            // positions matching `items` one to one.
            if (selectedItems.contains(items.get(position))) {
                cancelPhotoSelect(view, position);
            } else {
                checkOneImage(view, position);
            }
        }
    }

    @Override
    public void onItemLongClick(View view, Item item, int position) {
        if (item.path == null) {
            Toast.makeText(getActivity(), getString(R.string.the_picture_does_not_exist_or_is_damaged), Toast.LENGTH_SHORT).show();
            return;
        } else {
            if (!new File(item.path).exists()) {
                Toast.makeText(getActivity(), getString(R.string.the_picture_does_not_exist_or_is_damaged), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        GalleryMain2Activity activity = (GalleryMain2Activity) getActivity();
        // Multi-select starts only when this configuration flag is true; otherwise a long press
        // does nothing after the file check.
        boolean isShieldLongClick = GalleryConfig.getInstance().isShieldLongClick();
        if (!isShieldLongClick) {
            return;
        }
        multipleMode = true;
        // Only an unselected photo is selected. A long press on a photo that is already selected
        // leaves the selection as it is.
        if (!selectedItems.contains(items.get(position))) {
            checkOneImage(view, position);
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
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        noPictureLayout = (RelativeLayout) view.findViewById(R.id.rl_no_picture);
        loadingLayout = view.findViewById(R.id.loading_layout);
        // Stays visible until a load result arrives or setData receives a null album.
        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The toolbar title and menu are reset even when the fragment was not in multi-select mode.
     * The selection is cleared, and the grid redrawn, only when it was.
     */
    public void resetMultipleMode() {
        if (multipleMode) {
            multipleMode = false;
            if (selectedItems != null) {
                selectedItems.clear();
            }
            if (items != null) {
                for (Item item : items) {
                    item.checked = false;
                }
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        FragmentActivity activity = getActivity();
        if (activity != null) {
            GalleryMain2Activity gallery = (GalleryMain2Activity) activity;
            gallery.updateToolbarTitle(R.string.gallery_main_my_album);
            ((MenuUpdateListener) activity).updateMenu(1);
        }
    }

    /**
     * Does nothing until loadMedia has created the loader. A new album restarts loading from
     * scratch; a null album shows the empty view instead.
     */
    public void setData(Album album) {
        if (null != mediaLoader) {
            if (album != null) {
                this.album = album;
                mediaLoader.onDestroy();
                mediaLoader.onCreate(getActivity(), this);
                mediaLoader.restartLoad(this.album, true);
            } else {
                loadingLayout.setVisibility(View.GONE);
                noPictureLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Removes the photo from `selectedItems` as well as unchecking it, so it is only safe to call
     * outside a loop over `selectedItems`.
     */
    public void cancelPhotoSelect(View view, int position) {
        items.get(position).checked = false;
        adapter.notifyItemChanged(position);
        selectedItems.remove(items.get(position));
        updateToolbar();
    }

    /**
     * Unchecks the cell but leaves `selectedItems` unchanged. encodeImages calls it while indexing
     * through that list and removes the items itself after the loop.
     */
    public void cancelPhotoSelectForLoop(View view, int position) {
        items.get(position).checked = false;
        adapter.notifyItemChanged(position);
        updateToolbar();
    }

    /**
     * Adds without a duplicate check; both callers first check that the item is not already
     * selected.
     */
    public void checkOneImage(View view, int position) {
        items.get(position).checked = true;
        selectedItems.add(items.get(position));
        adapter.notifyItemChanged(position);
        updateToolbar();
    }

    /**
     * Deletes synchronously, without a progress dialog. It then drops the items from the grid,
     * leaves multi-select mode and asks the activity to reload.
     */
    public void deletePhotos(List<Item> selectedItems) {
        for (Item item : selectedItems) {
            Log.d("lianglei", "deletePhoto: " + FileUtils.deleteImage(getActivity(), item));
        }
        items.removeAll(selectedItems);
        resetMultipleMode();
        GalleryMain2Activity activity = (GalleryMain2Activity) getActivity();
        if (activity != null)
            activity.reLoadData();
    }

    /**
     * Returns how many photos were queued, or 0 when nothing is selected or the host is not a
     * GalleryMain2Activity. The real work happens later on the handler.
     */
    public int deleteCheckedPhotos() {
        int result = 0;
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof GalleryMain2Activity) {
            List<Item> checkedPhotos = selectedItems;
            if (checkedPhotos != null && checkedPhotos.size() >= 1) {
                // Queued ahead of the first delete step so that `deleting` is already true when
                // that step checks it. In the other order, the chain would go straight to
                // MSG_DELETE_DONE.
                handler.sendEmptyMessage(MSG_SHOW_DELETE_DIALOG);

                Message msg = new Message();
                msg.what = MSG_DELETE_NEXT;
                msg.arg1 = 0;
                msg.obj = checkedPhotos;
                handler.sendMessage(msg);

                result = checkedPhotos.size();
            }
        }
        return result;
    }

    public void shareOneImage() {
        if (getActivity() != null) {
            // Works only with exactly one selected photo and turns its content URI into a file URI
            // for the result screen. Any other count shows a toast.
            if (selectedItems != null && selectedItems.size() == 1) {
                Item item = selectedItems.get(0);
                if (SelectionChecker.assertAddSelection(getActivity(), item)) {
                    Uri uri = item.getContentUri();
                    String path = PathUtils.getPath(getActivity(), uri);
                    File file = new File(path);
                    final Uri imageUri = Uri.fromFile(file);
                    Intent intent = new Intent(getActivity(), EditResultActivity.class);
                    intent.putExtra("image_uri", imageUri);
                    intent.putExtra("from", "_from_folder_detail");
                    intent.putExtra("start_type", EditResultActivity.ResultType.OnlyShareResult);
                    startActivity(intent);
                }
            } else {
                Toast.makeText(getActivity(), "請選擇單張圖片分享", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Same single-selection rule as shareOneImage, but it opens the beauty editor, and it does
     * nothing at all when the count is not one.
     */
    public void editOneImage() {
        if (getActivity() != null) {
            if (selectedItems != null && selectedItems.size() == 1) {
                Item item = selectedItems.get(0);
                if (SelectionChecker.assertAddSelection(getActivity(), item)) {
                    Uri uri = item.getContentUri();
                    String path = PathUtils.getPath(getActivity(), uri);
                    File file = new File(path);
                    final Uri imageUri = Uri.fromFile(file);
                    Intent intent = new Intent(getActivity(), BeautyActivity.class);
                    intent.putExtra("from", "gallery_folder_detail");
                    intent.putExtra("beauty_input_uri", imageUri);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Photos rejected by the selection check are unchecked and dropped from the selection. The
     * rest are converted to file URIs and handed to the vault. Returns the number of photos sent.
     */
    public int encodeImages() {
        int result = 0;
        if (selectedItems != null) {
            List<Item> removes = new ArrayList<>();
            List<Uri> encodeImageUris = new ArrayList<Uri>();
            for (int i = 0; i < selectedItems.size(); i++) {
                if (!SelectionChecker.assertAddSelection(getActivity(), selectedItems.get(i), true)) {
                    removes.add(selectedItems.get(i));
                    int position = items.indexOf(selectedItems.get(i));
                    if (position >= 0) {
                        cancelPhotoSelectForLoop(null, position);
                    }
                } else {
                    encodeImageUris.add(FileUtils.contentUri2FileUri(getContext(), selectedItems.get(i).getContentUri()));
                }
            }
            // Rejected items are removed only after the loop, so the index loop over
            // `selectedItems` does not skip entries.
            selectedItems.removeAll(removes);
            if (encodeImageUris.size() > 0) {
                // Called after the rejects are removed, so the progress total, which is read from
                // `selectedItems`, equals the number of URIs sent.
                showEncodeProgress();
                VaultDataManager.getInstance().registerVaultCallback(this).itemsToPrivacy(encodeImageUris, 1);
            }
            result = encodeImageUris.size();
        }
        return result;
    }

    /**
     * Collects each selected item whose file-URI path matches the path of an entry in
     * `failedUris`, then passes that list to deletePhotos one second later. It iterates over a
     * copy because deletePhotos resets the selection.
     */
    @Override
    public void encodeFinished(List<Uri> failedUris) {
        List<Item> copyItems = new ArrayList<>(selectedItems);
        final List<Item> encodeSuccessItems = new ArrayList<>();
        for (Item selectedItem : copyItems) {
            for (Uri failedUri : failedUris) {
                Uri uri = FileUtils.contentUri2FileUri(getActivity(), selectedItem.uri);
                if (uri != null) {
                    if (uri.getPath().equals(failedUri.getPath())) {
                        encodeSuccessItems.add(selectedItem);
                    }
                }
            }
        }
        Log.d("lianglei17", "encodeSuccess:" + failedUris.size() + "; " + encodeSuccessItems.size());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 加密成功后，删除原文件
                deletePhotos(encodeSuccessItems);
            }
        }, 1000);
    }

    public int getCheckedPhotoNumber() {
        if (selectedItems != null) {
            return selectedItems.size();
        }
        return 0;
    }

    public boolean getMultipleMode() {
        return multipleMode;
    }

    /**
     * The dialog can be closed only with its cancel button: outside touches are ignored and the
     * key listener swallows every key, including back. Both cancelling and any dismissal clear
     * `deleting`, which ends the chain at its next step.
     */
    public void showDeleteDialog() {
        deleteDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.multiple_photo_delete_dialog_title)
                .setMessage(getActivity().getString(R.string.multiple_photo_delete_dialog_message, ""))
                .setNegativeButton(R.string.cancel_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleting = false;
                        resetMultipleMode();
                        dialog.dismiss();
                    }
                }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        deleting = false;
                    }
                })
                .create();
        deleteDialog.setCanceledOnTouchOutside(false);
        deleteDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });
        deleteDialog.show();
    }

    /**
     * Finds the platform message view inside the built dialog and writes the count, for example
     * "3/10".
     */
    public void updateDeleteDialog(int doingItems, int allItems) {
        if (deleteDialog != null) {
            TextView msgTv = (TextView) deleteDialog.findViewById(android.R.id.message);
            msgTv.setText(getActivity().getString(R.string.multiple_photo_delete_dialog_message, doingItems + "/" + allItems));
        }
    }

    /**
     * The host activity must implement this; this class only ever passes 1 as the menu group.
     */
    public interface MenuUpdateListener {
        void updateMenu(int menuGroup);
    }

    /**
     * The progress comes from a timer thread, not from the vault. The thread sends one message per
     * selected photo, waiting 500 ms each when there are more than 2 photos and 1000 ms otherwise.
     * With 4 photos, the dialog shows 0, 25, 50 and 75 percent and then 100 on MSG_ENCODE_DONE.
     */
    private void showEncodeProgress() {
        if (encoding) {
            if (null != adDialog && !adDialog.isShowing()) {
                adDialog.show();
            }
        } else {
            if (null == adDialog) {
                adDialog = new AdDownloadDialog.Builder(getActivity())
                        .setMax(100)
                        .setListener(new AdDownloadDialog.CancelListener() {
                            @Override
                            public void cancelClicked() {
                                // Cancelling only hides the dialog. The progress thread and the
                                // vault work keep running.
                                adDialog.dismiss();
                            }
                        }).build();
                adDialog.setCanceledOnTouchOutside(false);
            } else {
                // A reused dialog is reset to zero before it is shown again.
                adDialog.updateProgress(0);
            }
            adDialog.show();
            adDialog.setComplete(false);
            adDialog.updateProgress(0);
            adDialog.updateProgressText(getString(R.string.picture_encode));
            final int total = selectedItems.size();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < total; i++) {
                        Message msg = new Message();
                        msg.what = MSG_ENCODE_PROGRESS;
                        // Positions run from 0 to total - 1, so these steps never reach 100
                        // percent; MSG_ENCODE_DONE sets that.
                        msg.arg1 = i;
                        msg.arg2 = total;
                        try {
                            if (total > 2) {
                                Thread.sleep(500);
                            } else {
                                Thread.sleep(1000);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        handler.sendMessage(msg);
                    }
                    handler.sendEmptyMessage(MSG_ENCODE_DONE);
                }
            }).start();
        }
    }
}
