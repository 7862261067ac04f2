package com.bq.camera3;

import android.media.ExifInterface;

import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the device's file descriptors as ExifInterface uses them: on the JVM a descriptor
 * cannot be duplicated or repositioned as Android's are (Os.dup, Os.lseek), and closing a stream
 * closes its descriptor, so an ExifInterface opened on a descriptor (a document of the SD card)
 * reads and saves the file that the descriptor has open, found through the host's /proc.
 */
@Implements(ExifInterface.class)
public class ExifInterfaceStandIn {

  @RealObject
  private ExifInterface realObject;

  @Implementation
  protected void __constructor__(FileDescriptor descriptor) throws IOException {
    int fd = ReflectionHelpers.getField(descriptor, "fd");
    String path = Files.readSymbolicLink(Paths.get("/proc/self/fd/" + fd)).toString();
    Shadow.invokeConstructor(ExifInterface.class, realObject, ClassParameter.from(String.class, path));
  }
}
