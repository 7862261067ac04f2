/*
 * Plugin that shows the code scanner view, keeps requesting focus on its center, and ends the
 * activity with the scanned code as its result. It watches the photo store for the scanner being
 * switched on and for a new scanned code, and it watches the rotation store to turn the view. Once
 * the scanner is on, a click-on-preview 3A action at the view's center is dispatched every two
 * seconds. A scanned code is packed into an Intent returned with RESULT_OK, and then the activity
 * finishes.
 */
package com.bq.camera3.camera.codescanner;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.View;

import io.reactivex.Flowable;

import com.bq.camera3.camera.core.RootViewControllerPlugin;
import com.bq.camera3.camera.hardware.focusandexposure.ProcessClickOnPreviewFor3aAction;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoState;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.rotation.RotationState;
import com.bq.camera3.camera.rotation.RotationStore;
import com.bq.camera3.camera.views.CodeScannerView;
import com.bq.camera3.common.Plugin;
import com.bq.camera3.common.PluginProperties;
import com.bq.camera3.common.SimplePlugin;
import com.bq.camera3.flux.Action;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.infinix.bqcamera.R;

import java.util.concurrent.TimeUnit;

public class CodeScannerPlugin extends SimplePlugin {
    /**
     * Null until the scanner is first enabled; the rotation subscription checks for null before
     * using it.
     */
    private CodeScannerView codeScannerView;

    private final PhotoStore photoStore;
    private final RotationStore rotationStore;
    private final RootViewControllerPlugin rootViewControllerPlugin;
    /**
     * Center in the view's own coordinates, from its measured size; before the view is measured
     * both sizes are 0, giving (0, 0).
     */
    private PointF codeScannerViewCenter;

    CodeScannerPlugin(PhotoStore photoStore, RotationStore rotationStore, RootViewControllerPlugin rootViewControllerPlugin) {
        this.photoStore = photoStore;
        this.rotationStore = rotationStore;
        this.rootViewControllerPlugin = rootViewControllerPlugin;
    }

    @Override
    public PluginProperties getProperties() {
        return PluginProperties.FULL;
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);
        // Because distinctUntilChanged runs before the filter, the view is set up only when the
        // flag turns from false to true, or is first true, not on every state emission.
        track(photoStore.flowable()
                .map((PhotoState state) -> state.codeScannerEnabled)
                .distinctUntilChanged()
                .filter(isEnabled -> isEnabled)
                .subscribe(isEnabled -> {
                            codeScannerView = rootViewControllerPlugin.getPreviewViewsContainer().findViewById(R.id.code_scanner_view);
                            codeScannerView.setVisibility(View.VISIBLE);
                            codeScannerViewCenter = new PointF();
                            // The halving is integer division, so an odd measured width such as
                            // 1081 gives 540.
                            codeScannerViewCenter.set(codeScannerView.getMeasuredWidth()/2, codeScannerView.getMeasuredHeight()/2);
                            scheduleTaf();
                        }
                ));

        // The filter runs before distinctUntilChanged, so a lastScannedCode value equal to the
        // last one handled is not handled again, even if the scanner was switched off and on in
        // between.
        track(photoStore.flowable()
                .filter((PhotoState state) -> state.codeScannerEnabled && state.lastScannedCode != null)
                .map((PhotoState state) -> state.lastScannedCode)
                .distinctUntilChanged()
                .subscribe(result -> onCodeScanned(result)));

        // Rotation changes reach the view only while the scanner is enabled and its view has been
        // looked up.
        track(rotationStore.flowable()
                .filter((RotationState rotationState) -> photoStore.state().codeScannerEnabled && codeScannerView != null)
                .subscribe(rotation -> {
                    codeScannerView.setOrientation(rotation.orientation);
                }));
    }

    /**
     * The interval's first tick has zero delay, so the first action goes out immediately and then
     * every two seconds; the same action object is reused for each tick.
     */
    private void scheduleTaf() {
        Action action = new ProcessClickOnPreviewFor3aAction(codeScannerViewCenter);
        track(Flowable.interval(0L, 2L, TimeUnit.SECONDS).subscribe(aLong -> {
            // Flowable.interval ticks on a background scheduler by default, so the action is
            // dispatched onto the UI thread.
            dispatcher.dispatchOnUi(action);
        }));
    }

    /**
     * Builds the activity result from the decoded code. Text, format name and raw bytes are always
     * put; the orientation becomes Integer.MIN_VALUE and the error-correction level an empty
     * string when the metadata map is null or lacks that entry.
     */
    private void onCodeScanned(Result result) {
        Intent intent = new Intent();
        intent.putExtra("SCAN_RESULT", result.getText());
        intent.putExtra("SCAN_RESULT_FORMAT", result.getBarcodeFormat().toString());
        intent.putExtra("SCAN_RESULT_BYTES", result.getRawBytes());
        Integer orientation = result.getResultMetadata() != null ? (Integer) result.getResultMetadata().get(ResultMetadataType.ORIENTATION) : null;
        intent.putExtra("SCAN_RESULT_ORIENTATION", orientation == null ? Integer.MIN_VALUE : orientation.intValue());
        String ecLevel = result.getResultMetadata() != null ? (String) result.getResultMetadata().get(ResultMetadataType.ERROR_CORRECTION_LEVEL) : null;
        intent.putExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL", ecLevel == null ? "" : ecLevel);
        activity.setResult(Activity.RESULT_OK, intent);
        // Finishing right after setResult delivers the result to whatever started this activity
        // and ends scanning.
        activity.finish();
    }

    /**
     * Public module to associate the {@link Plugin} interface to its implementation
     */
    public static abstract class CodeScannerPluginModule {
        /**
         * Returns the same plugin typed as Plugin, so it can be bound to that interface.
         */
        static Plugin providePlugin(CodeScannerPlugin plugin) {
            return plugin;
        }
    }
}
