/*
 * Classifies the live preview into scene types and publishes the detected scene as store state. A
 * timer ticks every 300 ms while the classifier is READY: each tick copies the rendered preview
 * frame into a bitmap, turns it upright, scores it natively, and maps the scores to at most one
 * scene. The result must repeat on two consecutive ticks before it becomes the current scene.
 * trackCameraDeviceChanges starts and stops this pipeline. It reacts to settings, session and
 * camera changes and to lifecycle actions. isSceneDetectionAllowed is the single gate both paths
 * consult. Native classify and finish calls share one class lock.
 */
package com.bq.camera3.camera.scenedetection

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Matrix
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.Single
import com.bq.camera3.camera.app.App
import com.bq.camera3.camera.app.LifeCycleAction
import com.bq.camera3.camera.app.TrimMemoryAction
import com.bq.camera3.camera.battery.BatteryStore
import com.bq.camera3.camera.hardware.CameraState
import com.bq.camera3.camera.hardware.CameraStore
import com.bq.camera3.camera.hardware.session.SessionState
import com.bq.camera3.camera.hardware.session.SessionStore
import com.bq.camera3.camera.hardware.session.output.CameraMode
import com.bq.camera3.camera.hardware.session.output.photo.ManagedRefUtil
import com.bq.camera3.camera.hardware.session.output.photo.PhotoState
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore
import com.bq.camera3.camera.hardware.session.output.photo.preview.SceneClassifierJniInterface
import com.bq.camera3.camera.opengl.PreviewRenderer
import com.bq.camera3.camera.rotation.RotationStore
import com.bq.camera3.camera.rotation.RotationUtil
import com.bq.camera3.camera.settings.Settings
import com.bq.camera3.camera.settings.SettingsStore
import com.bq.camera3.camera.settings.capture.CaptureSettings
import com.bq.camera3.camera.settings.capture.CaptureSettingsValues
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues
import com.bq.camera3.camera.storage.StorageStore
import com.bq.camera3.flux.FluxUtil
import com.bq.camera3.flux.Store
import com.bq.camera3.flux.StoreProperties
import com.bq.camera3.util.DeviceUtils
import com.bq.ralrator.memory.MemoryBlock
import com.bq.ralrator.memory.PoolHolder
import com.bq.ralrator.memory.SlicedMemoryPool
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit
import timber.log.Timber

