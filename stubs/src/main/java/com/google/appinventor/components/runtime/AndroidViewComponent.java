// Stand-in for App Inventor's runtime (the host that loads the extension): only what the parts use.
package com.google.appinventor.components.runtime;

import android.view.View;

/** A visible component backed by an Android view. */
public abstract class AndroidViewComponent extends VisibleComponent {
  public abstract View getView();
}
