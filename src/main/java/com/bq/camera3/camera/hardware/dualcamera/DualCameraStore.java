/*
 * Runs the dual-camera bokeh mode as a flux store, reacting to settings, to primary camera and
 * session changes and to the aux camera actions of this package. It keeps a DualCameraState
 * holding the aux device, its session, the statuses and the master and slave image readers. Aux
 * setup is a chain of actions: an opened aux camera gets slave readers and dispatches
 * StartDualAuxCameraSessionAction, an opened aux session dispatches LinkDualAuxCameraAction, and
 * DualMasterCameraLinkedAction marks the cameras CAMERAS_LINKED. Hardware work goes through
 * DualCameraController, whose returned states are stored with setState; the two image queues are
 * shared with its queue readers.
 */
package com.bq.camera3.camera.hardware.dualcamera;

import android.annotation.SuppressLint;
import android.media.Image;
import android.util.Pair;
import android.util.Size;

import com.bq.camera3.camera.app.LifeCycleAction;
import com.bq.camera3.camera.hardware.CameraOpenedAction;
import com.bq.camera3.camera.hardware.CameraState;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.CameraUtils;
import com.bq.camera3.camera.hardware.ReopenCameraAction;
import com.bq.camera3.camera.hardware.bokeh.BokehScenario;
import com.bq.camera3.camera.hardware.session.RestartSessionAction;
import com.bq.camera3.camera.hardware.session.SessionOpenedAction;
import com.bq.camera3.camera.hardware.session.output.CameraMode;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsState;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.capture.AuxCameraCaptureLens;
import com.bq.camera3.camera.settings.capture.CaptureSettingsMapper;
import com.bq.camera3.camera.settings.settingsvalues.CommonSettingsValues;
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues;
import com.bq.camera3.config.DeviceConfig;
import com.bq.camera3.flux.FluxUtil;
import com.bq.camera3.flux.Store;
import com.bq.camera3.util.DeviceUtils;

import java.util.Map;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

/**
 * Store of the actions received for the {@link DualCameraState}
 */

public class DualCameraStore extends Store<DualCameraState> {

	private final SettingsStore settingsStore;
	private final CameraStore cameraStore;
	private final DualCameraController dualCameraController;
	private final AuxCameraCaptureLens auxCameraCaptureLens;
	private final CaptureSettingsMapper captureSettingsMapper;
	private final DeviceConfig deviceConfiguration;

	// queues of the last images of the master and slave cameras
	private final BlockingDeque<Image> masterLastImagesQueue = new LinkedBlockingDeque<>(2);
	/**
	 * Both queues are bounded to two entries; the release methods close every image still queued
	 * and empty the queue.
	 */
	private final BlockingDeque<Image> slaveLastImagesQueue = new LinkedBlockingDeque<>(2);
	/**
	 * Set on a rear format or resolution change; only the next primary SessionOpenedAction acts on
	 * it, and every other SessionOpenedAction is ignored.
	 */
	private boolean pendingToRestartAuxSession = false;

	DualCameraStore(SettingsStore settingsStore,
	                CameraStore cameraStore,
	                DualCameraController dualCameraController,
	                CaptureSettingsMapper captureSettingsMapper,
	                AuxCameraCaptureLens auxCameraCaptureLens) {
		this.settingsStore = settingsStore;
		this.cameraStore = cameraStore;
		this.dualCameraController = dualCameraController;
		this.captureSettingsMapper = captureSettingsMapper;
		this.auxCameraCaptureLens = auxCameraCaptureLens;
		deviceConfiguration = DeviceUtils.getDeviceProfile();
	}