class SceneDetectionStore(
    private val previewRenderer: PreviewRenderer,
    private val app: App,
    private val cameraStore: CameraStore,
    private val sessionStore: SessionStore,
    private val settingsStore: SettingsStore,
    private val storageStore: StorageStore,
    private val rotationStore: RotationStore,
    private val photoStore: PhotoStore,
    private val batteryStore: BatteryStore
) : Store<SceneDetectionState>() {

    companion object {
        /**
         * Shared by all instances through the companion object; its only use here is trimSlices on
         * TrimMemoryAction.
         */
        val asdPool = SlicedMemoryPool(intArrayOf(56623104))
    }

    override fun properties(): StoreProperties = StoreProperties.AFTER_SESSION
    /**
     * Holds the frame's memory block while pixels are copied, so the failure path can release it
     * with releaseAll.
     */
    private val blocks: MutableList<MemoryBlock> = ArrayList()
    /**
     * Assigned only in initSceneClassifier. finishSceneClassifier runs only when status is READY,
     * which is set after this is assigned.
     */
    private lateinit var intervalDisposable: Disposable
    /**
     * Holds one score per SceneType. The last result is re-emitted when detection is disallowed or
     * a frame copy fails.
     */
    private var scenesResult: FloatArray? = FloatArray(SceneDetectionState.SceneType.values().size)
    /**
     * Refilled in place each tick. The same instance is what state's sceneMap receives.
     */
    private var scenesHashMap: HashMap<Int, Float> = HashMap()

    override fun init() {
        if (DeviceUtils.getDeviceProfile().sceneDetectionSupported)
            trackCameraDeviceChanges()
    }

    private fun initSceneClassifier() {
        // Flowable.interval emits on RxJava's computation scheduler, so frame copy and
        // classification run off the main thread until observeOn. Ticks are dropped, not queued,
        // if a frame is still being processed.
        intervalDisposable = Flowable.interval(300, TimeUnit.MILLISECONDS)
            .onBackpressureDrop()
            .filter { state().status == SceneDetectionState.SceneDetectionStatus.READY && sessionStore.state().status == SessionState.SessionStatus.READY }
            .filter { photoStore.state().status != PhotoState.PhotoStatus.TAKING }
            .map { isSceneDetectionAllowed }
            .filter {
                // Lazily initialize the classifier and skip frames until it is ready
                if (SceneClassifierJniInterface.isInitialized()) {
                    true
                } else {
                    // Initialization happens on a tick thread; ticks are discarded until
                    // isInitialized reports true.
                    SceneClassifierJniInterface.initializeSceneClassifier(app.assets)
                    false
                }
            }
            .map {
                // When detection is not allowed, no frame is read and the previous scores pass
                // through unchanged.
                if (!it) return@map scenesResult
                try {
                    // Copy the current preview frame into a bitmap
                    val memoryBlock = PoolHolder.sharedPool.allocate(previewRenderer.viewWidth * previewRenderer.viewHeight * 4)
                    ManagedRefUtil.addRef(memoryBlock, blocks)
                    previewRenderer.readPixels(memoryBlock.usableBuffer)
                    val frameBitmap = Bitmap.createBitmap(previewRenderer.viewWidth, previewRenderer.viewHeight, Bitmap.Config.ARGB_8888)
                    frameBitmap.copyPixelsFromBuffer(memoryBlock.usableBuffer)
                    // The block is freed here on success; if readPixels or the copy throws, the
                    // catch path releases blocks, which holds it, instead.
                    ManagedRefUtil.removeRef(memoryBlock, blocks)
                    // Landscape frames are rotated by -90 degrees so the classifier always sees an
                    // upright image.
                    val rotation = if (RotationUtil.isPortrait(rotationStore.state().orientation)) 0 else 90
                    val auxFrameBitmap: Bitmap
                    if (rotation != 0) {
                        val matrix = Matrix()
                        matrix.postRotate(-rotation.toFloat())
                        // The rotation swaps the dimensions, e.g. 1920×1080 becomes 1080×1920. The
                        // unrotated bitmap is recycled right after.
                        val rotatedFrameBitmap = Bitmap.createBitmap(frameBitmap, 0, 0, frameBitmap.width, frameBitmap.height, matrix, false)
                        frameBitmap.recycle()
                        auxFrameBitmap = rotatedFrameBitmap
                    } else {
                        auxFrameBitmap = frameBitmap
                    }
                    // Classification and finishing hold the same lock, so the classifier is never
                    // finished while a frame is being classified.
                    scenesResult = synchronized(SceneClassifierJniInterface::class.java) {
                        SceneClassifierJniInterface.applySceneClassifier(auxFrameBitmap, auxFrameBitmap.width, auxFrameBitmap.height)
                    }
                    auxFrameBitmap.recycle()
                    scenesResult
                } catch (e: Exception) {
                    // Any failure is logged and yields the previous scores rather than breaking
                    // the stream.
                    Timber.d(e, "Image already closed")
                    ManagedRefUtil.releaseAll(blocks)
                    scenesResult
                }
            }
            .filter { scenesResult != null }
            .map {
                // Array position is used as the scene key. getCurrentSceneThreshold dereferences
                // each checked SceneType.index with !!, so the array must have an entry at every
                // such index.
                it!!.forEachIndexed { index, f ->
                    scenesHashMap[index] = f
                }
                // Pairs the raw scores with the index of the scene that crossed its threshold.
                return@map Pair(scenesHashMap, getCurrentSceneThreshold(scenesHashMap).index)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .scan { (_, previousIndex), (map, index) ->
                // A scene is only reported when detected in two consecutive updates
                if (index >= 0 && index == previousIndex) {
                    // The !! cannot fail here, because the index came from a SceneType returned by
                    // getCurrentSceneThreshold.
                    setState(state().copy(currentScene = SceneDetectionState.SceneType.values().firstOrNull { it.index == index }!!, sceneMap = map))
                } else {
                    setState(state().copy(currentScene = SceneDetectionState.SceneType.NONE, sceneMap = map))
                }
                Pair(map, index)
            }
            .subscribe()
        // Set after subscribing; the first filter drops ticks until this status is READY.
        setState(state().copy(status = SceneDetectionState.SceneDetectionStatus.READY))
    }

    /**
     * Marks NOT_READY before disposing, so a tick already past subscription fails the status
     * filter.
     */
    private fun finishSceneClassifier() {
        setState(state().copy(status = SceneDetectionState.SceneDetectionStatus.NOT_READY))
        intervalDisposable.dispose()
        // The native finish runs on the computation scheduler, under the lock that classification
        // holds.
        Single
            .fromCallable(SceneClassifierFinisher)
            .subscribeOn(Schedulers.computation())
            .subscribe()
        setState(state().copy(currentScene = SceneDetectionState.SceneType.NONE))
    }

    /**
     * Checks go in order and the first match wins. With FLOWER at 0.82 and SUNSET at 0.9, the
     * result is FLOWER. Each scene has its own cutoff, from 0.8 for FLOWER up to 0.95 for
     * DOCUMENT.
     */
    private fun getCurrentSceneThreshold(map: HashMap<Int, Float>): SceneDetectionState.SceneType {
        return when {
            map[SceneDetectionState.SceneType.FLOWER.index]!! >= 0.8f -> SceneDetectionState.SceneType.FLOWER
            map[SceneDetectionState.SceneType.SUNSET.index]!! >= 0.85f -> SceneDetectionState.SceneType.SUNSET
            map[SceneDetectionState.SceneType.FOOD.index]!! >= 0.85f -> SceneDetectionState.SceneType.FOOD
            map[SceneDetectionState.SceneType.PORTRAIT.index]!! >= 0.9f -> SceneDetectionState.SceneType.PORTRAIT
            map[SceneDetectionState.SceneType.NIGHT.index]!! >= 0.85f -> SceneDetectionState.SceneType.NIGHT
            map[SceneDetectionState.SceneType.DOCUMENT.index]!! >= 0.95f -> SceneDetectionState.SceneType.DOCUMENT
            map[SceneDetectionState.SceneType.OUTDOOR.index]!! >= 0.9f -> SceneDetectionState.SceneType.OUTDOOR
            else -> SceneDetectionState.SceneType.NONE
        }
    }

    @SuppressLint("CheckResult")
    private fun trackCameraDeviceChanges() {
        // Only settings, session and camera changes re-evaluate the gate here.
        // distinctUntilChanged makes only a true/false transition start or stop the classifier.
        FluxUtil
            .combined(
                settingsStore,
                sessionStore,
                cameraStore
            )
            .map { isSceneDetectionAllowed }
            .distinctUntilChanged()
            .subscribe {
                if (it) {
                    // The status checks keep init and finish from running twice in a row.
                    if (state().status == SceneDetectionState.SceneDetectionStatus.NOT_READY)
                        initSceneClassifier()
                } else if (state().status == SceneDetectionState.SceneDetectionStatus.READY) {
                    finishSceneClassifier()
                }
            }
        // Lifecycle events restart or stop the classifier independently of the combined stream. An
        // action with a null event is ignored.
        dispatcher
            .subscribe(LifeCycleAction::class.java)
            .subscribe { action ->
                when (action.event ?: return@subscribe) {
                    LifeCycleAction.Event.ON_CREATE,
                    LifeCycleAction.Event.ON_RESUME ->
                        if (state().status == SceneDetectionState.SceneDetectionStatus.NOT_READY && isSceneDetectionAllowed)
                            initSceneClassifier()
                    LifeCycleAction.Event.ON_PAUSE,
                    LifeCycleAction.Event.ON_STOP,
                    LifeCycleAction.Event.ON_DESTROY ->
                        if (state().status == SceneDetectionState.SceneDetectionStatus.READY)
                            finishSceneClassifier()
                    else -> Unit
                }
            }

        // Memory pressure trims the shared pool's slices.
        dispatcher
            .subscribe(TrimMemoryAction::class.java)
            .subscribe(TrimMemoryListener)
    }

    private object TrimMemoryListener : Consumer<TrimMemoryAction> {
        override fun accept(action: TrimMemoryAction) {
            asdPool.trimSlices()
        }
    }

    private object SceneClassifierFinisher : Callable<Int> {
        override fun call(): Int {
            return synchronized(SceneClassifierJniInterface::class.java) {
                SceneClassifierJniInterface.finishSceneClassifier()
            }
        }
    }

    /**
     * Every condition must hold: session ready, camera opened, PHOTO_AUTO mode, camera id not "1",
     * HDR not MANUAL_DEFAULT or MANUAL_PLUS, flash not ALWAYS_ON, auto-mode exposure compensation
     * at 0, no external camera request, code scanner off, battery not low.
     */
    val isSceneDetectionAllowed: Boolean
        get() = sessionStore.state().status == SessionState.SessionStatus.READY &&
                cameraStore.state().status == CameraState.CameraStatus.OPENED &&
                settingsStore.match(Settings.CameraMode::class.java, CameraMode.PHOTO_AUTO) &&
                !settingsStore.match(Settings.CameraId::class.java, "1") &&
                !settingsStore.match(CaptureSettings.Hdr::class.java, CaptureSettingsValues.HdrValues.MANUAL_DEFAULT) &&
                !settingsStore.match(CaptureSettings.Hdr::class.java, CaptureSettingsValues.HdrValues.MANUAL_PLUS) &&
                !settingsStore.match(Settings.Flash::class.java, PhotoSettingsValues.FlashValues.ALWAYS_ON) &&
                settingsStore.match(CaptureSettings.ExposureCompensationInAutoMode::class.java, 0) &&
                storageStore.state().externalCameraRequest == null &&
                !photoStore.state().codeScannerEnabled &&
                batteryStore.state().status.isNotLow
}
