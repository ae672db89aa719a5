// Stand-in for App Inventor's runtime (the host that loads the extension): only what the parts use.
package com.google.appinventor.components.runtime;

import android.app.Activity;

/** What a component is made in: a screen or an arrangement. */
public interface ComponentContainer {
  Activity $context();

  Form $form();
}
