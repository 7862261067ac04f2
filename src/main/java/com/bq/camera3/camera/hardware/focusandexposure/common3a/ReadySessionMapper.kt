/*
 * Maps a SessionState to true only when its status is READY, for use as an RxJava map function.
 */
package com.bq.camera3.camera.hardware.focusandexposure.common3a

import com.bq.camera3.camera.hardware.session.SessionState
import com.bq.camera3.camera.hardware.session.SessionState.SessionStatus
import io.reactivex.functions.Function

object ReadySessionMapper : Function<SessionState, Boolean> {
    override fun apply(sessionState: SessionState) = sessionState.status == SessionStatus.READY
}
