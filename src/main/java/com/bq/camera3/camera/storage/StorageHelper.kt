/*
 * Declares an empty object that has no members and holds no state.
 */
package com.bq.camera3.camera.storage

object StorageHelper
