package com.nordefen.photoeditor.gridcollages.main.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.album.fragment.AlbumMediaFragment;
import com.nordefen.photoeditor.gridcollages.album.fragment.BaseVaultFragment;
import com.nordefen.photoeditor.gridcollages.album.fragment.OtherAlbumMediaFragment;
import com.nordefen.photoeditor.gridcollages.album.fragment.SelectionPage;
import com.nordefen.photoeditor.gridcollages.album.ui.adapter.AlbumPagerAdapter;
import com.nordefen.photoeditor.gridcollages.common.activity.BaseAppCompatActivity;
import com.nordefen.photoeditor.gridcollages.main.bean.PhotoInfo;
import com.nordefen.photoeditor.gridcollages.matisse.Matisse;
import com.nordefen.photoeditor.gridcollages.matisse.MimeType;
import com.nordefen.photoeditor.gridcollages.matisse.filter.MediaTypeFilter;
import com.nordefen.photoeditor.gridcollages.matisse.internal.entity.Album;
import com.nordefen.photoeditor.gridcollages.matisse.internal.loader.AlbumLoader;
import com.nordefen.photoeditor.gridcollages.view.indicator.TabIconPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * The gallery: every photo by date, and the albums, in two tabs, from MediaStore. The pages answer
 * a caller that set "gallery_from" with the picked photo, or open the preview; a long press starts
 * the selection menu (share, edit, move to the vault, delete).
 */
public class GalleryMainActivity extends BaseAppCompatActivity implements AlbumLoader.AlbumCallback,
        AlbumMediaFragment.ToolbarMenuListener, OtherAlbumMediaFragment.MenuUpdateListener {

    /** When the gallery opened; the preview times the visit from it. */
    public long mCreateTimeMillis;
    protected final SparseArray<BaseVaultFragment> fragments = new SparseArray<>();
    protected ArrayList<Album> albums;
    protected Album defaultAlbum;
    private String mFrom;
    private AlbumLoader albumLoader;
    private ViewPager viewPager;
    private final ArrayList<PhotoInfo> gridPhotos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_main);
        setSupportActionBar((Toolbar) findViewById(R.id.gallery_toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mFrom = getIntent().getStringExtra("gallery_from");
        mCreateTimeMillis = System.currentTimeMillis();
        Matisse.from(this).choose(MimeType.ofImage()).showSingleMediaType(true).countable(true)
                .addFilter(new MediaTypeFilter(MimeType.ofNeedImage())).thumbnailScale(0.85f);

        addPages();
        viewPager = (ViewPager) findViewById(R.id.gallery_pager);
        viewPager.setAdapter(new AlbumPagerAdapter(getSupportFragmentManager(), this, fragments));
        TabIconPageIndicator tabs = (TabIconPageIndicator) findViewById(R.id.gallery_tabs);
        tabs.setViewPager(viewPager);
        tabs.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateToolbarTitle(fragments.get(position).titleResId);
                supportInvalidateOptionsMenu();
            }
        });
        updateToolbarTitle(R.string.gallery_main_my_album);

        albumLoader = new AlbumLoader();
        albumLoader.onCreate(this, this);
        albumLoader.loadAlbums();
    }

    /**
     * The timeline and the album grid.
     */
    protected void addPages() {
        addPage(AlbumMediaFragment.newInstance(0, 0), R.string.gallery_main_my_album);
        addPage(OtherAlbumMediaFragment.newInstance(0, 0), R.string.gallery_main_other_album);
    }

    protected void addPage(BaseVaultFragment fragment, int titleResId) {
        fragment.titleResId = titleResId;
        fragments.put(fragments.size(), fragment);
    }

    /**
     * Hands the loaded albums to the pages.
     */
    protected void deliverAlbums() {
        ((AlbumMediaFragment) fragments.get(0)).setData(defaultAlbum);
        ((OtherAlbumMediaFragment) fragments.get(1)).setData(albums);
    }

    public String getmFrom() {
        return mFrom;
    }

    /**
     * The album of every photo, or null while nothing is loaded or there are no photos.
     */
    public Album getDefaultAlbum() {
        return defaultAlbum;
    }

    public List<Album> getAlbums() {
        return albums;
    }

    public void reLoadData() {
        albumLoader.restartLoadAlbums();
    }

    /**
     * A photo picked for the collage: the gallery stays open and hands every pick back when it
     * closes.
     */
    public void updateGridSelect(PhotoInfo photo) {
        gridPhotos.add(photo);
        setResult(RESULT_OK, new Intent().putExtra("grid_selected_photos", gridPhotos));
    }

    @Override
    public void onAlbumLoad(Cursor cursor) {
        ArrayList<Album> loaded = new ArrayList<>();
        Album all = null;
        while (cursor.moveToNext()) {
            Album album = Album.valueOf(cursor);
            if (album.isAll()) {
                all = album;
            } else {
                loaded.add(album);
            }
        }
        defaultAlbum = all != null && all.getCount() > 0 ? all : null;
        albums = loaded;
        deliverAlbums();
    }

    @Override
    public void onAlbumReset() {
    }

    private SelectionPage currentPage() {
        return (SelectionPage) fragments.get(viewPager.getCurrentItem());
    }

    @Override
    public void updateMenu(int pos) {
        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.gallery_select_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.setGroupVisible(R.id.gallery_menu_selection, currentPage().getMultipleMode());
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.gallery_menu_share:
                currentPage().shareOneImage();
                return true;
            case R.id.gallery_menu_edit:
                currentPage().editOneImage();
                return true;
            case R.id.gallery_menu_vault:
                currentPage().encodeImages();
                return true;
            case R.id.gallery_menu_delete:
                currentPage().deleteCheckedPhotos();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Back first leaves the selection, or an album's photos, of the page shown.
     */
    @Override
    public void onBackPressed() {
        if (!currentPage().onBack()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        albumLoader.onDestroy();
        super.onDestroy();
    }
}
