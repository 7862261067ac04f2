/*
 * Builds AuxCameraControllerImpl instances for dependency injection from five providers that the
 * factory stores. The public constructor or createFactory stores the providers, and get()
 * delegates to create(). create() resolves the providers and passes them to the controller's
 * constructor in a fixed order: app, dispatcher, image matcher, request builder and handler
 * provider.
 */
package com.bq.camera3.camera.hardware.auxcamera;

import com.bq.camera3.camera.app.App;
import com.bq.camera3.camera.hardware.session.output.buffer.ImageMatcher;
import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.util.HandlerProvider;

public final class AuxCameraFactory implements dagger.internal.Factory {

	private final javax.inject.Provider<App> app;
	private final javax.inject.Provider<Dispatcher> dispatcher;
	/**
	 * Supplies the ImageMatcher that create() passes as the controller's third argument.
	 */
	private final javax.inject.Provider<ImageMatcher> outputProvider;
	private final javax.inject.Provider<AuxCaptureRequestBuilder> stateProvider;
	/**
	 * Supplies the HandlerProvider, which create() passes as the controller's last argument.
	 */
	private final javax.inject.Provider<HandlerProvider> settingsProvider;

	/**
	 * Meets the raw Factory contract by returning the controller from create() as an Object.
	 */
	@Override
	public Object get() {
		return create();
	}

	public AuxCameraFactory(
			javax.inject.Provider<App> app,
			javax.inject.Provider<Dispatcher> dispatcher,
			javax.inject.Provider<ImageMatcher> outputProvider,
			javax.inject.Provider<AuxCaptureRequestBuilder> stateProvider,
			javax.inject.Provider<HandlerProvider> settingsProvider) {
		// These asserts reject a null provider only when the JVM runs with assertions enabled;
		// otherwise the null is stored as given.
		assert app != null;
		this.app = app;
		assert dispatcher != null;
		this.dispatcher = dispatcher;
		assert outputProvider != null;
		this.outputProvider = outputProvider;
		assert stateProvider != null;
		this.stateProvider = stateProvider;
		assert settingsProvider != null;
		this.settingsProvider = settingsProvider;
	}

	public AuxCameraControllerImpl create() {
		// Each call resolves the providers again and builds a new controller; this factory keeps
		// no instance. The request-builder provider goes through DoubleCheck.lazy rather than get(),
		// unlike the other four.
		return new AuxCameraControllerImpl(
				app.get(), dispatcher.get(), outputProvider.get(), dagger.internal.DoubleCheck.lazy(stateProvider), settingsProvider.get()
		);
	}

	/**
	 * Static entry point that yields the same factory as the public constructor, typed as a
	 * Factory of the controller.
	 */
	public static dagger.internal.Factory<AuxCameraControllerImpl> createFactory(
			javax.inject.Provider<App> app,
			javax.inject.Provider<Dispatcher> dispatcher,
			javax.inject.Provider<ImageMatcher> outputProvider,
			javax.inject.Provider<AuxCaptureRequestBuilder> stateProvider,
			javax.inject.Provider<HandlerProvider> settingsProvider) {
		return new AuxCameraFactory(
				app, dispatcher, outputProvider, stateProvider, settingsProvider
		);
	}

}
