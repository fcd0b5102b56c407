package com.nordefen.photoeditor.gridcollages.market.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.common.activity.BaseAppCompatActivity;
import com.nordefen.photoeditor.gridcollages.market.fragment.ArtListFragment;

/**
 * Hosts the art style list as MarketPIPActivity hosts the PIP list. The "from" extra goes into
 * EffectsActivity.entryFrom, which the list and the detail screen read; the detail's result (34)
 * is passed back to the caller.
 */
public class EffectArtActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_pip);
        EffectsActivity.entryFrom = getIntent().getIntExtra("from", -1);
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.art_toolbar);
            toolbar.setTitleTextColor(getResources().getColor(R.color.main_toolbar_title_color));
            toolbar.setNavigationIcon(R.drawable.mix_gallery_bottom_back_normal);
            toolbar.setTitle(R.string.magic_text);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // The styles come from the assets at once, so there is nothing to wait for.
        findViewById(R.id.loading_layout).setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_containter, ArtListFragment.newInstance(true)).commitAllowingStateLoss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 34 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
