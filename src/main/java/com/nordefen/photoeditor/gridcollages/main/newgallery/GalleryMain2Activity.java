package com.nordefen.photoeditor.gridcollages.main.newgallery;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.beauty.activity.FaceBeautyActivity;
import com.nordefen.photoeditor.gridcollages.main.activity.GalleryMainActivity;
import com.nordefen.photoeditor.gridcollages.matisse.internal.entity.Item;
import com.nordefen.photoeditor.gridcollages.matisse.internal.utils.SelectionChecker;

import java.io.File;

/**
 * The beauty gallery: photos by date and by album. A picked photo goes back to the caller that set
 * "gallery_from" (FaceBeautyActivity), or else opens in FaceBeautyActivity.
 */
public class GalleryMain2Activity extends GalleryMainActivity implements AlbumMediaFragment.MenuUpdateListener,
        AlbumMediaFragment2.MenuCallback {

    public static void start(Context context) {
        context.startActivity(new Intent(context, GalleryMain2Activity.class));
    }

    @Override
    protected void addPages() {
        addPage(AlbumMediaFragment.newInstance(0, 0), R.string.gallery_main_my_album);
        addPage(AlbumMediaFragment2.newInstance(1, 0), R.string.gallery_main_other_album);
    }

    @Override
    protected void deliverAlbums() {
        ((AlbumMediaFragment) fragments.get(0)).setData(defaultAlbum);
        ((AlbumMediaFragment2) fragments.get(1)).setData(albums);
    }

    public void onItemClick(View view, Item item, int position) {
        if (!SelectionChecker.assertAddSelection(this, item)) {
            return;
        }
        Uri uri = Uri.fromFile(new File(item.path));
        if (getmFrom() != null) {
            setResult(RESULT_OK, new Intent().setData(uri));
            finish();
        } else {
            startActivity(new Intent(this, FaceBeautyActivity.class).setData(uri));
        }
    }
}