	@SuppressLint("CheckResult")
	@Override
	public void init() {
		// Without calibration or a dual-camera lens no subscription is made, so this store ignores
		// every action and its state never changes.
		if (!DeviceUtils.getDeviceProfile().calibration.enabled){
			// dual camera is not available on this device
			return;
		}

		if (!DeviceUtils.getDeviceProfile().lens.getDualCamera()) {
			return;
		}

		trackSettingsChanges();
		trackPrimaryCameraChanges();
		trackPrimarySessionChanges();
		trackAuxCameraChanges();
		trackAuxSessionChanges();
		// Lifecycle events are ignored while the camera store reports that no camera can be
		// opened.
		dispatcher.subscribe(LifeCycleAction.class, action -> {

			if(!cameraStore.state().canOpenCamera){
				return;
			}

			switch (action.event) {
				case ON_RESUME:
					dualCameraController.setPaused(false);
					break;

				case ON_PAUSE:
					dualCameraController.setPaused(true);
					// The controller is paused first; in bokeh mode the state returned by
					// closePrimaryCamera is then stored.
					if(settingsStore.isDualCamBokehMode()){
						setState(dualCameraController.closePrimaryCamera(state()));
					}
					break;
			}
		});
	}

	/**
	 * queue of the last images of the master camera
	 */
	public BlockingDeque<Image> getMasterLastImagesQueue(){
		return masterLastImagesQueue;
	}

	/**
	 * queue of the last images of the slave camera
	 */
	public BlockingDeque<Image> getSlaveLastImagesQueue(){
		return slaveLastImagesQueue;
	}

	/**
	 * Sets up three pipelines: switching into or out of the portrait, camera "1" scenario reopens
	 * the camera; a rear format or resolution change rebuilds the master readers; and while the
	 * cameras are linked, settings are sampled at most once per 100 ms on the main thread, reset
	 * settings are skipped, and each new mapped capture setting triggers applyCaptureSettings with
	 * the current state.
	 */
	@SuppressLint("CheckResult")
	private void trackSettingsChanges() {
		// set up or close the master image readers and the master camera
		FluxUtil.combined(settingsStore, cameraStore)
				.filter(source -> !cameraStore.state().capabilities.isEmpty())
				.map(f -> new BokehScenario(
						settingsStore.match(Settings.CameraMode.class, CameraMode.PORTRAIT),
						settingsStore.match(Settings.CameraId.class, "1")))
                .distinctUntilChanged()
                .scan((previous, current) -> {
					// scan has no seed, so the first scenario passes through untouched and this
					// lambda first runs on the second distinct one; it always returns current,
					// which makes previous the last seen scenario.
					DualCameraState newState = new DualCameraState(state());
					if (current.isDualCamera()) {
						// Entering dual mode reopens only when the camera is open and
						// previous.isNotLowLight() was true.
						if (cameraStore.state().status.isClosed() || !previous.isNotLowLight()) {
							// ignore this action, camera is not opened or it was already opened in low light
							return current;
						}
						dispatcher.dispatchOnUi(new ReopenCameraAction());

					} else if (previous.isDualCamera()){
						// disabled dual cam, cleanup aux camera and session and restore the state
						if (newState.auxCameraStatus != DualCameraState.AuxCameraStatus.CLOSED) {
							// The controller closes things only when the aux camera is not CLOSED;
							// master readers are released either way and the state is stored
							// before deciding on the reopen.
							newState = dualCameraController.closePrimaryCamera(newState);
						}
						newState = releaseMasterImageReaders(newState);
						setState(newState);

						// Leaving dual mode skips the reopen when the camera is closed or
						// isNotLowLight differs between the two scenarios.
						if (cameraStore.state().status.isClosed() || previous.isNotLowLight() != current.isNotLowLight()) {
							// ignore this action, camera is not opened
							return current;
						}
						// reopen the camera
						dispatcher.dispatchOnUi(new ReopenCameraAction());
					}
					return current;
                })
                .subscribe();

		// recreate the master image readers when the format or the resolution change
		FluxUtil.combined(settingsStore, cameraStore)
				.filter(source -> !cameraStore.state().capabilities.isEmpty() && settingsStore.isDualCamBokehMode())
				.map(source -> new Pair<>(
						settingsStore.getValueOf(Settings.CameraFormatRear.class),
						settingsStore.getValueOf(Settings.CameraResolutionRear.class)
				))
				.distinctUntilChanged()
				.skip(1L)
				.subscribe(state -> {
					// skip(1) drops the first format and resolution pair, so only later changes
					// get here; old readers are released before new ones are built, and the flag
					// makes the following SessionOpenedAction rebuild the slave side.
					pendingToRestartAuxSession = true;
					// need to recreate the image readers with new values and restart the capture session
					DualCameraState releasedState = releaseMasterImageReaders(state());
					DualCameraState newState = createMasterImageReaders(releasedState);
					setState(newState);
					dispatcher.dispatchOnUi(new RestartSessionAction());
				});

		// apply the capture settings while the cameras are linked
		settingsStore
				.flowable()
				.filter(settingsState -> settingsStore.isDualCamBokehMode() && state().dualStatus == DualCameraState.DualStatus.CAMERAS_LINKED)
				.sample(100L, TimeUnit.MILLISECONDS)
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.filter(settingsState -> !settingsState.resetSettings)
				.map(settingsState -> captureSettingsMapper.map(settingsState.settings, auxCameraCaptureLens))
				.distinctUntilChanged()
				.subscribe(set -> dualCameraController.applyCaptureSettings(state()));
	}

