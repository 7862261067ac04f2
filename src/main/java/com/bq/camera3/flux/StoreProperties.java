package com.bq.camera3.flux;

/**
 * Describes the properties of a Store.
 */
public class StoreProperties {

  /**
   * Default init order for the store.
   */
  public static final int DEFAULT_PRIORITY = 100;
  public static final int HIGH_PRIORITY = 10;
  public static final int VERY_HIGH_PRIORITY = 0;
  public static final int LOW_PRIORITY = 200;


  public static final StoreProperties DEFAULT_PROPS = new StoreProperties(DEFAULT_PRIORITY, false);

  /**
   * A store that should be initialized after the session is established.
   */
  public static final StoreProperties AFTER_SESSION = new StoreProperties(DEFAULT_PRIORITY, true);

  /**
   * Controls when the store will be initialized.
   */
  public final int initOrder;

  /**
   * If true, the store will be initialized after the session is established.
   */
  public final boolean loadAfterSession;

  public StoreProperties(int initOrder, boolean loadAfterSession) {
    this.initOrder = initOrder;
    this.loadAfterSession = loadAfterSession;
  }
}
