/*
 * Lets the user put a photo into a chosen picture-in-picture frame, preview it on a surface view
 * and save the result. Frame configurations come from zip files bundled under the pip_config
 * assets and from zips in PipConfigLoader.pipRootDir; they are unpacked and parsed into configMap,
 * which feeds the horizontal frame list. onCreate wires the views, then after 600 ms initByFlag
 * builds the list and finds a photo from an intent extra, the stash or the gallery. Loading,
 * config parsing and saving run off the main thread. Their results come back as integer message
 * codes to the main-thread Handler, whose handleMessage does all UI updates. Before rendering
 * again, the code frees the processor and destroys the surface.
 */
package com.nordefen.photoeditor.gridcollages.market.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.nordefen.photoeditor.gridcollages.MagicPhotoApplication;
import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.beauty.activity.BeautyActivity;
import com.nordefen.photoeditor.gridcollages.common.activity.BaseAppCompatActivity;
import com.nordefen.photoeditor.gridcollages.common.activity.GeneralResultActivity;
import com.nordefen.photoeditor.gridcollages.common.ads.InterstitialAdManager;
import com.nordefen.photoeditor.gridcollages.common.utils.FileSaver;
import com.nordefen.photoeditor.gridcollages.common.utils.PreferenceHelper;
import com.nordefen.photoeditor.gridcollages.main.activity.GalleryMainActivity;
import com.nordefen.photoeditor.gridcollages.main.activity.NewMainActivity;
import com.nordefen.photoeditor.gridcollages.market.adapter.MagicStyleAdapter;
import com.nordefen.photoeditor.gridcollages.market.adapter.OnItemClickListener;
import com.nordefen.photoeditor.gridcollages.market.adapter.bean.PIPConfigBean;
import com.nordefen.photoeditor.gridcollages.market.svg.PipConfigLoader;
import com.nordefen.photoeditor.gridcollages.market.widget.PIPBackView;
import com.nordefen.photoeditor.gridcollages.market.widget.PIPSurfaceView;
import com.nordefen.photoeditor.gridcollages.util.CommonUtils;
import com.nordefen.photoeditor.gridcollages.util.FileUtils;
import com.nordefen.photoeditor.gridcollages.util.Shortcuts;
import com.nordefen.photoeditor.gridcollages.util.TaskExecutor;
import com.nordefen.photoeditor.gridcollages.holder.EditResourceHeap;
import com.nordefen.photoeditor.gridcollages.view.load.LoadingDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class EffectPIPActivity extends BaseAppCompatActivity implements Handler.Callback {
	private LoadingDialog loadingDialog;
	private Handler handler;
	private PreferenceHelper.DailyCallLimiter exitCounter;

	Uri imageUri;
	PIPSurfaceView surfaceView;
	PIPBackView backView;

	PipConfigLoader processor;

	RecyclerView recyclerView;
	MagicStyleAdapter adapter;
	/**
	 * Key into both configNames and configMap; initByFlag sets it to "frame1" when the intent has
	 * no zipFileName extra.
	 */
	String selectedName;
	int pipIndex = 0;

	/**
	 * Insertion order matches configNames. The adapter gets this same map object, so refills made
	 * by getHasDownLoadList are what it shows after the next notifyDataSetChanged.
	 */
	private LinkedHashMap<String, PIPConfigBean> configMap = new LinkedHashMap<>();
	List<String> configNames = new ArrayList<>();

	View bottomBar;
	/**
	 * Stays true until message 136 shows the first frame; while true, onResume pushes the bottom
	 * bar down out of view.
	 */
	boolean bottomBarPending = true;

	/**
	 * 初始化本地已下载好的底图
	 */
	private void reloadDownloadedFrames() {
		// Runs on a background executor because every frame is unzipped and parsed. An existing
		// selection is only mapped to its list position; with no selection, the first name in
		// configNames is chosen.
		TaskExecutor.execute(new Runnable() {
			public void run() {
				getHasDownLoadList();
				if(TextUtils.isEmpty(selectedName)) {
					selectedName = configNames.get(0);
				}else {
					adapter.setSelectPosition(configNames.indexOf(selectedName));
				}
				// Code 68 moves back to the main thread, where configsLoaded is set and the
				// adapter is refreshed.
				handler.obtainMessage(68).sendToTarget();
			}
		});
	}
	
	/**
	 * Scans two levels: each entry under pip_config is listed as a folder, and every .zip inside
	 * gives one name, e.g. pip_config/a/frame1.zip gives "frame1". An IOException stops the scan
	 * and returns the names collected so far.
	 */
	private List<String> listAssetConfigNames() {
		List<String> lists = new ArrayList<>();
		try {
			AssetManager assets = getAssets();
			String[] list = assets.list("pip_config");
			for (int n = 0, len = list.length; n < len; n++) {
				String[] listNames=assets.list("pip_config"+"/"+list[n]);
				for(String name: listNames) {
					if (name.endsWith(".zip")) {
						lists.add(name.substring(0, name.length() - 4));
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return lists;
	}
	
	boolean extraFlagY = false;
	boolean extraFlagZ = false;

	/**
	 * 读取本地已下载好的底图列表
	 */
	protected void getHasDownLoadList() {
		// Locked on configMap so that two reloads never interleave their clear-and-fill of the
		// shared map and list.
		synchronized (configMap) {
			configMap.clear();
			final com.google.gson.Gson gson = new com.google.gson.Gson();
			String[] configLists = new File(PipConfigLoader.pipRootDir).list();
			configNames.clear();
			// Asset names come first, so a downloaded zip with the same name adds no duplicate and
			// keeps the asset's place in the order.
			configNames.addAll(listAssetConfigNames());
			// File.list returns null when the directory does not exist, which here just means no
			// downloaded frames.
			if(configLists != null && configLists.length > 0) {
				int len = configLists.length;
				for (int n = 0; n < len; n++) {
					String config = configLists[n];
					if (config.endsWith(".zip")) {
						// Drops the four characters of ".zip", so "frame2.zip" becomes "frame2".
						String fileName = config.substring(0, config.length() - 4);
						if (!configNames.contains(fileName)) {
							configNames.add(fileName);
						}
					}
				}
			}
			for (String configName : configNames) {
				// A failure in one frame is logged and skipped, leaving that name in configNames
				// but absent from configMap.
				try {
					PipConfigLoader.unzipConfigZip(EffectPIPActivity.this, configName);
					PIPConfigBean configBean = gson.fromJson(FileUtils.readFile(new File(PipConfigLoader.getConfigDirPath(EffectPIPActivity.this, configName) + "config.json")), PIPConfigBean.class);
					configMap.put(configName, configBean);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void start(Context context, String zipFileName, boolean stashUri,String everFrom) {
		Intent intent = new Intent(context, com.nordefen.photoeditor.gridcollages.market.activity.EffectPIPActivity.class);
		intent.putExtra("zipFileName", zipFileName);
		intent.putExtra("stashUri", stashUri);
		intent.putExtra("ever_from", everFrom);
		// With CLEAR_TOP an instance already in the task is brought forward and the activities
		// above it are closed.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}


	@Override
	public boolean handleMessage(Message msg) {
		// 68 list ready, 102 save finished, 85 stop loading, 136 frame rendered, 153 frame failed;
		// 119 is accepted and ignored, and any other code returns false.
		switch (msg.what) {
			case 68:
				configsLoaded = true;
				adapter.notifyDataSetChanged();
				break;
			case 102:
				Uri uri = (Uri) msg.obj;
				loadingDialog.dismiss();
				if(uri != null) {
					// When opened from the beauty screen, the saved image goes back to
					// BeautyActivity instead of the result screen.
					if(getIntent().hasExtra("from") && "beauty".equals(getIntent().getStringExtra("from"))) {
						Intent intent = new Intent(EffectPIPActivity.this, BeautyActivity.class);
						intent.putExtra("from", "from_pip");
						intent.putExtra("beauty_input_uri", uri);
						intent.putExtra("beauty_pip", true);
						loadingDialog.dismiss();
						startActivity(intent);
						finish();
					}else {
						String fromName = from();
						GeneralResultActivity.start(EffectPIPActivity.this, uri, GeneralResultActivity.ResultType.PIP,fromName);
                        // Counts finished edits in local settings, one per non-beauty save.
                        long count = PreferenceHelper.getLocalSettingShared(this).getLong("editedphotosnum119", 0);

                        PreferenceHelper.getLocalSettingShared(this).edit().putLong("editedphotosnum119", count + 1).apply();
                        finish();
                        InterstitialAdManager.getInstance().tryShowPreAd();
					}
					MagicPhotoApplication.activityTracker.finishActivityAboveClassName(NewMainActivity.class);
				}else {
					// A null result uri is handled like a save error: code 85 only closes the
					// loading dialog.
					handler.obtainMessage(85).sendToTarget();
				}
				break;
			case 85:
				loadingDialog.dismiss();
				break;
			case 119:
				break;
			case 136:
				loadingDialog.dismiss();
				// Frame loading succeeded: the background and inner image are shown and the
				// surface, paused when process started, resumes drawing.
				processor.showBack(backView);
				processor.showInner();
				surfaceView.setResume(true);
				bottomBarPending = false;
				break;
			case 153:
				// A frame that fails to load has its files deleted, then the screen is left
				// through onBackPressed.
				PipConfigLoader.deleteFrame(this, selectedName);
				onBackPressed();
				break;
			default:
				return false;
		}
		return true;
	}

	protected void initByFlag() {
		Intent intentData = getIntent();
		selectedName = intentData.getStringExtra("zipFileName");
		if(selectedName == null) {
			selectedName= "frame1";
		}
		initByMulti();
		tryGoPictureSelect();
	}

	boolean configsLoaded = false;
	protected void initByMulti() {
		recyclerView.setVisibility(View.VISIBLE);
		// One row scrolling sideways.
		recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
		recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				// Unit is 6 dp. At density 2 that is 12 px, so the first item gets left 24, right
				// 12; the last gets left 12, right 24; every item gets 24 above and below.
				int dp4 = CommonUtils.dpToPx(EffectPIPActivity.this, 6);
				final int position = parent.getChildAdapterPosition(view);
				if (position == 0) {
					outRect.set(dp4 * 2, dp4 * 2, dp4, dp4 * 2);
				} else if (position == state.getItemCount() - 1) {
					outRect.set(dp4, dp4 * 2, dp4 * 2, dp4 * 2);
				} else {
					outRect.set(dp4, dp4 * 2, dp4, dp4 * 2);
				}
			}
		});
		adapter = new MagicStyleAdapter(this, configMap);
		recyclerView.setAdapter(adapter);
		adapter.setOnItemClickListener(new OnItemClickListener<String>() {
			@Override
			public void onItemCLickListener(String model, int dataPosition) {
				// Tapping the frame already selected does nothing; otherwise the old render is
				// released before process draws the new frame.
				if (dataPosition != adapter.getSelectPosition()) {
					selectedName = model;
					adapter.setSelectPosition(dataPosition);
					adapter.notifyDataSetChanged();
					processor.free();
					surfaceView.destory();
					process();
				}
			}
		});
		// The list starts empty and fills when message 68 arrives.
		reloadDownloadedFrames();
	}


	protected boolean isAllowPermissions() {
		String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
		return ContextCompat.checkSelfPermission(this, permissions[0])
				== PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, permissions[1])
				== PackageManager.PERMISSION_GRANTED;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// The gallery picker answered; cancelling it closes this screen, since there is no
			// photo to work on.
			case 10000: {
				if (resultCode != Activity.RESULT_OK) {
					finish();
					return;
				}
				try {
					imageUri = data.getData();
					if (imageUri != null) {
						// Stashes the picked uri so a later screen started with stashUri can
						// retrieve it.
						EditResourceHeap.stash(imageUri);
						process();
						// Called after process has only queued its background work, so the surface
						// stays paused until code 136 resumes it.
						surfaceView.setResume(false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
			// Result carrying its image under the "from_pip" extra; any result other than OK is
			// ignored.
			case 10001: {
				if (resultCode == Activity.RESULT_OK) {
					try {
						imageUri = data.getParcelableExtra("from_pip");
						process();
						surfaceView.setResume(false);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// With no photo, or nothing under this screen in the task, the main activity is started in
		// a fresh, cleared task.
		if (isTaskRoot() || imageUri == null) {
			Intent newActivity = new Intent(this,Shortcuts.mainActivityClass);
			newActivity.putExtra("Splash", false);
			newActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(newActivity);
			finish();
		}else {
			// If either from marker names beauty, going back returns to BeautyActivity with the
			// current photo.
			if(isFrom("beauty") || isEverFrom("beauty")) {
				Intent intent = new Intent(EffectPIPActivity.this, BeautyActivity.class);
				intent.putExtra("from", "from_pip");
				intent.putExtra("beauty_input_uri", imageUri);
				startActivity(intent);
				finish();
			}else {
				super.onBackPressed();
				if (!isFrom("simple_camera")) {
					MagicPhotoApplication.activityTracker.finishActivityAboveClassName(NewMainActivity.class);
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_effect_pip);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		exitCounter = new PreferenceHelper.DailyCallLimiter(PreferenceHelper.getLocalVarShared(this), "daily_interstitial_pip_exit_count_" , 2);
		exitCounter.update();
		backView = (PIPBackView) findViewById(R.id.pip_back_view);
		surfaceView = (PIPSurfaceView) findViewById(R.id.surface_view_pip);
		processor = new PipConfigLoader(this, surfaceView);

		recyclerView = (RecyclerView) findViewById(R.id.recycler_list);
		bottomBar = findViewById(R.id.bottom_navigation_bar_2);

		loadingDialog = new LoadingDialog(this);

		// Created on the main thread, so every message posted from the background callbacks is
		// handled on the UI thread.
		handler = new Handler(this);

		findViewById(R.id.rl_magic_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		if(isFrom("simple_camera")) {
			((ImageView)findViewById(R.id.ll_magic_save)).setImageResource(R.drawable.down);
		}
		findViewById(R.id.ll_magic_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});

		surfaceView.setOnSingleClickListener(new PIPSurfaceView.OnSingleClickListener() {
			@Override
			public void onSingleClick() {

			}
		});

		// Removed by onDestroy together with pending messages, so a screen closed within 600 ms
		// never starts loading.
		handler.postDelayed(new Runnable() {
			public void run() {
				initByFlag();
			}
		}, 600);
	}

	@Override
	protected void onDestroy() {
		if (processor != null)
			processor.free();
		if (surfaceView != null)
			surfaceView.destory();
		if (loadingDialog != null)
			loadingDialog.dismiss();
		// Drops pending work such as the delayed 136 or the 2000 ms 102, which would otherwise run
		// against a destroyed screen.
		if (handler != null)
			handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Retries only when both storage permissions were granted; a denial leaves the screen
		// without a photo.
		if (requestCode == 10000 && isAllowPermissions()) {
			tryGoPictureSelect();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (bottomBarPending) {
			// Posted so the bar has been measured; a translation equal to its height moves it
			// fully below its laid-out position.
			bottomBar.post(new Runnable() {
				@Override
				public void run() {
					bottomBar.setTranslationY(bottomBar.getHeight());
				}
			});
		}
	}

	private static long processStartTime;
	/**
	 * The optional index is only written to the log.
	 */
	protected void process(int... indexs) {
		if (indexs != null && indexs.length > 0) {
			Log.d("lianglei", "PIPProcess(" + indexs[0] + ")");
		}
		// Without a photo there is nothing to render, so the screen is left.
		if (imageUri == null) {
			onBackPressed();
		} else {
			loadingDialog.setLoadingText(getResources().getText(R.string.loading_title));
			loadingDialog.show();
			processStartTime = System.currentTimeMillis();
			TaskExecutor.execute(new Runnable() {
				public void run() {
					processor.init(imageUri, selectedName, new PipConfigLoader.LoadCallback() {
						@Override
						public void onComplete() {
							final Message message = new Message();
							message.what = 136;
							// Keeps the dialog up for at least one second from the start: an init
							// taking 300 ms is delayed 700 ms more, one taking 1500 ms gives 1000
							// - 1500 = -500, clamped to 0.
							long costTime = 1000 - (System.currentTimeMillis() - processStartTime);
							long delay = costTime <= 0 ? 0 : costTime;
							handler.sendMessageDelayed(message, delay);
						}
						@Override
						public void onError(Exception e) {
							final Message message = handler.obtainMessage(153);
							message.obj = e;
							handler.sendMessage(message);
							e.printStackTrace();
						}
					});
				}
			});

		}
	}

	protected void save() {
		loadingDialog.show();
		processor.save(new PipConfigLoader.SaveCallback() {
			@Override
			public void onSaveSuccess(String imagePath) {
				Uri uri = Uri.parse(imagePath);
				Uri resultUri;
				// A beauty caller gets the processor's own path; otherwise the image is stored
				// through FileSaver and that uri is returned.
				if(getIntent().hasExtra("from") && "beauty".equals(getIntent().getStringExtra("from"))) {
					resultUri = uri;
				}else {
					resultUri = FileSaver.savePNGResult(EffectPIPActivity.this, uri);
				}
				Message msg = new Message();
				msg.what = 102;
				msg.obj = resultUri;
				// Result reaches handleMessage as code 102 two seconds later, with the loading
				// dialog still showing until then.
				handler.sendMessageDelayed(msg, 2000);
			}
			@Override
			public void onSaveError(Exception e) {
				// The exception is attached to the message, but code 85 only closes the dialog.
				Message msg = handler.obtainMessage(85);
				msg.obj = e;
				e.printStackTrace();
				msg.sendToTarget();
			}
		});
	}

	/**
	 * Sources are tried in order: the imgUri string extra, then the stashed uri when stashUri is
	 * true, then the gallery picker, which also serves when the first two give no uri.
	 */
	protected void tryGoPictureSelect() {
		String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
		if (!isAllowPermissions()) {
			// The picture source is chosen again from onRequestPermissionsResult, and only when
			// both permissions end up granted.
			ActivityCompat.requestPermissions(this, permissions, 10000);
			return;
		}
		String imgUri = getIntent().getStringExtra("imgUri");
		if(!TextUtils.isEmpty(imgUri)) {
			imageUri = Uri.parse(imgUri);
			if (imageUri != null) {
				// The previous render is released before process so the new photo starts from an
				// empty surface.
				surfaceView.setResume(false);
				processor.free();
				surfaceView.destory();
				process();
				return;
			}
		}else if (getIntent().hasExtra("stashUri") && getIntent().getBooleanExtra("stashUri", false)) {
			imageUri = EditResourceHeap.retrieve();
			if (imageUri != null) {
				Log.d("lianglei", "stashUri: " + imageUri.toString());
				surfaceView.setResume(false);
				processor.free();
				surfaceView.destory();
				process();
				return;
			}
		}
		Intent intent = new Intent(this, GalleryMainActivity.class);
		intent.putExtra("gallery_from", this.getClass().getSimpleName());
		startActivityForResult(intent, 10000);
		return;
	}


}
