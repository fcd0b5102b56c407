/*
 * Displays a captured photo and handles its three buttons: going back to the camera, a save button
 * that only shows a short toast, and editing. Edit saves the held bitmap to a temp JPEG on a
 * worker thread behind a non-cancelable loading dialog. It then starts BeautyActivity with the
 * saved Uri and finishes the host, or goes back to the camera if saving returned null. The
 * editRequested flag links the click, the worker and the dialog's dismiss listener, so a pause
 * during saving cancels the editor launch. Each time the fragment is unhidden, the held bitmap is
 * rotated by the stored angle and shown. Going back uses the ResultListener when one is set,
 * otherwise it finishes the activity.
 */
package com.nordefen.photoeditor.gridcollages.camera.fragment;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.util.PictureSaver;
import com.nordefen.photoeditor.gridcollages.beauty.activity.BeautyActivity;
import com.nordefen.photoeditor.gridcollages.view.load.LoadingDialog;
import com.fentedex.cfilter.utils.FilePaths;

import java.io.File;

public class CameraResultFragment extends Fragment implements View.OnClickListener
{
	private ImageView resultView;
	private Bitmap sourceBitmap;
	private int rotation;
	private Handler handler;
	private ResultListener listener;
	private LoadingDialog loadingDialog;
	private Uri savedUri;
	private boolean editRequested;
	private boolean dismissed;

	/**
	 * A nonzero angle builds a rotated copy through a Matrix and recycles the input, so callers
	 * must keep only the returned bitmap; an angle of zero returns the input itself. Either way
	 * the result is put into the given ImageView. Rotating a 4000x3000 image by 90 yields a
	 * 3000x4000 one.
	 */
	private Bitmap rotateBitmap(int rotatedDegree, Bitmap source, ImageView rotatedView)
	{
		long current = System.currentTimeMillis();
		Bitmap rotated;
		if (rotatedDegree != 0)
		{
			Matrix mat = new Matrix();
			mat.setRotate(rotatedDegree);
			rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), mat, false);
			source.recycle();
		} else
		{
			rotated = source;
		}
		if (rotated != null)
		{
			rotatedView.setImageBitmap(rotated);
			return rotated;
		} else
		{
			return null;
		}
	}

	
	private Uri saveBitmapToTemp(Bitmap bitmap)
	{
		String tempDir = FilePaths.encodeTempEditFolder(getActivity());
		// The fixed name means every edit overwrites the previous temp file. The edit flow treats
		// a null Uri as a failed save.
		String saveName = "camera_result_temp_file.jpeg";
		String savePath = tempDir + File.separator + saveName;
		return PictureSaver.savePicture(bitmap, savePath);
	}
	
	private void hideSystemUi()
	{
		// Any exception, such as no activity being attached, is swallowed, so the immersive flags
		// are simply not applied.
		try
		{
			getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		} catch (Exception e)
		{
		}
	}

	public interface ResultListener
	{
		void resultBackToCamera();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The Handler is created in onCreate on the main thread, so runnables the worker posts
		// through it run on the UI thread.
		handler = new Handler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_camera_result, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		resultView = (ImageView) view.findViewById(R.id.result_iv);
		getView().findViewById(R.id.btn_save_result).setOnClickListener(this);
		getView().findViewById(R.id.btn_continue_preview).setOnClickListener(this);
		getView().findViewById(R.id.btn_edit).setOnClickListener(this);
		loadingDialog = new LoadingDialog(getActivity());
		loadingDialog.setLoadingText(getString(R.string.load));
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setCancelable(false);
		loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialogInterface)
			{
				// Clearing editRequested here means a dismiss coming from onPause, before the
				// worker reads the flag, stops the editor launch.
				editRequested = false;
				dismissed = false;
				hideSystemUi();
			}
		});
	}

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		if (!hidden)
		{
			// Recycled bitmaps are skipped because they can no longer be drawn or copied. The
			// field is replaced with the rotated result, since the old bitmap may have been
			// recycled.
			if (sourceBitmap != null && !sourceBitmap.isRecycled())
				sourceBitmap = rotateBitmap(rotation, sourceBitmap, resultView);
		}
	}

	public void onBackPress()
	{
		if (listener != null)
		{
			listener.resultBackToCamera();
		} else
		{
			getActivity().finish();
		}

	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Pausing closes the dialog, which clears any edit request, and then leaves the result
		// screen.
		if (loadingDialog != null)
			loadingDialog.dismiss();
		onBackPress();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_continue_preview:
				onBackPress();
				break;
			case R.id.btn_save_result:
				Toast.makeText(getActivity(), "重新实现存储", Toast.LENGTH_SHORT).show();
				break;
			case R.id.btn_edit:
			{
				// This flag is read by the worker once saving ends, and it stays set unless the
				// dialog is dismissed first.
				editRequested = true;
				loadingDialog.show();
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						savedUri = saveBitmapToTemp(sourceBitmap);
						// The flag is copied before the dismiss is posted, so that posted dismiss
						// resetting editRequested does not cancel this run.
						final boolean edit = editRequested;
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								loadingDialog.dismiss();
							}
						});
						if (edit)
						{
							// A null Uri means the save failed, so the screen returns to the
							// camera on the UI thread instead of opening the editor.
							if (savedUri == null)
							{
								handler.post(new Runnable()
								{
									@Override
									public void run()
									{
										onBackPress();
									}
								});
							} else
							{
								Intent intent = new Intent();
								intent.setClass(getActivity(), BeautyActivity.class);
								intent.putExtra("beauty_input_uri", savedUri);
								startActivity(intent);
								getActivity().finish();
							}
						}
						editRequested = false;
					}
				}).start();
			}
			break;
		}
	}
}
