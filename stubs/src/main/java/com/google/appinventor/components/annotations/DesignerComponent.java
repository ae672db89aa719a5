// Stand-in for App Inventor's runtime (the host that loads the extension): only what the parts use.
package com.google.appinventor.components.annotations;

import com.google.appinventor.components.common.ComponentCategory;

public @interface DesignerComponent {
  int version();
  String description();
  ComponentCategory category();
  boolean nonVisible();
  String iconName();
}