	/**
	 * In bokeh mode, unless the controller reports the aux camera busy, new master readers are
	 * stored first so onPrimaryCameraOpened receives a state that already holds them.
	 */
	@SuppressLint("CheckResult")
	private void trackPrimaryCameraChanges() {
		// set up master capture after the camera was opened
		dispatcher.subscribe(25, CameraOpenedAction.class)
				.filter(action -> settingsStore.isDualCamBokehMode() && !dualCameraController.isAuxCameraBusy())
				.subscribe(action -> {
					DualCameraState newState = createMasterImageReaders(state());
					setState(newState);
					setState(dualCameraController.onPrimaryCameraOpened(state()));
				});

		// close the dual camera when the primary camera is closed or failed
		cameraStore
				.flowable()
				.filter(cameraState -> settingsStore.isDualCamBokehMode())
				.map(cameraState -> cameraState.status.isClosedOrError())
				.distinctUntilChanged()
				.filter(enabled -> enabled)
				.subscribe(enabled -> {
					// distinctUntilChanged followed by the true filter makes this run once per
					// transition into closed or error, not on every camera state update.
					DualCameraState newState = new DualCameraState(state());
					// With the aux camera CLOSED only the master readers are released; otherwise
					// closePrimaryCamera runs before the release.
					if(newState.auxCameraStatus == DualCameraState.AuxCameraStatus.CLOSED) {
						// if the aux camera is closed or was never opened just release the image readers
						newState = releaseMasterImageReaders(newState);
					} else {
						newState = dualCameraController.closePrimaryCamera(newState);
						newState = releaseMasterImageReaders(newState);
					}
					setState(newState);
				});
	}

	/**
	 * Handles the primary session reopened after a format or resolution change, and promotes
	 * AUX_LINKED to CAMERAS_LINKED when the master reports being linked.
	 */
	@SuppressLint("CheckResult")
	private void trackPrimarySessionChanges() {
		dispatcher.subscribe(SessionOpenedAction.class)
				.filter(action -> settingsStore.isDualCamBokehMode())
				.filter(session -> pendingToRestartAuxSession)
				.subscribe(action -> {
					// Clearing the flag first means a later SessionOpenedAction is ignored; the
					// slave readers are then released, recreated with the new settings, and the
					// aux session restarted on that state.
					pendingToRestartAuxSession = false;
					setState(dualCameraController.onPrimarySessionOpened(state()));
					DualCameraState newState = releaseSlaveImageReaders(state());
					newState = createSlaveImageReaders(newState);
					newState = dualCameraController.startAuxSession(newState);
					setState(newState);
				});

		// Promotes only when the aux camera is OPENED, its session READY and the status
		// AUX_LINKED; CAMERAS_LINKED is what lets trackSettingsChanges apply capture settings.
		dispatcher.subscribe(DualMasterCameraLinkedAction.class)
				.filter(action ->
						state().auxCameraStatus == DualCameraState.AuxCameraStatus.OPENED &&
								state().auxSessionStatus == DualCameraState.AuxSessionStatus.READY &&
								state().dualStatus == DualCameraState.DualStatus.AUX_LINKED
				)
				.subscribe(action -> {
					DualCameraState newState = new DualCameraState(state());
					newState.dualStatus = DualCameraState.DualStatus.CAMERAS_LINKED;
					setState(newState);
				});
	}

