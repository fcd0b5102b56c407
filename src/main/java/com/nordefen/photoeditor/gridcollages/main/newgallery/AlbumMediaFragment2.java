/*
 * Shows a two-level gallery inside a GalleryMain2Activity host: a three-column grid of albums and,
 * after an album is tapped, a four-column grid of that album's media loaded through
 * AlbumMediaLoader. A long press, when GalleryConfig allows it, enters a multiple-selection mode.
 * The items held in checkedItems then drive the delete, vault encode, edit and share actions that
 * the host invokes. Deletion and progress reporting run as chains of messages on the fragment's
 * Handler, one photo per message, with short delays between steps. Encoding hands file URIs to
 * VaultDataManager and shows a timed progress dialog. When encodeFinished reports which files were
 * encoded, the matching originals are deleted. The host is cast to both GalleryMain2Activity and
 * MenuCallback, so it must be both.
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
import com.nordefen.photoeditor.gridcollages.album.ui.adapter.AlbumListAdapter;
import com.nordefen.photoeditor.gridcollages.album.ui.adapter.MediaListAdapter;
import com.nordefen.photoeditor.gridcollages.album.vault.VaultDataManager;
import com.nordefen.photoeditor.gridcollages.beauty.activity.BeautyActivity;
import com.nordefen.photoeditor.gridcollages.camera.activity.CameraActivity;
import com.nordefen.photoeditor.gridcollages.common.views.AdDownloadDialog;
import com.nordefen.photoeditor.gridcollages.main.activity.EditResultActivity;
import com.nordefen.photoeditor.gridcollages.main.media.LocalBitmapLoader;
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
 * Implements the adapter click listeners, the vault encode callback and the loader callbacks
 * itself, so this one instance is what gets registered with each of them.
 */
