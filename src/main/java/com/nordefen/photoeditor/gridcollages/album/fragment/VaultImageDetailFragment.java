/*
 * Shows vault images as a horizontal pager that settles on one page per swipe, and lets the user
 * restore the page on screen. setVaultData fills the entry list and start position; it must run
 * before onViewCreated, which hands that same list to ImageDetailAdapter. Scroll-state changes and
 * re-showing the fragment push a "current/total" title to the host, which the casts require to be
 * a VaultActivity. decodeCurrentImage restores the page on screen and drops it from the list. It
 * then rescrolls, or leaves the screen when nothing remains.
 */
package com.nordefen.photoeditor.gridcollages.album.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PagerSnapHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.album.activity.VaultActivity;
import com.nordefen.photoeditor.gridcollages.album.ui.adapter.ImageDetailAdapter;
import com.nordefen.photoeditor.gridcollages.album.vault.VaultDataManager;
import com.nordefen.photoeditor.gridcollages.album.vault.model.pojo.VaultFile;
import com.nordefen.photoeditor.gridcollages.album.vault.model.pojo.VaultFileEntry;
import com.nordefen.photoeditor.gridcollages.util.LogUtil;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class VaultImageDetailFragment extends BaseVaultFragment {

    /**
     * Entries built by setVaultData; this one list object is passed to the adapter and edited in
     * place by decodeCurrentImage.
     */
    private ArrayList<VaultFileEntry> items;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ImageDetailAdapter adapter;
    /**
     * Start page given to setVaultData and only changed there, so re-showing the fragment returns
     * to it rather than to the last page swiped to.
     */
    private int position;

    public VaultImageDetailFragment() {
    }

    /**
     * Takes the last segment of the parent directory and URL-decodes it as UTF-8, so
     * "/sdcard/My%20Album/a.jpg" gives "My Album" (a '+' also becomes a space). An empty or null
     * path gives "My Images". A path with no parent gives null, and so does a decode error, which
     * is only logged.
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

    private void updateTitle(int currentPosition) {
        FragmentActivity activity = getActivity();
        if (null != activity) {

            // Pages are shown 1-based: index 2 of 10 items reads "3/10".
            String txt = (currentPosition + 1) + "/" + items.size();
            ((VaultActivity) activity).updateToolbarTitle(txt);
        }
    }

    /**
     * The first visible item counts as the current page; before the view exists this falls back to
     * page 0.
     */
    private void refreshTitle() {
        if (layoutManager != null) {
            updateTitle(layoutManager.findFirstVisibleItemPosition());
        } else {
            updateTitle(0);
        }
    }

    /**
     * Works on the first visible page. A position outside the list (such as -1 when nothing is
     * laid out), a detached fragment or a null entry leaves the list unchanged and returns it as
     * is.
     */
    public List<VaultFileEntry> decodeCurrentImage() {
        int currentIndex = layoutManager.findFirstVisibleItemPosition();
        if (currentIndex < 0 || currentIndex >= items.size()) {
            LogUtil.d("jdoe", "decodeCurrrent index out of range");
            return items;
        }

        Activity activity = getActivity();
        if (activity == null) {
            return items;
        }

        VaultFileEntry vaultFileEntry = items.get(currentIndex);
        if (vaultFileEntry == null) {
            return items;
        }
        //解密后删除
        VaultDataManager.getInstance().restorePrivacyFile(activity, vaultFileEntry.vaultFile.getFileId());
        // The entry leaves the pager list right after its file id has been passed to
        // restorePrivacyFile.
        items.remove(vaultFileEntry);

        if (items.size() > 0) {
            adapter.setmList(items);
            adapter.notifyDataSetChanged();
            // Clamps the index after removal. Removing index 4 of 5 leaves 4 items, so the pager
            // moves to index 3. Removing index 2 of 5 keeps index 2, which now holds the next
            // image.
            if (currentIndex > items.size() - 1) {
                currentIndex = items.size() - 1;
            } else if (currentIndex < 0) {
                currentIndex = 0;
            }

            recyclerView.scrollToPosition(currentIndex);
            updateTitle(currentIndex);
        } else {
            // With no images left, the detail screen is closed through the activity's back
            // handling.
            activity.onBackPressed();
        }
        return items;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_vault_image_detail, container, false);
    }

    /**
     * When shown, the toolbar is revealed; the title and scroll position are reset only once the
     * list view exists.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {

            FragmentActivity activity = getActivity();
            if (null != activity) {
                ((VaultActivity) activity).hideToolbar(false);
            }

            if (recyclerView != null) {
                updateTitle(position);
                recyclerView.scrollToPosition(position);
            }

        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) view.findViewById(R.id.vault_detail_recycler);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ImageDetailAdapter(getActivity(), items);
        recyclerView.setAdapter(adapter);

        // Snapping makes each swipe come to rest on one full-width page, which is why refreshTitle
        // can read the first visible item as the current page.
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                refreshTitle();
            }
        });
    }

    /**
     * Rebuilds the entries unselected, clearing and refilling the existing list instead of
     * replacing it, so the object given to the adapter stays the same. Call this before the view
     * is created, since onViewCreated hands items to the adapter. Returns this for chaining.
     */
    public VaultImageDetailFragment setVaultData(List<VaultFile> list, int position) {
        this.position = position;
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }
        for (VaultFile vaultFile : list) {
            VaultFileEntry entry = new VaultFileEntry();
            entry.selected = false;
            entry.vaultFile = vaultFile;
            entry.folderName = getFolderName(vaultFile.sourcePath);
            items.add(entry);
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        return this;
    }

}
