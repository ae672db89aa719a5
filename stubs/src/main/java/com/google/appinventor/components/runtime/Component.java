// Stand-in for App Inventor's runtime (the host that loads the extension): only what the parts use.
package com.google.appinventor.components.runtime;

/** A block-programmable component of an App Inventor app. */
public interface Component {
}