public class AlbumMediaFragment2 extends BaseVaultFragment implements View.OnClickListener,
        AlbumListAdapter.OnAlbumClickListener,
        MediaListAdapter.ItemClickListener, VaultDataManager.EncodeFinishedCallback,
        AlbumMediaLoader.LoaderCallbacks, SelectionPage {

    /**
     * Rows of the open album as built by onAlbumMediaLoad, including date, capture and ad rows;
     * click positions index straight into this list, and it is cleared and refilled in place once
     * it exists.
     */
    private List<Item> items;
    /**
     * True while selection is active; item taps then toggle selection instead of being passed to
     * the host.
     */
    private boolean multipleMode;
    private AlertDialog deleteDialog;
    private RelativeLayout noPictureLayout;
    private AdDownloadDialog encodeProgressDialog;
    /**
     * Message codes handled by the handler below; the delete codes form a self-reposting chain and
     * the encode codes carry reports from the timed progress thread.
     */
    private static final int MSG_SHOW_DELETE_DIALOG = 16;
    private static final int MSG_UPDATE_DELETE_DIALOG = 17;
    private static final int MSG_DELETE_NEXT = 18;
    private static final int MSG_DELETE_FINISHED = 19;
    private static final int MSG_ENCODE_PROGRESS = 20;
    private static final int MSG_ENCODE_DONE = 21;
    private RecyclerView albumRecyclerView, mediaRecyclerView;
    private AlbumListAdapter albumAdapter;
    private MediaListAdapter mediaAdapter;
    /**
     * Column count of the album grid only; the media grid sets its own four columns directly.
     */
    private static final int spanCount = 3;
    private AlbumMediaLoader matisseLoader = null;
    /**
     * Selected items in the order they were picked; the delete and encode paths work on this very
     * list object rather than on a snapshot.
     */
    private List<Item> checkedItems = new ArrayList<>();

    /**
     * Built with the no-argument constructor, so it runs messages on the looper of the thread that
     * creates the fragment, one at a time in arrival order. That ordering is what lets the
     * show-dialog message take effect before the first delete step checks deleting.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            final List<Item> currentList;
            switch (msg.what) {
                case MSG_SHOW_DELETE_DIALOG:
                    deleting = true;
                    showDeleteDialog();
                    break;
                case MSG_UPDATE_DELETE_DIALOG:
                    updateDeleteDialog(msg.arg1, msg.arg2);
                    break;
                case MSG_DELETE_NEXT:
                    // obj carries the list being deleted and arg1 the index of the next item; each
                    // step handles exactly one item and then reposts itself with the next index.
                    currentList = (List<Item>) msg.obj;
                    int index = msg.arg1;
                    // The chain stops early once deleting turns false, which both the Cancel
                    // button and the dialog's dismiss listener do. Example: with 3 items, steps
                    // run for index 0, 1 and 2, and the step for index 3 posts the finish message.
                    if (index < currentList.size() && deleting) {
                        Message m = new Message();
                        m.what = MSG_UPDATE_DELETE_DIALOG;
                        // Progress is one-based: before the item at index 0 of 3 is deleted, the
                        // dialog shows 1/3.
                        m.arg1 = index + 1;
                        m.arg2 = currentList.size();
                        handler.sendMessage(m);

                        Item item = currentList.get(index);
                        boolean deleteSuccess = LocalBitmapLoader.deletePhoto(getActivity(), item);
                        // Only items whose deletion succeeded leave items; a failed one stays in
                        // the list.
                        if (deleteSuccess) {
                            items.remove(item);
                        }

                        Message message = new Message();
                        message.what = MSG_DELETE_NEXT;
                        message.obj = currentList;
                        message.arg1 = index + 1;
                        // The 100 ms gap between items lets the progress text redraw and lets a
                        // Cancel tap be handled before the next deletion starts.
                        handler.sendMessageDelayed(message, 100);
                    } else {
                        // The 1200 ms pause keeps the dialog on screen with its final count before
                        // the finish step runs.
                        handler.sendEmptyMessageDelayed(MSG_DELETE_FINISHED, 1200);
                    }
                    break;
                case MSG_DELETE_FINISHED:
                    deleting = false;
                    // Clears the selection and restores the album title before deciding where to
                    // go next.
                    resetMultipleMode();
                    // With no rows left, the dialog is closed here and onBack returns to the album
                    // grid. Otherwise the dialog stays open until onAlbumMediaLoad or Cancel
                    // dismisses it, and the host is asked to reload.
                    if (items.size() == 0) {
                        if (deleteDialog != null) {
                            deleteDialog.dismiss();
                            deleteDialog = null;
                        }
                        onBack();
                    } else
                        ((GalleryMain2Activity) getActivity()).reLoadData();
                    break;
                case MSG_ENCODE_PROGRESS:
                    encoding = true;
                    int process = msg.arg1;
                    int totalCount = msg.arg2;
                    // arg1 is the step index and arg2 the total. The thread sends steps 0 to
                    // total-1, so four items show 0, 25, 50 and 75, and MSG_ENCODE_DONE then fills
                    // the bar to 100. Updates are skipped once the dialog is closed.
                    if (process <= totalCount && encodeProgressDialog != null && encodeProgressDialog.isShowing()) {
                        encodeProgressDialog.updateProgress((int) (process * 100 * 1.0F / totalCount));
                        encodeProgressDialog.updateProgressText(getString(R.string.picture_encode), "(" + process + "/" + totalCount + ")");
                    }
                    break;
                case MSG_ENCODE_DONE:
                    // Clearing encoding makes the next showEncodeProgress start a fresh run
                    // instead of only showing the dialog again.
                    encoding = false;
                    if (encodeProgressDialog != null) {
                        encodeProgressDialog.updateProgress(100);
                        encodeProgressDialog.setComplete(true, R.string.picture_encode_success);
                    }
                    break;
            }
        }
    };
    /**
     * Album whose media is currently loaded; it supplies the toolbar title and is reloaded by
     * setData.
     */
    private Album currentAlbum = null;
    private int loadCount = 0;
    private View rootView;
    /**
     * Public flag read by the delete chain; clearing it from anywhere stops the chain at its next
     * step.
     */
    public boolean deleting = false;

    /**
     * tabIndex and albumType are fields inherited from BaseVaultFragment; they are set here before
     * the fragment is attached.
     */
    public static AlbumMediaFragment2 newInstance(int tabIndex, int albumType) {
        AlbumMediaFragment2 fragment = new AlbumMediaFragment2();
        fragment.tabIndex = tabIndex;
        fragment.albumType = albumType;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Groups the loader cursor through AppUtils2.groupItems and keeps date and capture rows plus
     * any row that has both a mime type and a content URI. A null or closed grouped cursor yields
     * an empty list, which onAlbumMediaLoad treats as an empty album.
     */
    private List<Item> buildItemList(Cursor c) {
        List<Item> tempGalleryInfos = new ArrayList<>();
        MatrixCursor currentCursor = AppUtils2.groupItems(c, false);
        if (currentCursor != null && !currentCursor.isClosed()) {
            while (currentCursor.moveToNext()) {
                Item currentItem = Item.valueOf(currentCursor);
                if (currentItem.isDate() || currentItem.isCapture() || (currentItem.mimeType != null && currentItem.getContentUri() != null)) {
                    tempGalleryInfos.add(currentItem);
                }
            }
        }
        return tempGalleryInfos;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_other_album_media, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept so that switchRecyclerView can build either grid later if it is still missing.
        rootView = view;
        setupRecyclerViews(view);
    }

    //创建RecyclerView  其实就2个rv，相册和media rv
    private void setupRecyclerViews(View rootView) {
        // Tapping the empty-state layout opens the camera through onClick.
        noPictureLayout = (RelativeLayout) rootView.findViewById(R.id.rl_no_picture);
        noPictureLayout.setOnClickListener(this);

        // The 2 dp value is applied both as the offset on all four sides of each cell and as the
        // grid padding. Neighbouring cells are therefore 4 dp apart, and the outer edges also get
        // 2 + 2 = 4 dp.
        final int padding = DeviceUtils.dpToPx(getActivity(), 2);
        albumRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv_albums);
        albumRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), spanCount));
        albumRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(padding, padding, padding, padding);
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
            }
        });
        albumRecyclerView.setPadding(padding, padding, padding, padding);
        albumAdapter = new AlbumListAdapter(getActivity(), albumRecyclerView);
        albumAdapter.registerOnMediaClickListener(this);
        albumRecyclerView.setAdapter(albumAdapter);

        final int mediaPadding = DeviceUtils.dpToPx(getActivity(), 2);
        mediaRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv_media);
        mediaAdapter = new MediaListAdapter(getContext(), mediaRecyclerView);
        mediaAdapter.registerItemClickListener(this);

        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Rows of view type 3 or 4 span all four columns, so each fills a line of its own;
                // every other row takes a single cell.
                return (mediaAdapter.getItemViewType(position) == 3 || mediaAdapter.getItemViewType(position) == 4) ? 4 : 1;
            }
        });
        mediaRecyclerView.setLayoutManager(gridLayoutManager);
        mediaRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(mediaPadding, mediaPadding, mediaPadding, mediaPadding);
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
            }
        });
        mediaRecyclerView.setPadding(mediaPadding, mediaPadding, mediaPadding, mediaPadding);
        mediaRecyclerView.setAdapter(mediaAdapter);


        // Albums the host has already loaded are shown at once; otherwise the grid stays empty
        // until setData supplies them.
        List<Album> albums = ((GalleryMain2Activity) getActivity()).getAlbums();
        if (albums != null) {
            albumAdapter.setData(albums);
        }
    }

    //相册
    private void setupAlbumRecycler(View root) {
        // Builds only the album grid, with the same settings as setupRecyclerViews;
        // switchRecyclerView calls it when albumRecyclerView is still null.
        final int padding = DeviceUtils.dpToPx(getActivity(), 2);
        albumRecyclerView = (RecyclerView) root.findViewById(R.id.rv_albums);
        albumRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), spanCount));
        albumRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(padding, padding, padding, padding);
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
            }
        });
        albumRecyclerView.setPadding(padding, padding, padding, padding);

        //在相册rv中注册相册的点击监听器
        albumAdapter = new AlbumListAdapter(getActivity(), albumRecyclerView);
        albumAdapter.registerOnMediaClickListener(this);

        //给相册setdata数据，并且刷新显示
        albumRecyclerView.setAdapter(albumAdapter);
        List<Album> albums = ((GalleryMain2Activity) getActivity()).getAlbums();
        if (albums != null) {
            albumAdapter.setData(albums);
        }
    }

    //图片list
    private void setupMediaRecycler(View root) {
        // Builds only the media grid, with four columns and full-width rows for view types 3 and
        // 4; switchRecyclerView calls it when mediaRecyclerView is still null.
        final int padding = DeviceUtils.dpToPx(getActivity(), 2);
        mediaRecyclerView = (RecyclerView) root.findViewById(R.id.rv_media);
        mediaAdapter = new MediaListAdapter(getContext(), mediaRecyclerView);
        mediaAdapter.registerItemClickListener(this);

        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return (mediaAdapter.getItemViewType(position) == 3 || mediaAdapter.getItemViewType(position) == 4) ? 4 : 1;
            }
        });
        mediaRecyclerView.setLayoutManager(gridLayoutManager);
        mediaRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(padding, padding, padding, padding);
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
            }
        });
        mediaRecyclerView.setPadding(padding, padding, padding, padding);
        mediaRecyclerView.setAdapter(mediaAdapter);
    }

    /**
     * 刷新banner右侧的选中张数和title
     */
    private void refreshTitleAndMenu() {
        // The title reads checked over selectable. For example, three picks in an album of ten
        // rows, two of them date rows and one a capture row, gives 3/7. The host must implement
        // MenuCallback, and this fragment always passes index 2.
        FragmentActivity context = getActivity();
        if (context != null) {
            int totalCount = items.size();
            int checked = checkedItems.size();
            int selectable = countSelectableItems();
            String checkedStr = checked + "/" + selectable;
            ((GalleryMain2Activity) getActivity()).updateToolbarTitle(checkedStr);
            ((MenuCallback) context).updateMenu(2);
        }
    }

    /**
     * Implemented by the host activity; refreshTitleAndMenu and resetMultipleMode cast the
     * activity to it to refresh the menu.
     */
    public interface MenuCallback {
        void updateMenu(int fragmentIndex);
    }

    /**
     * 少了 广告 capture 日期后的数量
     */
    private int countSelectableItems() {
        // Counts only rows that can be picked, skipping ad, capture and date rows; an empty list
        // gives 0.
        if (items.size() == 0) return 0;
        int result = 0;
        for (Item item : items) {
            if (item.isAD() || item.isCapture() || item.isDate()) continue;
            result++;
        }
        return result;
    }

    /**
     * 判断是否处于多选模式，否，click会跳转到二级页面；是，会选中
     */
    public boolean getMultipleMode() {
        return multipleMode;
    }

    //重置多选
    public void resetMultipleMode() {
        // Item flags and checkedItems are cleared only when selection was active, but the title
        // and menu are refreshed on every call, so callers also use this to restore the album
        // title.
        if (multipleMode) {
            multipleMode = false;
            if (checkedItems != null) {
                checkedItems.clear();
            }
            if (items != null) {
                for (Item item : items) {
                    item.checked = false;
                }
            }
            if (mediaAdapter != null) {
                mediaAdapter.notifyDataSetChanged();
            }
        }

        // 重置刷新banner 标题 多选
        FragmentActivity context = getActivity();
        if (context != null) {
            // Falls back to the generic other-album title when no album is open or the album has
            // no display name.
            if (currentAlbum != null && currentAlbum.getDisplayName(getActivity()) != null) {
                ((GalleryMain2Activity) getActivity()).updateToolbarTitle(currentAlbum.getDisplayName(getActivity()));
            } else {
                ((GalleryMain2Activity) getActivity()).updateToolbarTitle(R.string.gallery_main_other_album);
            }
            ((MenuCallback) context).updateMenu(2);
        }
    }

    //click
    @Override
    public void onItemClick(final View view, final Item item, final int position) {
        // A null path or a file no longer on disk only shows a toast; the tap has no other effect.
        if (item.path == null) {
            Toast.makeText(getActivity(), getString(R.string.the_picture_does_not_exist_or_is_damaged), Toast.LENGTH_SHORT).show();
        } else {
            File file = new File(item.path);
            if (!file.exists()) {
                Toast.makeText(getActivity(), getString(R.string.the_picture_does_not_exist_or_is_damaged), Toast.LENGTH_SHORT).show();
            } else {
                if (!multipleMode) {
                    ((GalleryMain2Activity) getActivity()).onItemClick(view, item, position);
                } else {
                    // position is used as an index into items, so it must match the adapter
                    // position within that same list.
                    if (checkedItems.contains(items.get(position))) {
                        cancelPhotoSelect(view, position);
                    } else {
                        checkOneImage(view, position);
                    }
                }
            }
        }
    }

    @Override
    public void onItemLongClick(View view, final Item item, final int position) {
        if (item.path == null) {
            Toast.makeText(getActivity(), getString(R.string.the_picture_does_not_exist_or_is_damaged), Toast.LENGTH_SHORT).show();
        } else {
            File file = new File(item.path);
            if (!file.exists()) {
                Toast.makeText(getActivity(), getString(R.string.the_picture_does_not_exist_or_is_damaged), Toast.LENGTH_SHORT).show();
            } else {
                // A long press enters selection mode only when GalleryConfig allows it. An item
                // that is already selected stays selected. Each new pick is logged, with an extra
                // event on first launch.
                if (GalleryConfig.getInstance().isShieldLongClick()) {
                    multipleMode = true;
                    if (!checkedItems.contains(items.get(position))) {
                        checkOneImage(view, position);
                        if (AppUtils2.isFirstLaunch(getActivity())) {
                            AppUtils2.logEvent(getActivity(), "相册图片列表-选中图片-first");
                        }
                        AppUtils2.logEvent(getActivity(), "相册图片列表-选中图片");
                    }
                }
            }
        }
    }

    /**
     * Deletes each item's file through FileUtils and only logs the result. It then removes the
     * whole list from items whatever the outcome, resets the selection and asks the host to reload
     * if still attached.
     */
    public void deletePhotos(List<Item> items) {
        for (Item item : items) {
            Log.d("devlog", "deletePhoto: " + FileUtils.deleteImage(getActivity(), item));
        }
        this.items.removeAll(items);
        resetMultipleMode();
        //更新相册即可
        if (getActivity() != null)
            ((GalleryMain2Activity) getActivity()).reLoadData();
    }

    /**
     * 删除 接口回调 删除
     */
    @Override
    public void encodeFinished(List<Uri> list) {
        // Works on a snapshot so that later changes to the selection do not affect matching. An
        // item is kept when its content URI resolves to a file URI whose path equals the path of
        // one of the URIs the vault returned.
        List<Item> checkList = new ArrayList<>(checkedItems);
        final List<Item> classifyList = new ArrayList<>();
        for (final Item item : checkList) {
            for (Uri uri : list) {
                Uri fileUri = FileUtils.contentUri2FileUri(getActivity(), item.uri);
                if (fileUri != null && fileUri.getPath().equals(uri.getPath()))
                    classifyList.add(item);
            }
        }
        Log.d("devlog17", "encodeSuccess:" + list.size() + "; " + classifyList.size());
        // Deletion of the encoded originals runs one second later on the fragment's Handler.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                deletePhotos(classifyList);
            }
        }, 1_000);
    }

    /**
     * 更新弹出框的文本提示
     */
    public void updateDeleteDialog(int currentNum, int totalNum) {
        // Writes into the dialog's standard android.R.id.message view; the count is passed as one
        // string, such as 2/5, into the format resource.
        if (deleteDialog != null) {
            TextView messageView = (TextView) deleteDialog.findViewById(android.R.id.message);
            messageView.setText(getActivity().getString(R.string.multiple_photo_delete_dialog_message, currentNum + "/" + totalNum));
        }
    }

    /**
     * 展示一个弹出框，提示正在删除的进度
     */
    public void showDeleteDialog() {
        // A new dialog is built for each deletion. Its first message formats the resource with an
        // empty count until the first update arrives.
        deleteDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.multiple_photo_delete_dialog_title)
                .setMessage(getActivity().getString(R.string.multiple_photo_delete_dialog_message, ""))
                .setNegativeButton(R.string.cancel_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stops the delete chain at its next step and drops the selection; items
                        // already deleted stay deleted.
                        deleting = false;
                        resetMultipleMode();
                        dialog.dismiss();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                        // Any dismissal, including the one in onAlbumMediaLoad, also stops the
                        // chain.
                        deleting = false;
                    }
                })
                .create();
        // Outside touches are ignored and the key listener consumes every key, Back included, so
        // only Cancel or code can close the dialog.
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
     * 取消单个图片的选中
     *
     * @param view     取消选中的图片
     * @param position 图片所在集合的位置
     */
    public void cancelPhotoSelect(View view, int position) {
        // Clears the row flag, redraws just that cell, drops the item from checkedItems and
        // updates the count in the title.
        items.get(position).checked = false;
        mediaAdapter.notifyItemChanged(position);
        checkedItems.remove(items.get(position));
        refreshTitleAndMenu();
    }

    /**
     * 循环体中取消图片选中状态
     *
     * @param view     取消选中的图片
     * @param position 图片所在集合的位置
     */
    public void cancelPhotoSelectForLoop(View view, int position) {
        // Unlike cancelPhotoSelect, this leaves checkedItems untouched. That way encodeImages can
        // walk that list by index and remove the rejected items in a single removeAll afterwards.
        items.get(position).checked = false;
        mediaAdapter.notifyItemChanged(position);
        refreshTitleAndMenu();
    }

    /**
     * 选中单个图片
     *
     * @param view     选中的图片
     * @param position 图片所在集合的位置
     */
    public void checkOneImage(View view, int position) {
        // The flag drives the cell's checked look. Appending to checkedItems keeps the pick order,
        // and editOneImage and shareOneImage read the item at index 0.
        items.get(position).checked = true;
        checkedItems.add(items.get(position));
        mediaAdapter.notifyItemChanged(position);
        refreshTitleAndMenu();
    }

    /**
     * 删除选中的图片
     */
    public int deleteCheckedPhotos() {
        // Returns 0 when the host is not a GalleryMain2Activity or nothing is selected; otherwise
        // it starts the delete chain and returns the number of items queued.
        int len = 0;
        FragmentActivity context = getActivity();
        if (context == null || !(context instanceof GalleryMain2Activity)) {
            return len;
        }

        // This is the same list object as checkedItems, so the chain walks the live selection.
        List<Item> copyCheckItems = checkedItems;

        if (copyCheckItems == null || copyCheckItems.size() < 1) {
            return len;
        }

        // Both messages go to the same Handler in order, so the dialog exists and deleting is true
        // before the first delete step checks it.
        handler.sendEmptyMessage(MSG_SHOW_DELETE_DIALOG);
        Message message = new Message();
        message.what = MSG_DELETE_NEXT;
        message.arg1 = 0;
        message.obj = copyCheckItems;
        handler.sendMessage(message);

        len = copyCheckItems.size();
        return len;

    }

    /**
     * 是否正在显示加密进度
     */
    private boolean encoding = false;

    /**
     * If a run is already reporting (encoding is true), the existing dialog is only shown again.
     * Otherwise the dialog is created once and then reused: it is reset to zero and shown, and a
     * background thread posts one progress message per selected item.
     */
    private void showEncodeProgress() {
        if (encoding) {
            if (encodeProgressDialog != null && !encodeProgressDialog.isShowing()) {
                encodeProgressDialog.show();
            }
        } else {
            if (encodeProgressDialog == null) {
                encodeProgressDialog = new AdDownloadDialog.Builder(getActivity())
                        .setMax(100)
                        .setListener(new AdDownloadDialog.CancelListener() {
                            @Override
                            public void cancelClicked() {
                                encodeProgressDialog.dismiss();
                            }
                        })
                        .build();
                encodeProgressDialog.setCanceledOnTouchOutside(false);
            } else {
                encodeProgressDialog.updateProgress(0);
            }
            encodeProgressDialog.show();
            encodeProgressDialog.setComplete(false);
            encodeProgressDialog.updateProgress(0);
            encodeProgressDialog.updateProgressText(getString(R.string.picture_encode));
            // total is read before the thread starts, so later changes to the selection do not
            // change the number of steps.
            final int total = checkedItems.size();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Steps are paced only by sleeping, not by the vault work itself: 500 ms each
                    // when more than two items are selected, 1000 ms otherwise. Five items take
                    // about 2.5 s; two items take about 2 s.
                    for (int i = 0; i < total; i++) {
                        Message message = new Message();
                        message.what = MSG_ENCODE_PROGRESS;
                        message.arg1 = i;
                        message.arg2 = total;
                        try {
                            if (total > 2) {
                                Thread.sleep(500);
                            } else {
                                Thread.sleep(1000);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        handler.sendMessage(message);
                    }
                    // Sent from the background thread after the last step; all dialog changes go
                    // through handler because this code runs off the UI thread.
                    handler.sendEmptyMessage(MSG_ENCODE_DONE);
                }
            }).start();
        }
    }

    public int getCheckedPhotoNumber() {
        return checkedItems != null ? checkedItems.size() : 0;
    }

    /**
     * 加密选中的图片
     */
    public int encodeImages() {
        int len = 0;
        // This is the same list as checkedItems, so removing the rejected items here also drops
        // them from the selection.
        final List<Item> copyCheckItems = checkedItems;
        if (copyCheckItems != null) {

            List<Item> noAllowList = new ArrayList<>();
            List<Uri> uris = new ArrayList<>();
            for (int i = 0; i < copyCheckItems.size(); i++) {
                // Items that fail SelectionChecker are unticked in the grid and set aside; the
                // rest are converted to file URIs for the vault.
                if (!SelectionChecker.assertAddSelection(getActivity(), copyCheckItems.get(i), true)) {
                    noAllowList.add(copyCheckItems.get(i));
                    int pos = items.indexOf(copyCheckItems.get(i));
                    if (pos >= 0) cancelPhotoSelectForLoop(null, pos);
                    continue;
                }
                uris.add(FileUtils.contentUri2FileUri(getContext(), copyCheckItems.get(i).getContentUri()));
            }
            copyCheckItems.removeAll(noAllowList);
            // Nothing is shown or sent when every item was rejected; otherwise this fragment is
            // registered to receive encodeFinished.
            if (uris.size() > 0) {
                showEncodeProgress();
                VaultDataManager.getInstance().registerVaultCallback(this).itemsToPrivacy(uris, 1);
            }
            // Returns how many items were handed to the vault, which can be fewer than were
            // selected.
            len = uris.size();
        }
        return len;
    }

    /**
     * 编辑选中的图片
     */
    public void editOneImage() {
        // Acts only when exactly one item is selected and it passes SelectionChecker. The content
        // URI is resolved to a file path and passed to BeautyActivity as a file URI.
        if (getActivity() != null && checkedItems != null && checkedItems.size() == 1) {
            Item item = checkedItems.get(0);
            if (!SelectionChecker.assertAddSelection(getActivity(), item)) {
                return;
            }
            Uri contentUri = item.getContentUri();
            Uri fileUri = Uri.fromFile(new File(PathUtils.getPath(getActivity(), contentUri)));
            Intent intent = new Intent(getActivity(), BeautyActivity.class);
            intent.putExtra("from", "gallery_folder_detail");
            intent.putExtra("beauty_input_uri", fileUri);
            startActivity(intent);
        }
    }

    /**
     * 分享选中的图片
     */
    public void shareOneImage() {
        if (getActivity() == null)
            return;
        // Same single-selection rule as editOneImage, but the file URI goes to EditResultActivity
        // in share-only mode; any other selection count shows a toast.
        if (checkedItems != null && checkedItems.size() == 1) {
            Item item = checkedItems.get(0);
            if (!SelectionChecker.assertAddSelection(getActivity(), item)) {
                return;
            }
            Uri contentUri = item.getContentUri();
            Uri fileUri = Uri.fromFile(new File(PathUtils.getPath(getActivity(), contentUri)));
            Intent intent = new Intent(getActivity(), EditResultActivity.class);
            intent.putExtra("image_uri", fileUri);
            intent.putExtra("from", "_from_folder_detail");
            intent.putExtra("start_type", EditResultActivity.ResultType.OnlyShareResult);
            startActivity(intent);
        } else {
            Toast.makeText(getActivity(), "請選擇單張圖片分享", Toast.LENGTH_SHORT).show();
        }

    }


    //调用返回键
    public boolean onBack() {
        // Returns true when it handled Back, first by leaving selection mode and otherwise by
        // going from the media grid back to the album grid. It returns false while the album grid
        // is showing, so the host handles Back.
        if (mediaRecyclerView != null && mediaRecyclerView.getVisibility() == View.VISIBLE) {
            if (multipleMode) {
                resetMultipleMode();
            } else {
                switchRecyclerView(true);
                ((GalleryMain2Activity) getActivity()).updateToolbarTitle(R.string.gallery_main_other_album);
            }
            return true;
        }

        return false;
    }


    public void setData(List<Album> albums) {
        if (albumAdapter == null)
            return;

        // A single album with no cover path counts as empty and shows the no-picture layout
        // without updating the adapter. Two or more albums are always passed to the adapter.
        if (albums.size() == 1) {
            Album album = albums.get(0);
            if (album == null || album.getCoverPath().equals("")) {
                noPictureLayout.setVisibility(View.VISIBLE);
            } else {
                albumAdapter.setData(albums);
                albumAdapter.notifyDataSetChanged();
                noPictureLayout.setVisibility(View.GONE);
            }
        } else if (albums.size() > 1) {
            albumAdapter.setData(albums);
            albumAdapter.notifyDataSetChanged();
            noPictureLayout.setVisibility(View.GONE);
        } else {
            noPictureLayout.setVisibility(View.VISIBLE);
        }
        // While an album's media is on screen, that album is reloaded 200 ms later through a new
        // Handler, so the open grid follows the new data.
        if (mediaRecyclerView.getVisibility() == View.VISIBLE && currentAlbum != null && matisseLoader != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    //刷新数据
                    matisseLoader.restartLoad(currentAlbum, false);
                }
            }, 200);
        }
    }

    /**
     * 点击相册回调
     */
    @Override
    public void onAlbumClick(Album album, Item item, int adapterPosition) {
        //打开相册
        if (matisseLoader == null) {
            // The loader is created on the first tap and reused for later albums; its results come
            // back through onAlbumMediaLoad.
            matisseLoader = new AlbumMediaLoader();
            matisseLoader.onCreate(getActivity(), this);
        }

        //记录当前album
        this.currentAlbum = album;
        matisseLoader.restartLoad(currentAlbum, false);
    }

    /**
     * 图片数据加载回调
     */
    @Override
    public void onAlbumMediaLoad(Cursor c) {
        List<Item> newItems = buildItemList(c);

        // 首先取消dialog show
        if (deleteDialog != null) {
            // Any delete dialog still open is closed once fresh rows arrive, and its dismiss
            // listener also clears deleting.
            deleteDialog.dismiss();
            deleteDialog = null;
        }

        //若items不为空，清除items所有的元素，再加入新的items
        if (items != null) {
            // The existing list is cleared and refilled rather than replaced, so one list object
            // is kept across loads.
            items.clear();
        } else {
            items = new ArrayList<>();
        }

        items.addAll(newItems);

        // An album that loads empty, for example after its last photo was deleted, returns the
        // user to the album grid with the generic title.
        if (items.size() == 0) {
            //跳到一级目录
            mediaAdapter.setData(items);
            mediaAdapter.notifyDataSetChanged();
            switchRecyclerView(true);
            ((GalleryMain2Activity) getActivity()).updateToolbarTitle(R.string.gallery_main_other_album);
        } else {
            //跳到二级目录
            mediaAdapter.setData(items);
            mediaAdapter.notifyDataSetChanged();
            switchRecyclerView(false);
            ((GalleryMain2Activity) getActivity()).updateToolbarTitle(currentAlbum.getDisplayName(getActivity()));
        }
    }

    @Override
    public void onAlbumMediaReset() {

    }

    public void switchRecyclerView(boolean needAlbum) {
        // Either grid is built on demand from rootView; if the view was never created, nothing
        // happens.
        if (albumRecyclerView == null) {
            if (rootView == null) return;
            setupAlbumRecycler(rootView);
        }
        if (mediaRecyclerView == null) {
            if (rootView == null) return;
            setupMediaRecycler(rootView);
        }

        // Visibility changes only when the other grid is the one showing, so repeated calls with
        // the same argument change nothing.
        if (needAlbum) {
            //跳到相册
            if (mediaRecyclerView != null && mediaRecyclerView.getVisibility() == View.VISIBLE) {
                mediaRecyclerView.setVisibility(View.GONE);
                albumRecyclerView.setVisibility(View.VISIBLE);
            }
        } else {
            //跳到media
            if (mediaRecyclerView != null && albumRecyclerView.getVisibility() == View.VISIBLE) {
                albumRecyclerView.setVisibility(View.GONE);
                mediaRecyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the media adapter's ad resources after the base class teardown.
        mediaAdapter.releaseAdRes();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_no_picture:
                // The empty-state tap opens the camera, and the launch is logged, with a separate
                // event on first app launch.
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
}