	private void trackAuxCameraChanges() {
		dispatcher.subscribe(DualAuxCameraOpenedAction.class, action -> {
			// The aux device is kept only when the controller is not busy and the primary camera
			// is OPENED; otherwise it is closed at once instead of being stored.
			boolean notCurrentlyOpening = !dualCameraController.isAuxCameraBusy();
			boolean opened = cameraStore.state().status == CameraState.CameraStatus.OPENED;
			if(notCurrentlyOpening && opened){
				DualCameraState newState = new DualCameraState(state());
				newState.auxCameraDevice = action.camera;
				newState = createSlaveImageReaders(newState);
				newState.auxCameraStatus = DualCameraState.AuxCameraStatus.OPENED;
				setState(newState);

				// The session is started through StartDualAuxCameraSessionAction, which
				// trackAuxSessionChanges passes to the controller.
				dispatcher.dispatchOnUi(new StartDualAuxCameraSessionAction());

			} else {
				timber.log.Timber.d("Camera is currently being closed, ignore this action");
				if(action.camera != null) {
					action.camera.close();
				}
			}
		});
		// Drops the session and device references and releases the slave readers and their queued
		// images.
		dispatcher.subscribe(DualAuxCameraClosedAction.class, action -> {
			DualCameraState newState = new DualCameraState(state());
			newState.auxCaptureSession = null;
			newState.auxCameraDevice = null;
			newState = releaseSlaveImageReaders(newState);
			setState(newState);
		});

		// Only auxCameraStatus is changed here.
		dispatcher.subscribe(DualAuxCameraFailedAction.class, action -> {
			DualCameraState newState = new DualCameraState(state());
			newState.auxCameraStatus = DualCameraState.AuxCameraStatus.ERROR;
			setState(newState);
		});
	}

	private void trackAuxSessionChanges() {
		// An opened session becomes READY and dispatches LinkDualAuxCameraAction, which links only
		// while the aux camera is OPENED and the session READY.
		dispatcher.subscribe(StartDualAuxCameraSessionAction.class, action -> setState(dualCameraController.startAuxSession(state())));

		dispatcher.subscribe(DualAuxCameraSessionOpenedAction.class, action -> {
			DualCameraState newState = new DualCameraState(state());
			newState.auxCaptureSession = action.session;
			newState.auxSessionStatus = DualCameraState.AuxSessionStatus.READY;
			setState(newState);
			dispatcher.dispatchOnUi(new LinkDualAuxCameraAction());
		});

		// A failed session drops its reference and sets both the session and the dual status to
		// ERROR.
		dispatcher.subscribe(DualAuxCameraSessionFailedAction.class, action -> {
			DualCameraState newState = new DualCameraState(state());
			newState.auxCaptureSession = null;
			newState.auxSessionStatus = DualCameraState.AuxSessionStatus.ERROR;
			newState.dualStatus = DualCameraState.DualStatus.ERROR;
			setState(newState);
		});

		dispatcher.subscribe(LinkDualAuxCameraAction.class)
				.filter(action ->
						state().auxCameraStatus == DualCameraState.AuxCameraStatus.OPENED &&
						state().auxSessionStatus == DualCameraState.AuxSessionStatus.READY
				)
				.subscribe(action -> {
					setState(dualCameraController.linkAuxCamera(state()));
				});

	}

