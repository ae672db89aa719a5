// Stand-in for App Inventor's runtime (the host that loads the extension): only what the parts use.
package com.google.appinventor.components.annotations;

public @interface DesignerProperty {
  String PROPERTY_TYPE_NON_NEGATIVE_INTEGER = "non_negative_integer";
  String PROPERTY_TYPE_STRING = "string";
  String PROPERTY_TYPE_NON_NEGATIVE_FLOAT = "non_negative_float";
  String PROPERTY_TYPE_BOOLEAN = "boolean";

  String editorType();
  String defaultValue();
}
