// Stand-in for App Inventor's runtime (the host that loads the extension): only what the parts use.
package com.google.appinventor.components.common;

public enum ComponentCategory {
  EXTENSION
}
