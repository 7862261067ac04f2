/*
 * A single shared ContextMap instance, used as the default context by CameraImage.create.
 */
package com.ralrator.image

public object EmptyImageContext : ContextMap()