	/**
	 * The preview reader feeds masterLastImagesQueue at the preview size of the rear format; the
	 * snapshot reader uses the size the main camera's capabilities find closest to that format and
	 * the resolution string.
	 */
	private DualCameraState createMasterImageReaders(DualCameraState state) {
		PhotoSettingsValues.CameraFormatValues format = settingsStore.getValueOf(Settings.CameraFormatRear.class);
		String masterCamera = deviceConfiguration.calibration.mainCameraId;
		DualCameraState draft = new DualCameraState(state);
		draft.imageReaderMasterPreview = dualCameraController.createQueueImageReader(masterLastImagesQueue, CameraUtils.previewSizeFor(format));
		CommonSettingsValues.CameraResolutionValues resolution = settingsStore.getValueOf(Settings.CameraResolutionRear.class);
		Size imageReaderSize = cameraStore.state().capabilities.get(masterCamera).findClosestSizeForFormat(format, resolution.toString());
		draft.imageReaderMasterSnapshot = dualCameraController.createImageReader(masterCamera, imageReaderSize);
		return draft;
	}

	private DualCameraState createSlaveImageReaders(DualCameraState state) {
		PhotoSettingsValues.CameraFormatValues format = settingsStore.getValueOf(Settings.CameraFormatRear.class);
		DualCameraState draft = new DualCameraState(state);
		// Slave preview images are queued only when the lens profile enables the preview engine;
		// otherwise a null queue is passed.
		draft.imageReaderSlavePreview = dualCameraController.createQueueImageReader(
				DeviceUtils.getDeviceProfile().lens.isPreviewEngineEnabled() ? slaveLastImagesQueue : null,
				CameraUtils.previewSizeFor(format)
		);
		CommonSettingsValues.CameraResolutionValues resolution = settingsStore.getValueOf(Settings.CameraResolutionRear.class);
		Size imageReaderSize = cameraStore.state().capabilities.get(deviceConfiguration.calibration.auxCameraId).findClosestSizeForFormat(format, resolution.toString());
		draft.imageReaderSlaveSnapshot = dualCameraController.createImageReader(deviceConfiguration.calibration.auxCameraId, imageReaderSize);
		return draft;
	}

	/**
	 * Each reader's surface is released before the reader is closed and its field nulled, so a
	 * second call finds nulls and only empties the queue.
	 */
	private DualCameraState releaseMasterImageReaders(DualCameraState state) {
		DualCameraState draft = new DualCameraState(state);
		if(draft.imageReaderMasterSnapshot != null){
			draft.imageReaderMasterSnapshot.getSurface().release();
			draft.imageReaderMasterSnapshot.close();
			draft.imageReaderMasterSnapshot = null;
		}
		if(draft.imageReaderMasterPreview != null){
			draft.imageReaderMasterPreview.getSurface().release();
			draft.imageReaderMasterPreview.close();
			draft.imageReaderMasterPreview = null;
		}
		masterLastImagesQueue.forEach(Image::close);
		masterLastImagesQueue.clear();
		return draft;
	}

	/**
	 * Mirrors releaseMasterImageReaders for the slave readers and slaveLastImagesQueue.
	 */
	private DualCameraState releaseSlaveImageReaders(DualCameraState state) {
		DualCameraState draft = new DualCameraState(state);
		if(draft.imageReaderSlaveSnapshot != null){
			draft.imageReaderSlaveSnapshot.getSurface().release();
			draft.imageReaderSlaveSnapshot.close();
			draft.imageReaderSlaveSnapshot = null;
		}
		if(draft.imageReaderSlavePreview != null){
			draft.imageReaderSlavePreview.getSurface().release();
			draft.imageReaderSlavePreview.close();
			draft.imageReaderSlavePreview = null;
		}
		slaveLastImagesQueue.forEach(Image::close);
		slaveLastImagesQueue.clear();
		return draft;
	}

	/**
	 * Both methods return their argument unchanged, typed as Store<?> or as DualCameraController.
	 */
	public static class StoreAccessors {
		static Store<?> asStore(DualCameraStore store){
			return store;
		}
		DualCameraController asController(DualAuxCameraController controller){
			return controller;
		}
	}
	
}
