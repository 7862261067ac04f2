/*
 * A flux Action that carries one TuningConfiguration to whatever handles it; toString prints that
 * configuration's own toString, or "null" if none was given.
 */
package com.bq.camera3.camera.tuning;

import com.bq.camera3.flux.Action;

public class CreateTuningConfigurationAction implements Action {

  public TuningConfiguration tuningConfiguration;

  public CreateTuningConfigurationAction(TuningConfiguration tuningConfiguration) {
    this.tuningConfiguration = tuningConfiguration;
  }

  @Override
  public String toString() {
    return "CreateTuningConfigurationAction{" +
        "tuningConfiguration=" + tuningConfiguration +
        '}';
  }
}
