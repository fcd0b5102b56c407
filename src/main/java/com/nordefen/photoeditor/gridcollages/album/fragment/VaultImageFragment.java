/*
 * Shows the images stored under privacy folder id 1 in a three-column staggered grid; a long press
 * enters a multi-select mode whose selection can be restored out of the vault. setVaultData,
 * loadVaultFiles and the reload message all refill the vaultItems list that onViewCreated gives to
 * VaultImageAdapter. Picked photos arrive in onActivityResult and go to VaultDataManager for
 * import. They come back through encodeFinished, which deletes the imported files and posts a
 * reload. Decode and encode progress dialogs are paced by a timed worker thread posting to the
 * handler; import progress arrives as EventBus events.
 */
package com.nordefen.photoeditor.gridcollages.album.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.album.activity.VaultActivity;
import com.nordefen.photoeditor.gridcollages.album.ui.adapter.VaultImageAdapter;
import com.nordefen.photoeditor.gridcollages.album.vault.VaultDataManager;
import com.nordefen.photoeditor.gridcollages.album.vault.VaultExecutorCounter;
import com.nordefen.photoeditor.gridcollages.album.vault.model.pojo.VaultFile;
import com.nordefen.photoeditor.gridcollages.album.vault.model.pojo.VaultFileEntry;
import com.nordefen.photoeditor.gridcollages.common.views.AdDownloadDialog;
import com.nordefen.photoeditor.gridcollages.common.views.LoadingDialog;
import com.nordefen.photoeditor.gridcollages.matisse.internal.entity.Item;
import com.nordefen.photoeditor.gridcollages.util.FileUtils;
import com.nordefen.photoeditor.gridcollages.util.LogUtil;
import com.fentedex.cfilter.utils.DeviceUtils;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VaultImageFragment extends BaseVaultFragment
        implements VaultImageAdapter.OnVaultItemClickListener, VaultDataManager.EncodeFinishedCallback {

    /**
     * Request code checked in onActivityResult; the same value is matched against
     * VaultExecutorCounter.executorType for import progress events.
     */
    private final int requestPickPhotos = 16;
    private final int spanCountValue = 3;
    /**
     * Passed unchanged to the adapter; setVaultData resets it to the same value.
     */
    private int viewType = 18;
    /**
     * Gap around each grid cell in pixels, set to 1 dp converted in onViewCreated.
     */
    private int spacing;
    private RecyclerView recyclerView;
    private FloatingActionButton addButton;
    private TextView decodeButton;
    private boolean multipleMode;
    private VaultImageAdapter adapter;
    /**
     * Entries shown in the grid; created by setVaultData, shared with the adapter, and refilled or
     * trimmed in place by every later update.
     */
    private List<VaultFileEntry> vaultItems;
    /**
     * Entries ticked in multi-select mode, in tap order; toggleSelection keeps it in step with
     * each entry's selected flag and resetMultipleMode empties it.
     */
    private List<VaultFileEntry> selectedVaultItems = new ArrayList<>();
    /**
     * Photos returned by the picker; the encode progress thread reads its size for the step count
     * and encodeFinished uses it to find which ones were imported.
     */
    public List<Item> selectedItems;
    private LoadingDialog importProgressDialog;
    private AdDownloadDialog decodeProgressDialog;
    /**
     * Set by the handler while progress messages arrive and cleared on the done message;
     * startDecode checks it so a second progress run is not started.
     */
    private boolean decoding = false;
    /**
     * Message codes 20 to 24 must stay distinct, since handleMessage switches on them.
     */
    private final int decodeProgressMessage = 20;
    private final int decodeDoneMessage = 21;

    private AdDownloadDialog encodeProgressDialog;
    private boolean encoding = false;
    private final int encodeProgressMessage = 22;
    private final int encodeDoneMessage = 23;
    private final int reloadMessage = 24;
    private View emptyView;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case decodeDoneMessage:
                    decoding = false;
                    if (decodeProgressDialog != null) {
                        decodeProgressDialog.updateProgress(100);
                        decodeProgressDialog.setComplete(true, R.string.picture_decode_success);
                    }
                    break;
                case decodeProgressMessage:
                    decoding = true;
                    // arg1 is the 0-based step and arg2 the total. For 3 items the steps show 0,
                    // 33 and 66 percent (2 * 100 / 3 = 66.67, truncated), and the done message
                    // then sets 100.
                    int i = msg.arg1;
                    int max = msg.arg2;
                    if (i <= max) {
                        // Updates are skipped while the dialog is dismissed, but decoding is still
                        // set, so a later startDecode re-shows the dialog instead of restarting.
                        if (decodeProgressDialog != null && decodeProgressDialog.isShowing()) {
                            decodeProgressDialog.updateProgress((int) (i * 100 * 1.0f / max));
                            decodeProgressDialog.updateProgressText(
                                    VaultImageFragment.this.getString(R.string.picture_decode),
                                    "(" + i + "/" + max + ")");
                        }
                    }
                    break;
                case encodeDoneMessage:
                    encoding = false;
                    if (encodeProgressDialog != null) {
                        encodeProgressDialog.updateProgress(100);
                        encodeProgressDialog.setComplete(true, R.string.picture_encode_success);
                    }
                    break;
                case encodeProgressMessage:
                    encoding = true;
                    int i2 = msg.arg1;
                    int max2 = msg.arg2;
                    if (i2 <= max2) {
                        if (encodeProgressDialog != null && encodeProgressDialog.isShowing()) {
                            // Same percent calculation as for decoding, over the picked photos.
                            encodeProgressDialog.updateProgress((int) (i2 * 100 * 1.0f / max2));
                            encodeProgressDialog.updateProgressText(
                                    VaultImageFragment.this.getString(R.string.picture_encode),
                                    "(" + i2 + "/" + max2 + ")");
                        }
                    }
                    break;
                case reloadMessage:
                    // Runs FileUtils.scanMediaFile on the activity, then reloads folder 1 from
                    // VaultDataManager through setVaultData.
                    FileUtils.scanMediaFile(getActivity());
                    List<VaultFile> list = new ArrayList<>();
                    list.addAll(VaultDataManager.getInstance().getPrivacyFileByFolderId(1));
                    VaultImageFragment.this.setVaultData(list);
                    break;
            }
        }
    };

    public VaultImageFragment() {

    }

    /**
     * Uses the URL-decoded (UTF-8) last segment of the parent directory, so "/sdcard/A%20B/x.jpg"
     * gives "A B". An empty path gives "My Images". A path without a parent, or a failed decode,
     * gives null.
     */
    private String getFolderName(String sourcePath) {
        String folderName = null;
        if (TextUtils.isEmpty(sourcePath)) {
            folderName = "My Images";
        } else {
            String encodedPath = new File(sourcePath).getParent();
            if (encodedPath == null) {
                return folderName;
            }
            //取父目录名并解码
            int index = encodedPath.lastIndexOf("/");
            try {
                folderName = URLDecoder.decode(encodedPath.substring(index + 1, encodedPath.length()), "UTF-8");
            } catch (Exception e) {
                LogUtil.error(e);
            }
        }
        return folderName;
    }

    /**
     * Reads the old flag first, adds or removes the entry from selectedVaultItems to match, and
     * only then flips the flag. The decode button shows the new selection count and the add button
     * stays hidden.
     */
    private void toggleSelection(int position) {
        boolean isSelected = vaultItems.get(position).selected;
        if (isSelected) {
            selectedVaultItems.remove(vaultItems.get(position));
        } else {
            selectedVaultItems.add(vaultItems.get(position));
        }

        decodeButton.setVisibility(View.VISIBLE);
        addButton.setVisibility(View.GONE);
        decodeButton.setText(getString(R.string.vault_space_decode_txt, selectedVaultItems.size()));
        vaultItems.get(position).selected = !isSelected;

        adapter.notifyItemChanged(position);
        updateToolbarTitle2();
    }

    /**
     * Shows the decode progress dialog and starts a thread that only paces progress messages; the
     * restoring itself is done by the click handler. During a run, a second call just re-shows a
     * dismissed dialog and returns.
     */
    private void startDecode() {
        if (decoding) {
            if (decodeProgressDialog != null && !decodeProgressDialog.isShowing()) {
                decodeProgressDialog.show();
            }
            return;
        }

        // Built once and reused; its cancel button only dismisses it, leaving the thread running
        // so a later call can show it again.
        if (decodeProgressDialog == null) {
            decodeProgressDialog = new AdDownloadDialog.Builder(getActivity())
                    .setMax(100)
                    .setListener(new AdDownloadDialog.CancelListener() {

                        @Override
                        public void cancelClicked() {
                            decodeProgressDialog.dismiss();
                        }
                    }).build();
            decodeProgressDialog.setCanceledOnTouchOutside(false);
        } else {
            decodeProgressDialog.updateProgress(0);
        }

        decodeProgressDialog.show();
        decodeProgressDialog.setComplete(false);
        decodeProgressDialog.updateProgress(0);
        decodeProgressDialog.updateProgressText(getString(R.string.picture_decode));

        // The count is captured before the thread starts, because the click handler clears
        // selectedVaultItems right after this call returns.
        final int size = selectedVaultItems.size();
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < size; i++) {
                    Message msg = new Message();
                    msg.what = decodeProgressMessage;
                    msg.arg1 = i;
                    msg.arg2 = size;

                    try {
                        // Each step sleeps 500 ms with more than two items and 1000 ms otherwise,
                        // so 4 items take about 2 s, 2 items about 2 s and 1 item about 1 s.
                        if (size > 2) {
                            Thread.sleep(500);
                        } else {
                            Thread.sleep(1000);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    handler.sendMessage(msg);
                }
                // Sent after the loop, so a count of zero goes straight to the done state.
                handler.sendEmptyMessage(decodeDoneMessage);
            }

        }).start();
    }

    /**
     * In multi-select mode the title is selected over total, for example "2/9"; otherwise it is
     * the privacy gallery title. The host must be a VaultActivity for the cast.
     */
    private void updateToolbarTitle2() {
        FragmentActivity activity = getActivity();
        if (null != activity) {

            int size = vaultItems.size();
            String title2 = selectedVaultItems.size() + "/" + size;
            String title = isMultipleMode() ? title2 : activity.getResources().getString(R.string.title_privacy_gallery);
            ((VaultActivity) activity).updateToolbarTitle(title);
        }
    }

    /**
     * Mirrors startDecode for imports, but the step count is read from selectedItems inside the
     * thread, so onActivityResult assigns selectedItems before calling this.
     */
    private void startEncode() {
        if (encoding) {
            if (encodeProgressDialog != null && !encodeProgressDialog.isShowing()) {
                encodeProgressDialog.show();
            }
            return;
        }

        if (encodeProgressDialog == null) {
            encodeProgressDialog = new AdDownloadDialog.Builder(getActivity())
                    .setMax(100)
                    .setListener(new AdDownloadDialog.CancelListener() {

                        @Override
                        public void cancelClicked() {
                            encodeProgressDialog.dismiss();
                        }
                    }).build();
            encodeProgressDialog.setCanceledOnTouchOutside(false);
        } else {
            encodeProgressDialog.updateProgress(0);
        }

        encodeProgressDialog.show();
        encodeProgressDialog.setComplete(false);
        encodeProgressDialog.updateProgress(0);
        encodeProgressDialog.updateProgressText(getString(R.string.picture_encode));

        new Thread(new Runnable() {
            @Override
            public void run() {
                int size = selectedItems.size();
                for (int i = 0; i < size; i++) {
                    Message msg = new Message();
                    msg.what = encodeProgressMessage;
                    msg.arg1 = i;
                    msg.arg2 = size;

                    try {
                        if (size > 2) {
                            Thread.sleep(500);
                        } else {
                            Thread.sleep(1000);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    handler.sendMessage(msg);
                }
                handler.sendEmptyMessage(encodeDoneMessage);
            }

        }).start();
    }

    /**
     * Rebuilds vaultItems from folder 1 with nothing selected and switches between grid and empty
     * view. The view and list must already exist, since adapter, recyclerView and emptyView are
     * used without checks.
     */
    private void loadVaultFiles() {
        vaultItems.clear();

        ArrayList<VaultFile> vfList =new ArrayList<>();
        vfList.addAll(VaultDataManager.getInstance().getPrivacyFileByFolderId(1));
        for (VaultFile vaultFile : vfList) {
            VaultFileEntry entry = new VaultFileEntry();
            entry.selected = false;
            entry.vaultFile = vaultFile;
            entry.folderName = getFolderName(vaultFile.sourcePath);
            vaultItems.add(entry);
        }


        adapter.notifyDataSetChanged();
        boolean hasData = vaultItems.size() > 0;
        recyclerView.setVisibility(hasData ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(hasData ? View.GONE : View.VISIBLE);
    }

    /**
     * Receives the file URIs VaultDataManager imported. Each picked item's content URI is
     * converted to a file URI and matched by path, and matched items are deleted through
     * FileUtils.deleteImage. The reload is posted to the handler rather than run here.
     */
    @Override
    public void encodeFinished(List<Uri> list) {

        List<Item> tmpList = new ArrayList<>(selectedItems);
        List<Item> selectRemoveList = new ArrayList<>();

        for (Item item : tmpList) {
            for (Uri uri : list) {
                Uri iuri = FileUtils.contentUri2FileUri(getActivity(), item.uri);
                // Items whose content URI cannot be resolved to a file URI are never matched, so
                // they are not deleted.
                if (iuri != null) {
                    if (iuri.getPath().equals(uri.getPath())) {
                        selectRemoveList.add(item);
                        continue;
                    }
                }
            }
        }


        for (Item item : selectRemoveList) {
            boolean isDel = FileUtils.deleteImage(getActivity(), item);
            Log.d("jdoe", "deletePhoto: " + isDel);
        }

        handler.sendEmptyMessage(reloadMessage);
    }

    public boolean isMultipleMode() {
        return multipleMode;
    }

    /**
     * Only requestPickPhotos with RESULT_OK is handled; a cancelled pick or any other code is
     * ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case requestPickPhotos:
                if (resultCode == Activity.RESULT_OK) {
                    selectedItems = new ArrayList<>();
                    // The picked items arrive as a serializable list under the
                    // "grid_selected_photos" extra.
                    selectedItems.addAll((ArrayList<Item>) data.getSerializableExtra("grid_selected_photos"));
                    // Progress starts before the import is queued. The converted file URIs then go
                    // to VaultDataManager for folder 1, with this fragment registered to receive
                    // encodeFinished.
                    startEncode();
                    List<Uri> tmpList = new ArrayList<>();
                    for (Item item : selectedItems) {
                        tmpList.add(FileUtils.contentUri2FileUri(getContext(), item.getContentUri()));
                    }
                    VaultDataManager.getInstance().registerVaultCallback(this).itemsToPrivacy(tmpList, 1);
                }
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Leaving through back drops any multi-selection.
     */
    public void onBack() {
        resetMultipleMode();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so import events reach onEventMainThread
        // for the fragment's whole lifetime, including while hidden.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_vault_image, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread; only events whose executorType equals requestPickPhotos are
     * handled. A finished event reloads the grid and closes the import dialog; otherwise
     * executeCount becomes the dialog's progress.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VaultExecutorCounter counter) {
        switch (counter.executorType) {
            case requestPickPhotos:
                if (counter.isFinished) {
                    loadVaultFiles();
                    if (importProgressDialog != null) {
                        importProgressDialog.dismiss();
                    }
                } else {
                    if (importProgressDialog != null) {
                        importProgressDialog.updateProgress(counter.executeCount);
                    }
                }
                break;
        }
    }

    /**
     * Showing the fragment reveals the toolbar, re-syncs grid and empty view with vaultItems (a
     * null list counts as empty) and refreshes the title. Hiding it leaves multi-select mode.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {

            FragmentActivity activity = getActivity();
            if (null != activity) {
                ((VaultActivity) activity).hideToolbar(false);
            }
            // update view states
            boolean hasData = vaultItems != null && vaultItems.size() > 0;
            if (hasData) {
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
            updateToolbarTitle2();

        } else {
            resetMultipleMode();
        }
    }

    /**
     * In multi-select mode a tap toggles that item. Otherwise the whole list, the position and the
     * tapped entry go to the activity, if it implements ImageDetailListener.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (multipleMode) {
            toggleSelection(position);
        } else {

            Activity activity = getActivity();
            if (activity == null) {
                return;
            }

            // 点击图片事件
            if (null != activity && activity instanceof ImageDetailListener) {
                ((ImageDetailListener) activity).showImageDetail(vaultItems, position, vaultItems.get(position));
            }
        }
    }

    /**
     * A long press always enters multi-select mode and toggles the pressed item, so long-pressing
     * a selected item deselects it.
     */
    @Override
    public void onItemLongClick(View view, int position) {
        multipleMode = true;
        toggleSelection(position);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        decodeButton = (TextView) view.findViewById(R.id.decode_btn);
        decodeButton.setText(getString(R.string.vault_space_decode_txt, 0));

        emptyView = view.findViewById(R.id.empty_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.vault_image_recycler);
        // Real metrics give the full display width, used below to size the grid cells.
        DisplayMetrics outMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(outMetrics);
        spacing = DeviceUtils.dpToPx(getActivity(), 1);

        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(spanCountValue, StaggeredGridLayoutManager.VERTICAL));
        // Every cell gets spacing on all four sides, and the grid's own padding adds one more
        // spacing at the outer edges.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(spacing, spacing, spacing, spacing);
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
            }
        });
        recyclerView.setPadding(spacing, spacing, spacing, spacing);
        // Cell width is the screen width minus two spacings per column and the padding on both
        // sides, divided by the column count. At 1080 px wide with 3 px spacing: (1080 - 18 - 6) /
        // 3 = 352.
        adapter = new VaultImageAdapter(getActivity(), vaultItems,
                viewType, (outMetrics.widthPixels - spacing * spanCountValue * 2 - spacing * 2) / spanCountValue);
        adapter.setOnitemclicklistener(this);
        recyclerView.setAdapter(adapter);

        decodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (null == activity) {
                    return;
                }

                // Restoring needs a selection; an empty one shows a toast instead.
                if (selectedVaultItems != null && selectedVaultItems.size() > 0) {
                    startDecode();

                    for (VaultFileEntry vaf : selectedVaultItems) {
                        if (vaf.vaultFile != null) {
                            VaultDataManager.getInstance().restorePrivacyFile(activity, vaf.vaultFile.getFileId());
                        }
                    }

                    // Removal must come before resetMultipleMode, because that call empties
                    // selectedVaultItems and removeAll would then remove nothing.
                    vaultItems.removeAll(selectedVaultItems);
                    adapter.notifyDataSetChanged();
                    resetMultipleMode();

                    // Only the empty case switches views here; a non-empty grid is already
                    // visible.
                    if (vaultItems.size() == 0) {
                        recyclerView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    Toast.makeText(activity, activity.getString(R.string.vault_image_no_image_selected_notice),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The add button starts hidden, and toggleSelection hides it as well.
        addButton = (FloatingActionButton) view.findViewById(R.id.fab_add);
        addButton.setVisibility(View.GONE);
    }

    /**
     * Clears every selection flag and the selection list. It also hides the decode button, since
     * multipleMode is false by then, and restores the normal title.
     */
    public void resetMultipleMode() {
        multipleMode = false;

        adapter.notifyItemChanged(0);
        if (selectedVaultItems != null) {
            selectedVaultItems.clear();
        }
        if (vaultItems != null) {
            Iterator<VaultFileEntry> iterator = vaultItems.iterator();
            while (iterator.hasNext()) {
                iterator.next().selected = false;
            }
        }
        if (decodeButton != null) {
            decodeButton.setVisibility(multipleMode ? View.VISIBLE : View.GONE);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        updateToolbarTitle2();
    }

    /**
     * Rebuilds vaultItems unselected from the given files, refilling the existing list in place.
     * Call it before the view is created so onViewCreated has a list for the adapter. View
     * visibility is updated only once the adapter exists.
     */
    public VaultImageFragment setVaultData(List<VaultFile> list) {
        viewType = 18;
        if (vaultItems == null) {
            vaultItems = new ArrayList<>();
        } else {
            vaultItems.clear();
        }
        for (VaultFile vaultFile : list) {
            VaultFileEntry entry = new VaultFileEntry();
            entry.selected = false;
            entry.vaultFile = vaultFile;
            entry.folderName = getFolderName(vaultFile.sourcePath);
            vaultItems.add(entry);
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
            boolean hasData = vaultItems.size() > 0;
            recyclerView.setVisibility(hasData ? View.VISIBLE : View.GONE);
            emptyView.setVisibility(hasData ? View.GONE : View.VISIBLE);
        }
        return this;
    }

    /**
     * Replaces the grid's contents with entries the caller already built, keeping their selected
     * flags; a null list is ignored. The view must exist, since the adapter is used directly.
     */
    public void updateDataManually(List<VaultFileEntry> list) {
        if (list != null) {
            vaultItems.clear();
            vaultItems.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Implemented by the host activity to open the detail view for a tapped entry; it receives the
     * full entry list and the tapped position.
     */
    public interface ImageDetailListener {
        public void showImageDetail(List<VaultFileEntry> list, int position, VaultFileEntry data);
    }
}
