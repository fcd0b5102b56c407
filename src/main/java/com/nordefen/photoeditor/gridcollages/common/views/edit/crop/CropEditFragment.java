/*
 * Hosts a photo crop screen inside the beauty editor: it loads the display's current origin image
 * into a gesture crop view, configures the view and its overlay from a UCrop intent, and offers
 * five preset aspect ratios plus a free custom mode. The setup order matters because loading the
 * image applies intent settings to the crop and overlay views, so those views must be bound first.
 * When the editor calls done(), the crop runs on a worker thread and writes a temporary JPEG. On
 * success that result becomes the display bitmap and the next source URI, and a shared loading
 * dialog covers the whole operation.
 */
package com.nordefen.photoeditor.gridcollages.common.views.edit.crop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.beauty.activity.BeautyActivity;
import com.nordefen.photoeditor.gridcollages.common.utils.PreferenceHelper;
import com.nordefen.photoeditor.gridcollages.common.views.edit.EditFragment;
import com.nordefen.photoeditor.gridcollages.main.media.LocalBitmapLoader;
import com.nordefen.photoeditor.gridcollages.util.Toaster;
import com.fentedex.cfilter.utils.FilePaths;
import com.fentedex.ucrop.UCrop;
import com.fentedex.ucrop.model.AspectRatio;
import com.fentedex.ucrop.view.GestureCropImageView;
import com.fentedex.ucrop.view.OverlayView;
import com.fentedex.ucrop.view.TransformImageView;
import com.fentedex.ucrop.view.UCropView;
import com.fentedex.ucrop.view.widget.AspectRatioTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class CropEditFragment extends EditFragment {

    private View          rootView;
    private UCropView     cropView;
    private GestureCropImageView cropImageView;
    private OverlayView overlayView;

    /**
     * Image the next crop reads from; the "uri" argument is overwritten in onCreateView by the
     * display's origin URI, and each successful crop replaces it with the crop result.
     */
    private Uri sourceUri;
    private Uri resultUri;

    /**
     * Format and quality passed to the crop; configureFromIntent overwrites both, falling back to
     * the UCrop default format and quality 90 when the intent lacks them.
     */
    private Bitmap.CompressFormat compressFormat = UCrop.DEFAULT_COMPRESS_FORMAT;
    private int                   compressQuality = 90;

    private View guideView;
    private List<ViewGroup> viewGroups = new ArrayList<>();

    /**
     * A value of -1 means no scale has been recorded yet; the first onScale callback stores the
     * scale it reports, and later callbacks leave it unchanged.
     */
    private float initialScale   = -1f;
    private float previousScale  = -1f;
    private float pendingScale   = -1f;
    /**
     * Reacts to the crop image view's load and transform events: it reveals the view once the
     * image loads and closes the host activity if loading fails.
     */
    private TransformImageView.TransformImageListener transformListener = new TransformImageView.TransformImageListener() {

        @Override
        public void onLoadComplete() {
            // Animates the crop view toward full opacity over 300 ms once the bitmap is ready.
            cropView.animate().alpha(1).setDuration(300).setInterpolator(new AccelerateInterpolator());
        }

        @Override
        public void onLoadFailure(Exception e) {
            // There is nothing to crop without a loaded image, so the whole activity is closed.
            getActivity().finish();
        }

        @Override
        public void onRotate(float currentAngle) {
        }

        @Override
        public void onScale(float currentScale) {
            if (initialScale == -1)
                initialScale = currentScale;
        }
    };

    private RelativeLayout        originalRatioLayout;
    private RelativeLayout        customRatioLayout;
    private RelativeLayout        squareRatioLayout;
    private RelativeLayout        portraitRatioLayout;
    private RelativeLayout        landscapeRatioLayout;
    private RelativeLayout        tallRatioLayout;

    /**
     * The row selects orientation and the column matches the preset layout index, so [0][2] is 3:4
     * and [1][2] is 4:3. Columns 0 and 1 are identical in both rows because original and 1:1 have
     * no flipped form.
     */
    private int[][] ratioIcons = new int[][]{
            {
                    R.drawable.ratio_first,
                    R.drawable.ratio1_1,
                    R.drawable.ratio3_4,
                    R.drawable.ratio3_2,
                    R.drawable.ratio9_16,
            },
            {
                    R.drawable.ratio_first,
                    R.drawable.ratio1_1,
                    R.drawable.ratio4_3,
                    R.drawable.ratio2_3,
                    R.drawable.ratio16_9,
            }};

    /**
     * Highlighted counterparts of ratioIcons with the same row and column layout, used for
     * whichever preset is selected.
     */
    private int[][] ratioSelectedIcons = new int[][]{
            {
                    R.drawable.ratio_first_s,
                    R.drawable.ratio1_1_s,
                    R.drawable.ratio3_4_s,
                    R.drawable.ratio3_2_s,
                    R.drawable.ratio9_16_s,
            },
            {
                    R.drawable.ratio_first_s,
                    R.drawable.ratio1_1_s,
                    R.drawable.ratio4_3_s,
                    R.drawable.ratio2_3_s,
                    R.drawable.ratio16_9_s,
            }};


    /**
     * The current row (0 or 1) into the icon tables for each of the five presets; tapping an
     * already selected preset flips its entry.
     */
    private int[] ratioIconIndex = new int[]{
            0, 0, 0, 0, 0
    };

    /**
     * Holds only the five preset layouts, in the same order as the aspect ratio list, so list
     * position equals the icon column; the custom layout is kept out of this list.
     */
    private List<RelativeLayout> ratioLayouts = new ArrayList<>();

    public CropEditFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            sourceUri = getArguments().getParcelable("uri");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_image_edit_crop, container, false);
        // initCropView must run before loadSourceImage because setImageData calls
        // configureFromIntent, which writes to cropImageView and overlayView.
        initCropView();

        loadSourceImage(getActivity());
        setupAspectRatios();
        return rootView;
    }

    private void initCropView(){
        cropView = (UCropView) rootView.findViewById(R.id.ucrop);
        cropImageView = cropView.getCropImageView();
        overlayView = cropView.getOverlayView();
        overlayView.setGestureCropImageView(cropImageView);

        cropImageView.setTransformImageListener(transformListener);

        // Reuses the host's loading dialog, so the host must be a BeautyActivity or this cast
        // throws.
        dialog = ((BeautyActivity)getActivity()).loadingDialog;

        // Preference value 1 (the default) means the guide has not been dismissed yet; dismissing
        // it stores 2.
        if( PreferenceHelper.getLocalSettingShared(getActivity()).getInt("edit_crop_gesture_guide1", 1) == 1 ){
            setupGuide(rootView);
        }else {
            if(guideView!=null)
                guideView.setVisibility(View.GONE);
        }
    }

    private void loadSourceImage(Context context) {
        // Always crops the display's current origin image, replacing any URI taken from the
        // fragment arguments.
        sourceUri = getMagicImageDisplay().getmOriginBitmapUri();
        setImageData(sourceUri,context);
    }

    /**
     * This method extracts all data from the incoming intent and setups views properly.
     */
    @SuppressWarnings("deprecation")
    private void configureFromIntent(Intent intent) {

        // CompressFormat.valueOf throws for a name that is not an enum constant; an absent or
        // empty name keeps the default format.
        String compressFormatName = intent.getStringExtra("com.fentedex.ucrop.CompressionFormatName");
        Bitmap.CompressFormat compressFormat = null;
        if (!TextUtils.isEmpty(compressFormatName)) {
            compressFormat = Bitmap.CompressFormat.valueOf(compressFormatName);
        }
        this.compressFormat = (compressFormat == null) ? UCrop.DEFAULT_COMPRESS_FORMAT : compressFormat;

        this.compressQuality = intent.getIntExtra("com.fentedex.ucrop.CompressionQuality", 90);

        // The defaults here apply whenever the intent built by setImageData carries no such extra,
        // for example 0 as the max bitmap size and 15 as the scale multiplier.
        cropImageView.setMaxBitmapSize(intent.getIntExtra("com.fentedex.ucrop.MaxBitmapSize", 0));
        cropImageView.setMaxScaleMultiplier(intent.getFloatExtra("com.fentedex.ucrop.MaxScaleMultiplier", 15));
        cropImageView.setImageToWrapCropBoundsAnimDuration(intent.getIntExtra("com.fentedex.ucrop.ImageToCropBoundsAnimDuration", 500));

        // Overlay view options
        overlayView.setFreestyleCropEnabled(true);
        // Each overlay setting reads its extra and falls back to the app's color and dimension
        // resources.
        overlayView.setDimmedColor(intent.getIntExtra("com.fentedex.ucrop.DimmedLayerColor", getResources().getColor(R.color.ucrop_color_default_dimmed)));
        overlayView.setCircleDimmedLayer(intent.getBooleanExtra("com.fentedex.ucrop.CircleDimmedLayer", false));
        overlayView.setShowCropFrame(intent.getBooleanExtra("com.fentedex.ucrop.ShowCropFrame", true));
        overlayView.setCropFrameColor(intent.getIntExtra("com.fentedex.ucrop.CropFrameColor", getResources().getColor(R.color.ucrop_color_default_crop_frame)));
        overlayView.setCropFrameStrokeWidth(intent.getIntExtra("com.fentedex.ucrop.CropFrameStrokeWidth",
                getResources().getDimensionPixelSize(R.dimen.ucrop_default_crop_frame_stoke_width)));
        overlayView.setShowCropGrid(intent.getBooleanExtra("com.fentedex.ucrop.ShowCropGrid", true));
        overlayView.setCropGridRowCount(intent.getIntExtra("com.fentedex.ucrop.CropGridRowCount", 2));
        overlayView.setCropGridColumnCount(intent.getIntExtra("com.fentedex.ucrop.CropGridColumnCount", 2));
        overlayView.setCropGridColor(intent.getIntExtra("com.fentedex.ucrop.CropGridColor", getResources().getColor(R.color.ucrop_color_default_crop_grid)));
        overlayView.setCropGridStrokeWidth(intent.getIntExtra("com.fentedex.ucrop.CropGridStrokeWidth",
                getResources().getDimensionPixelSize(R.dimen.ucrop_default_crop_grid_stoke_width)));


        // Aspect ratio options
        float aspectRatioX = intent.getFloatExtra("com.fentedex.ucrop.AspectRatioX", 0);
        float aspectRatioY = intent.getFloatExtra("com.fentedex.ucrop.AspectRatioY", 0);

        int aspectRatioSelectedByDefault = intent.getIntExtra("com.fentedex.ucrop.AspectRatioSelectedByDefault", 0);
        ArrayList<com.fentedex.ucrop.model.AspectRatio> aspectRatioList = intent.getParcelableArrayListExtra("com.fentedex.ucrop.AspectRatioOptions");

        // An explicit ratio wins, e.g. X 16 and Y 9 gives 1.777; otherwise the default entry of
        // the option list is used if its index is in range; otherwise the target is 0.
        if (aspectRatioX > 0 && aspectRatioY > 0) {
            cropImageView.setTargetAspectRatio(aspectRatioX / aspectRatioY);
        } else if (aspectRatioList != null && aspectRatioSelectedByDefault < aspectRatioList.size()) {
            cropImageView.setTargetAspectRatio(
                    aspectRatioList.get(aspectRatioSelectedByDefault).getAspectRatioX() / aspectRatioList.get(aspectRatioSelectedByDefault).getAspectRatioY());
        } else {
            cropImageView.setTargetAspectRatio(0.0F);
        }

        // Result bitmap max size options
        int maxSizeX = intent.getIntExtra("com.fentedex.ucrop.MaxSizeX", 0);
        int maxSizeY = intent.getIntExtra("com.fentedex.ucrop.MaxSizeY", 0);

        // The result size limits are applied only when both sides are positive, so a single limit
        // is ignored.
        if (maxSizeX > 0 && maxSizeY > 0) {
            cropImageView.setMaxResultImageSizeX(maxSizeX);
            cropImageView.setMaxResultImageSizeY(maxSizeY);
        }

    }

    /**
     * 首次使用裁剪显示的引导
     */
    private void setupGuide(View view) {
        if (view != null) {
            // Inflating replaces the stub with the guide layout; this is called once, from
            // initCropView.
            guideView = ((ViewStub) view.findViewById(R.id.ly_guide_crop)).inflate();
            view.findViewById(R.id.edit_corp_relat_i_know).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    guideView.setVisibility(View.GONE);
                    // Either tap hides the guide and stores 2 so it does not show on later visits;
                    // commit writes synchronously.
                    PreferenceHelper.getLocalSettingShared(getActivity()).edit().putInt("edit_crop_gesture_guide1", 2).commit();
                }
            });
            guideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    guideView.setVisibility(View.GONE);
                    PreferenceHelper.getLocalSettingShared(getActivity()).edit().putInt("edit_crop_gesture_guide1", 2).commit();
                }
            });
        }
    }

    private void setupAspectRatios() {
        // Binds six ratio buttons by id; rl_asp1 is the custom button and the other five are
        // presets.
        originalRatioLayout = (RelativeLayout) rootView.findViewById(R.id.rl_asp0);
        customRatioLayout = (RelativeLayout) rootView.findViewById(R.id.rl_asp1);
        squareRatioLayout = (RelativeLayout) rootView.findViewById(R.id.rl_asp2);
        portraitRatioLayout = (RelativeLayout) rootView.findViewById(R.id.rl_asp3);
        landscapeRatioLayout = (RelativeLayout) rootView.findViewById(R.id.rl_asp4);
        tallRatioLayout = (RelativeLayout) rootView.findViewById(R.id.rl_asp5);
        ratioLayouts.add(originalRatioLayout);
        ratioLayouts.add(squareRatioLayout);
        ratioLayouts.add(portraitRatioLayout);
        ratioLayouts.add(landscapeRatioLayout);
        ratioLayouts.add(tallRatioLayout);

        List<com.fentedex.ucrop.model.AspectRatio> aspectRatioList = new ArrayList<>();
        // The original entry uses 0:0; the other four use fixed width-to-height pairs.
        aspectRatioList.add(new com.fentedex.ucrop.model.AspectRatio(getString(R.string.ucrop_label_original), 0.0F, 0.0F));
        aspectRatioList.add(new com.fentedex.ucrop.model.AspectRatio(null, 1, 1)); //1:1
        aspectRatioList.add(new com.fentedex.ucrop.model.AspectRatio(null, 3, 4)); //3:4
        aspectRatioList.add(new com.fentedex.ucrop.model.AspectRatio(null, 3, 2)); //3:2
        aspectRatioList.add(new com.fentedex.ucrop.model.AspectRatio(null, 9, 16)); //9:16

        for (int i = 0; i < aspectRatioList.size(); i++) {
            // Each preset stores its list index and its AspectRatio as tags so the shared click
            // handler can find them.
            ratioLayouts.get(i).setTag(R.id.tag_index, i);
            ratioLayouts.get(i).setTag(R.id.tag_ratio, aspectRatioList.get(i));
            ((ImageView) ratioLayouts.get(i).getChildAt(1)).setImageResource(ratioIcons[ratioIconIndex[i]][i]);
            ((AspectRatioTextView) ratioLayouts.get(i).getChildAt(0)).setAspectRatio(aspectRatioList.get(i));
            ratioLayouts.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int index = (int) view.getTag(R.id.tag_index);
                    // The target ratio comes from the button's text view, which is passed whether
                    // this preset was already selected, and the image is then moved to fit the new
                    // crop bounds.
                    cropImageView.setTargetAspectRatio(((AspectRatioTextView) ((ViewGroup) view).getChildAt(0)).getAspectRatio(view.isSelected()));
                    cropImageView.setImageToWrapCropBounds();
                    // Any preset tap locks the overlay to that ratio, which the custom button
                    // unlocks again.
                    overlayView.setNeedLockRatio(true);
                    if (view.isSelected()) {
                        // A second tap on a selected preset flips its orientation row: index 2
                        // goes from 3:4 at row 0 to 4:3 at row 1, and a third tap brings it back
                        // to 3:4.
                        ratioIconIndex[index] = (ratioIconIndex[index] + 1) % 2;
                        ((ImageView) ((ViewGroup) view).getChildAt(1)).setImageResource(ratioIcons[ratioIconIndex[index]][index]);
                    } else {
                        for (View v : ratioLayouts) {
                            // A first tap selects only the tapped preset.
                            v.setSelected(v == view ? true : false);
                        }
                    }
                    // Picking any preset clears the custom selection before the icons are redrawn.
                    customRatioLayout.setSelected(false);
                    refreshRatioIcons();
                }
            });
        }

        ((AspectRatioTextView) customRatioLayout.getChildAt(0)).setAspectRatio(new com.fentedex.ucrop.model.AspectRatio(getString(R.string.ucrop_label_custom), 1.0F, 1.0F));
        ((ImageView) customRatioLayout.getChildAt(1)).setImageResource(R.drawable.ratio_custom);
        customRatioLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The custom button is not in ratioLayouts, so this loop deselects every preset
                // before the custom button is selected.
                for (View v : ratioLayouts) {
                    v.setSelected(v == view ? true : false);
                }
                view.setSelected(true);
                // Custom mode unlocks the overlay so the crop frame can take any ratio.
                overlayView.setNeedLockRatio(false);
                refreshRatioIcons();
            }
        });
        // Starts with the original ratio selected and shows its highlighted icon.
        originalRatioLayout.setSelected(true);
        ((ImageView) originalRatioLayout.getChildAt(1)).setImageResource(R.drawable.ratio_first_s);
    }

    /**
     * Redraws the five preset icons, choosing the selected or plain table and each preset's
     * current orientation row.
     */
    private void refreshRatioIcons() {
        for (int i = 0; i < ratioLayouts.size(); i++) {
            if (ratioLayouts.get(i).isSelected()) {
                ((ImageView) ratioLayouts.get(i).getChildAt(1)).setImageResource(ratioSelectedIcons[ratioIconIndex[i]][i]);
            } else {
                ((ImageView) ratioLayouts.get(i).getChildAt(1)).setImageResource(ratioIcons[ratioIconIndex[i]][i]);
            }
        }
    }

    /**
     * Crops the image on a background thread and shows the result in the editor.
     */
    protected void cropAndSaveImage() {
        if (cropImageView != null) {
            // Touch stays disabled unless the crop fails, so gestures cannot change the image while
            // the crop is in progress.
            cropImageView.setIsAbleToTouch(false);
            overlayView.setIsAbleToTouch(false);
            dialog.setLoadingText(getString(R.string.dialog_cropping));
            dialog.show();
            cropImageView.cancelAllAnimations();
            cropImageView.setImageToWrapCropBounds(false);
            // The crop runs off the UI thread, and the dialog is closed through dismissHandler
            // rather than from this worker thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The output goes to a fixed temporary JPEG in the editor's temp folder, so
                    // each crop overwrites the previous crop file.
                    cropImageView.cropAndSaveImage(compressFormat, compressQuality, new com.fentedex.ucrop.callback.CropCallback() {

                        @Override
                        public void onBitmapCropped(
                                Uri resultUri,
                                int offsetX,
                                int offsetY,
                                final Uri coverUri) {
                            // The result is loaded into the display and recorded as its new
                            // origin, then the hide listener is told the crop was applied.
                            CropEditFragment.this.resultUri = resultUri;
                            try {
                                getMagicImageDisplay().setImageBitmap(LocalBitmapLoader.getLocalBitmap(getActivity(),resultUri));
                                getMagicImageDisplay().setmOriginBitmapUri(resultUri);
                                hideListener.onHide(BeautyActivity.EditType.Crop, true);
                                // Later crops start from this result, not from the first image.
                                sourceUri = resultUri;
                                dismissHandler.sendEmptyMessage(0);

                                // The fragment is rebuilt only while the activity is still alive,
                                // so that views are not reset during teardown.
                                if(!getActivity().isFinishing())
                                    getBeautyActivity().requestResetFragment(CropEditFragment.this);
                            } catch (Exception e) {
                                // Any failure while loading or applying the result ends in a short
                                // toast; the dialog is dismissed and touch is enabled again.
                                e.printStackTrace();
                                cropImageView.setIsAbleToTouch(true);
                                overlayView.setIsAbleToTouch(true);
                                dismissHandler.sendEmptyMessage(0);
                                Toaster.show(getActivity(),getString(R.string.oops),Toast.LENGTH_SHORT);
                            }
                        }

                        @Override
                        public void onCropFailure(Throwable t) {
                            // On failure the gestures are enabled again and the dialog closed, so
                            // the user can adjust the crop and retry.
                            t.printStackTrace();
                            cropImageView.setIsAbleToTouch(true);
                            overlayView.setIsAbleToTouch(true);
                            dismissHandler.sendEmptyMessage(0);
                            Toaster.show(getActivity(),getString(R.string.oops),Toast.LENGTH_SHORT);
                        }
                    }, getActivity(), sourceUri, FilePaths.encodeTempEditFolder(getBeautyActivity()) + File.separator + "text_edit_temp_file.jpeg");
                }
            }).start();
        }
    }


    /**
     * The no-argument Handler is bound to the looper of the thread that creates the fragment, so
     * the dismiss runs there even when the message is sent from the crop thread.
     */
    private Handler dismissHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            dialog.dismiss();
        }
    };

    @SuppressWarnings("deprecation")
    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public boolean done() {
        // Returns true at once, while the crop is still running in the background.
        cropAndSaveImage();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void reset() {
        // Leaves without applying a crop and asks the activity to rebuild a fresh crop fragment.
        hideListener.onHide(BeautyActivity.EditType.Crop);
        getBeautyActivity().requestResetFragment(this);
    }

    @Override
    protected boolean isChanged() {
        // Reports the inverse of the overlay's checkChanged result.
        return !overlayView.checkChanged();
    }

    @Override
    public void onHide() {
        // When the guide is showing, a hide request only closes the guide and stores 2 (written
        // asynchronously with apply); the next hide request actually leaves the crop screen.
        if(guideView!=null && guideView.getVisibility() == View.VISIBLE) {
            guideView.setVisibility(View.GONE);
            PreferenceHelper.getLocalSettingShared(getActivity()).edit().putInt("edit_crop_gesture_guide1", 2).apply();
        }else {
            hideListener.onHide(BeautyActivity.EditType.Crop);
            getBeautyActivity().requestResetFragment(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    public void setImageData(Uri inputUri,Context context) {
        Uri outputUri = null;

        // The extension is taken from the URI text after its last dot, lower-cased, e.g.
        // ".../IMG.JPG" gives ".jpg"; with no dot it is empty.
        String name = inputUri + "";
        int dotIndex = name.lastIndexOf(".");
        String ext = dotIndex >= 0 ? name.substring(dotIndex).toLowerCase() : "";

        // This is a substring test, so an empty extension also matches and gives "SampleCropImage"
        // without a suffix.
        if (".jpg|.png|.jpeg".contains(ext)) {
            name = "SampleCropImage" + ext;
        } else {
            name = "SampleCropImage";
        }
        // The output file lives in the app cache directory; the actual crop in cropAndSaveImage
        // writes to a different temp path.
        outputUri = Uri.fromFile(new File(context.getCacheDir(), name));
        // The UCrop intent is only a settings carrier, read back here and in configureFromIntent;
        // it is never started.
        Intent intent = UCrop.of(inputUri, outputUri).getIntent(getActivity());

        Uri inputImageUri = intent.getParcelableExtra("com.fentedex.ucrop.InputUri");
        Uri outputImageUri = intent.getParcelableExtra("com.fentedex.ucrop.OutputUri");

        configureFromIntent(intent);

        // If either URI is missing, or the view rejects them, an error result is set and the
        // activity is closed.
        if (inputImageUri == null || outputImageUri == null) {
            setResultError(new NullPointerException(getString(R.string.ucrop_error_input_data_is_absent)));
            getActivity().finish();
        } else {
            try {
                cropImageView.setImageUri(inputImageUri, outputImageUri);
            } catch (Exception e) {
                setResultError(e);
                getActivity().finish();
            }

        }
    }

    protected void setResultError(Throwable throwable) {
        // Result code 96 carries the throwable under the UCrop error extra.
        getActivity().setResult(96, new Intent().putExtra("com.fentedex.ucrop.Error", throwable));
    }
}
