/*
 * Supplies the CodeScanner by asking the module's createCodeScanner on each get(), throwing
 * NullPointerException if it returns null.
 */
package com.bq.camera3.camera.hardware.session.output.photo;

import com.bq.camera3.camera.codescanner.CodeScanner;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CodeScannerProvider implements Factory<CodeScanner> {
  private final PhotoStore.PhotoProviders module;

  public CodeScannerProvider(PhotoStore.PhotoProviders module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public CodeScanner get() {
    return provideCodeScanner();
  }

  /**
   * Nothing is cached here, so whether callers share one CodeScanner depends on what
   * createCodeScanner returns.
   */
  public CodeScanner provideCodeScanner() {
    CodeScanner result = module.createCodeScanner();
    Preconditions.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
    return result;
  }

  public static Factory<CodeScanner> create(PhotoStore.PhotoProviders module) {
    return new CodeScannerProvider(module);
  }
}
