// Stand-in for App Inventor's runtime (the host that loads the extension): only what the parts use.
package com.google.appinventor.components.runtime;

/** A component that the screen shows. */
public abstract class VisibleComponent implements Component {
}
