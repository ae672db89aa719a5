/*
 * Runs the player on a Robolectric screen, either the companion's or a plain one, the way App
 * Inventor would. Designer properties come from system properties and are all set before the
 * player is built into the arrangement. The run then prints the page, the screen state, the toast
 * shown at the video's end, and what Back leaves behind.
 */
package co.com.Caltavo.M3u8Player;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.appinventor.components.runtime.Form;
import com.google.appinventor.components.runtime.HorizontalArrangement;
import com.google.appinventor.components.runtime.ReplForm;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The example: does App Inventor's part (the screen, the designer and the blocks) and the page
 * script's part at the video's end, for the part chosen with -Dpart. See the README.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

  @Test
  public void start() throws Exception {
    // Only the exact text "false" picks the plain Form, so -Dcompanion=False still runs on
    // ReplForm.
    boolean companion = !"false".equals(System.getProperty("companion"));
    Class<? extends Form> screenClass = companion ? ReplForm.class : Form.class;
    Form form = Robolectric.buildActivity(screenClass).setup().get();
    HorizontalArrangement arrangement = new HorizontalArrangement(form);
    HorizontalArrangement menu = new HorizontalArrangement(form);
    M3u8Player player = new M3u8Player(form);
    // For example, -Dprop.SizeControlBar=14 calls SizeControlBar(14); substring(5) drops the five
    // characters of "prop.".
    for (String name : System.getProperties().stringPropertyNames()) {
      if (name.startsWith("prop.")) {
        designer(player, name.substring(5), System.getProperty(name));
      }
    }

    ViewGroup view = (ViewGroup) arrangement.getView();
    // When unset, link falls back to a sample .m3u8 address and poster to an empty string.
    player.M3u8Player(arrangement, System.getProperty("link", "https://example.com/live/stream.m3u8"),
        System.getProperty("poster", ""), menu, arrangement);
    // An arrangement with no child after the call is taken as a refused licence, and the unchanged
    // screen is printed.
    if (view.getChildCount() == 0) {
      System.out.println("Nothing was played: the licence refused.");
      screen(form, menu, arrangement);
      return;
    }
    WebView webView = (WebView) view.getChildAt(0);
    System.out.println("Page: " + shadowOf(webView).getLastLoadDataWithBaseURL().data);
    screen(form, menu, arrangement);
    System.out.println("Views in the arrangement: " + view.getChildCount());

    ((M3u8Player.WebAppInterface) shadowOf(webView).getJavascriptInterface("AndroidInterface"))
        .showToast("fin");
    // Calls the object registered as AndroidInterface directly, as the page script does when the
    // video ends.
    System.out.println("Toast at the video's end: " + ShadowToast.getTextOfLatestToast());

    player.Back(menu, arrangement);
    // Runs any work queued on the main looper, including anything Back posted, before the loaded
    // URL is read.
    ShadowLooper.idleMainLooper();
    System.out.println("Back: the WebView loaded \"" + shadowOf(webView).getLastLoadedUrl() + "\"");
    screen(form, menu, arrangement);
  }

  /** Sets a designer property as App Inventor's designer does: its setter, the value converted. */
  private static void designer(M3u8Player player, String name, String value) throws Exception {
    // Only one-parameter methods match, so getters of the same name are skipped.
    for (Method setter : M3u8Player.class.getMethods()) {
      if (setter.getName().equals(name) && setter.getParameterCount() == 1) {
        Class<?> type = setter.getParameterTypes()[0];
        // Integer.valueOf throws on text that is not a number, while Boolean.valueOf gives false
        // for anything but "true" in any case.
        setter.invoke(player, type == int.class ? Integer.valueOf(value)
            : type == float.class ? Float.valueOf(value)
            : type == boolean.class ? Boolean.valueOf(value) : value);
        return;
      }
    }
    // An unknown name stops the whole run.
    throw new IllegalArgumentException("No designer property " + name);
  }

  private static void screen(Form form, HorizontalArrangement menu, HorizontalArrangement arrangement) {
    int orientation = form.getRequestedOrientation();
    System.out.println("Orientation: "
        + (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? "landscape"
            : orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? "portrait" : "unspecified"));
    System.out.println("Menu: " + visibility(menu) + ", player's arrangement: " + visibility(arrangement));
  }

  private static String visibility(HorizontalArrangement component) {
    // Any state other than VISIBLE, INVISIBLE included, is printed as GONE.
    return component.getView().getVisibility() == View.VISIBLE ? "VISIBLE" : "GONE";
  }
}
