// Stand-in for App Inventor's runtime (the host that loads the extension): only what the parts use.
package com.google.appinventor.components.runtime;

import android.view.View;
import android.widget.LinearLayout;

/** An arrangement that lays its children out in a row. */
public class HorizontalArrangement extends AndroidViewComponent {
  private final LinearLayout layout;

  /**
   * Unlike App Inventor, this stub never adds it to the container.
   */
  public HorizontalArrangement(ComponentContainer container) {
    layout = new LinearLayout(container.$context());
    layout.setOrientation(LinearLayout.HORIZONTAL);
  }

  @Override
  public View getView() {
    return layout;
  }
}
