// Stand-in for App Inventor's runtime (the host that loads the extension): only what the parts use.
package com.google.appinventor.components.runtime;

/** The screen of the companion, where App Inventor tries an app live. */
public class ReplForm extends Form {
}
