// Stand-in for App Inventor's runtime (the host that loads the extension): only what the parts use.
package com.google.appinventor.components.runtime;

import android.app.Activity;

/** The screen of an installed app. */
public class Form extends Activity implements Component, ComponentContainer {
  @Override
  public Activity $context() {
    return this;
  }

  @Override
  public Form $form() {
    return this;
  }
}
