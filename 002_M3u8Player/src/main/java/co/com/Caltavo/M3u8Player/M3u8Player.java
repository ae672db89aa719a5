/*
 * Builds an HTML page that plays a video link with the video.js player and its HLS plugin, and
 * shows that page in a WebView placed inside a HorizontalArrangement passed from the blocks. The
 * property setters only store styling and playback values in fields, and nothing on screen changes
 * until M3u8Player is called, so properties must be set before that call. M3u8Player reads the
 * fields into CSS and a player script, loads the page, forces landscape and swaps two views'
 * visibility. Back clears the page, returns to portrait and reverses the swap. Both actions run
 * only when Validate passes.
 */
package co.com.Caltavo.M3u8Player;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.appinventor.components.annotations.DesignerComponent;
import com.google.appinventor.components.annotations.DesignerProperty;
import com.google.appinventor.components.annotations.SimpleFunction;
import com.google.appinventor.components.annotations.SimpleObject;
import com.google.appinventor.components.annotations.SimpleProperty;
import com.google.appinventor.components.annotations.UsesPermissions;
import com.google.appinventor.components.common.ComponentCategory;
import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.AndroidViewComponent;
import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.ComponentContainer;
import com.google.appinventor.components.runtime.HorizontalArrangement;
import com.google.appinventor.components.runtime.ReplForm;
import com.google.appinventor.components.runtime.VisibleComponent;

import java.io.File;

@DesignerComponent(version = M3u8Player.VERSION,
                   description = "",
                   category = ComponentCategory.EXTENSION,
                   nonVisible = true,
                   iconName = "https://img2.lght.pics/PFV9.jpg")

@SimpleObject(external = true)
@UsesPermissions(permissionNames =  "android.permission.INTERNET,"+ "android.permission.WRITE_EXTERNAL_STORAGE," +
                                    "android.permission.READ_EXTERNAL_STORAGE")
public class M3u8Player extends AndroidNonvisibleComponent implements Component {

  private static final String LOG_TAG = "M3u8Player";

  /**
   * Feeds the version field of the DesignerComponent annotation, so it must stay a compile-time
   * constant.
   */
  public static final int VERSION = 1;

  /**
   * Static, so it holds the activity of the most recently constructed instance; it is used to
   * change orientation and to post work to the UI thread.
   */
  private static Activity activity;
  /**
   * The player view currently attached; each M3u8Player call replaces it after detaching and
   * destroying the previous one.
   */
  private WebView webView;
  private LinearLayout.LayoutParams params;
  /**
   * Parent the current webView was added to, kept so the next call can detach it from that same
   * parent.
   */
  private ViewGroup viewGroup;
  private Context context;
  private File file;
  private Typeface font;
  private ComponentContainer container;

  //Setting

  private int
    topBigButton = 50,
    leftBigButton = 50,
    sizeControlBar = 10,
    radiusBorderBigButton = 20;
  /**
   * Inserted verbatim into the CSS, so any CSS colour syntax is accepted and nothing is checked.
   */
  private String
    colorBigButton = "#2B333F",
    colorBorderBigButton = "#FFFFFF",
    colorControlBar = "#2B333F",
    colorButtonControlBar = "#FFFFFF",
    colorLoading = "#000000";
  /**
   * Written through Java's float-to-string conversion followed by "em", e.g. 2.5 becomes "2.5em".
   */
  private float
    sizeBigButton = 2.5f,
    sizeBorderBigButton = 0.06f;
  private boolean
    showControl = true,
    autoPlay = false;
  /**
   * The stringShowControl and stringAutoPlay values are rebuilt from the booleans on each call and
   * written literally into the player's JavaScript options; of the type suffixes, only m3u8Type is
   * read.
   */
  private String
    poster = "",
    stringShowControl = "true",
    stringAutoPlay = "false",
    mp4Type = ".MP4",
    m3u8Type = ".M3U8",
    webmType = ".WEBM",
    ogvType = ".OGV";
  /**
   * Pieces of the page: content holds everything up to the open type attribute, and type and fin
   * supply the rest.
   */
  private String
    content = "",
    type = "",
    fin = "";
  /**
   * Default key value; a_Key overwrites it and Validate reads it on every call.
   */
  public String license = "Sample_Owner";
  private boolean isRepl = false;

  /**
   * default constructor
   */
  public M3u8Player(ComponentContainer container)
  {
    // The base component is bound to the form, while the container is kept for its context.
    super(container.$form());

    // A ReplForm means the app runs in the live-testing companion; Validate then passes without
    // checking the key.
    if (form instanceof ReplForm)
    {
      isRepl = true;
    }

    this.container = container;
    context = container.$context();
    // Assumes the container's context is an Activity; any other context throws ClassCastException
    // here.
    activity = (Activity) context;
    Log.d("Sample-Studio", "M3u8Player");
  }

  /**
   * Builds the page, configures a new WebView, loads it, forces landscape, hides component, shows
   * videoComponent and attaches the player to the arrangement. If Validate fails, nothing happens
   * and no error is raised.
   */
  @SimpleFunction(description = "M3u8Player")
  public void M3u8Player( final HorizontalArrangement input,String link,String posterPath,final VisibleComponent component, final VisibleComponent videoComponent ){

        if (Validate()) {
        // Detaching must use the old parent before viewGroup is reassigned, so a player placed in
        // a different arrangement on an earlier call is still removed.
        if (webView != null) {viewGroup.removeView(webView); webView.destroy();}
        viewGroup = (ViewGroup)input.getView();
        // MATCH_PARENT makes the player fill the arrangement in both directions.
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        webView = new WebView(context);
        webView.setLayoutParams(params);

        if(showControl){stringShowControl = "true";}else{stringShowControl = "false";}
        if(autoPlay){stringAutoPlay = "true";}else{stringAutoPlay = "false";}
        // An empty posterPath keeps the poster from the Poster property or an earlier call, so a
        // poster persists until replaced.
        if(!"".equals(posterPath)){poster = posterPath;}

        //create image path

        file = new File("/mnt/sdcard/AppInventor/assets/" + poster);
        String posterUrl;
        if (file.exists()) {posterUrl = "file:///mnt/sdcard/AppInventor/assets/" + poster;}
        else {posterUrl = "file:///android_asset/" + poster;}

        //setting style and script to html

        content =
        "<html>" +
        "<head>" +
        "<meta charset=utf-8  name=\"viewport\" " +
        "content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no\" />" +
        "<title>M3u8Player</title>" +
        "  <link href=\"https://unpkg.com/video.js@5.16.0/dist/video-js.css\" rel=\"stylesheet\">" +
        "  <script src=\"https://unpkg.com/video.js@5.16.0/dist/video.js\"></script>" +
        "  <script src=\"https://unpkg.com/videojs-contrib-hls@4.1.1/dist/videojs-contrib-hls.js\"></script>" +
        "  <style>" +
        "html,body{" +
        "    width: 100% !important;" +
        "    height: 100% !important;" +
        "    margin: 0;" +
        "    padding: 0;" +
        "}" +
        ".fullwidth{" +
        "    width:100% !important;" +
        "    height: 100% !important;" +
        "}" +
        "\t.video-js .vjs-big-play-button {" +
        "\t\ttop: "+ topBigButton +"%;" +
        "\t\tleft: "+ leftBigButton + "%;" +
        "\t\tmargin-left: -1.5em;" +
        "\t\tmargin-top: -1em" +
        "\t}" +
        "\t.video-js .vjs-big-play-button {" +
        "\t\tbackground-color: "+ colorBigButton + ";" +
        "\t\tfont-size: "+ sizeBigButton + "em;" +
        "\t\tborder: "+ sizeBorderBigButton + "em solid " + colorBorderBigButton + ";" +
        "\t\tborder-radius: "+ radiusBorderBigButton + "%;" +
        "\t\theight: 2em !important;" +
        "\t\tline-height: 2em !important;" +
        "\t\tmargin-top: -1em !important" +
        "\t}" +
        "\t.video-js .vjs-control-bar {" +
        "\t\tbackground-color: "+ colorControlBar + " !important;" +
        "\t\tcolor: "+ colorButtonControlBar + ";" +
        "\t\tfont-size: "+ sizeControlBar +"px" +
        "\t  }" +
        "\t.video-js .vjs-loading-spinner {" +
        "\t\tborder-color: "+ colorLoading + ";" +
        "\t}"+
        ".vjs-fullscreen-control { display:none!important; }"+
        "</style> " +
        "</head>" +
        "<body>" +
        "<div class='fullwidth'><video id=\"my_video\" class=\"video-js vjs-fullscreen vjs-big-play-centered\" " +
        "data-setup='{\"controls\": true,\"preload\": \"auto\"}'>" +
        "<source id=\"srcVideo\" src=\"" + TextUtils.htmlEncode(link) + "\"" +
        "type=\""; // the video type is appended here
        // MIME type that lets the HLS plugin handle the source.
        type ="application/x-mpegURL";
        // Closes the source and video tags and adds the player script, with the poster URL escaped
        // by jsString; on the 'ended' event the page calls AndroidInterface.showToast('fin').
        fin ="\"></video>" +
        "<script type=\"text/javascript\">" +
        "var Player = videojs(\"my_video\", {\"controls\": " + stringShowControl +
        ", \"autoplay\": "+ stringAutoPlay +
        ", \"preload\": \"auto\" ,\"poster\": \"" + jsString(posterUrl) +"\"," +
        "});" +
        "document.getElementById(\"my_video\").load();" +
        "</script>" +
        "<script type='text/javascript'>" +
        "var video = videojs('my_video').ready(function(){" +
        "var player = this;" +
        "player.on('ended', function() {" +
        "AndroidInterface.showToast('fin');" +
        "});" +
        "});" +
        "</script></div>" +
        "</body></html>";

        // the page is only completed for M3U8 links
        if (link.toUpperCase().contains(m3u8Type.toUpperCase())) {
        // The link check is case-insensitive, so ".m3u8" and ".M3U8" both match.
        content += type + fin;
        }

        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.setWebChromeClient(new WebChromeClient());
        // JavaScript is required, because video.js and the ended-event bridge both run as scripts.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setAppCacheEnabled(true);
        // Together with overview mode and the wide viewport, scale 0 lets the WebView choose its
        // default fit to the page width.
        webView.setInitialScale(0);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // setMediaPlaybackRequiresUserGesture exists only from API 17, which is the first level
        // above JELLY_BEAN, so the guard avoids calling it on older devices.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN){
        // chromium, enable automatic play for audio and video
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        // With a null base URL, the stylesheet and scripts load only because their addresses are
        // absolute; the link itself is HTML-escaped.
        webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        // The name must match the AndroidInterface object the page script calls when playback
        // ends.
        webView.addJavascriptInterface(new WebAppInterface(context), "AndroidInterface");

        // The caller passes the normal screen as component and the video holder as videoComponent,
        // so this swap shows the player full-screen.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        ((AndroidViewComponent) component).getView().setVisibility(View.GONE);
        ((AndroidViewComponent) videoComponent).getView().setVisibility(View.VISIBLE);
        // Attached last, so the arrangement only receives a view that is already configured and
        // loading.
        viewGroup.addView(webView);
        }

      }

  private static String jsString(String s) {
    StringBuilder sb = new StringBuilder();
    for (char c : s.toCharArray()) {
      if (c == '"' || c == '\'' || c == '\\' || c == '<' || c == '>' || c == '&'
          || c < 0x20 || c == 0x2028 || c == 0x2029) {
        // %04x yields four lowercase hex digits, which covers every Java char value.
        sb.append(String.format("\\u%04x", (int) c));
      } else {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Undoes M3u8Player's screen changes; the WebView stays attached and only its page is cleared.
   */
  @SimpleFunction(description = "back ")
  public void Back( final VisibleComponent component ,final VisibleComponent videoComponent){
        if (Validate()) {
                // The WebView call is posted to the UI thread, while orientation and visibility
                // are changed directly on the calling thread.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // The null check covers Back being called before any player was created.
                        if (webView != null) {webView.loadUrl("");}
                    }
                });
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                ((AndroidViewComponent) component).getView().setVisibility(View.VISIBLE);
                ((AndroidViewComponent) videoComponent).getView().setVisibility(View.GONE);
            }
  }

  @DesignerProperty
        (
            editorType = "non_negative_integer",
         defaultValue = "50"
        )
  @SimpleProperty(description="Set top margin big button")
  public void TopBigButton(int topBigButton)
  {
    // Used as a CSS top percentage, and the fixed negative margins offset the button, so 50
    // roughly centres it vertically.
    this.topBigButton = topBigButton;
  }

  @DesignerProperty
        (
            editorType = "non_negative_integer",
         defaultValue = "50"
        )
  @SimpleProperty(description="Set left margin big button")
  public void LeftBigButton(int leftBigButton)
  {
    // Used as a CSS left percentage with a fixed -1.5em margin, so 50 roughly centres it
    // horizontally.
    this.leftBigButton = leftBigButton;
  }

  @DesignerProperty
        (
            editorType = "string",
         defaultValue = "#2B333F"
        )
  @SimpleProperty(description="Set color big button")
  public void ColorBigButton(String colorBigButton)
  {
    this.colorBigButton = colorBigButton;
  }

  @DesignerProperty
        (
            editorType = "non_negative_float",
         defaultValue = "2.5"
        )
  @SimpleProperty(description = "Set the size big button ")
  public void SizeBigButton(float input)
  {
    // Written in em units as the big button's font size, which also scales its 2em height.
    sizeBigButton = input;
  }

  @DesignerProperty
        (
            editorType = "string",
         defaultValue = "#FFFFFF"
        )
  @SimpleProperty(description="Set color border big button")
  public void ColorBorderBigButton(String colorBorderBigButton)
  {
    this.colorBorderBigButton = colorBorderBigButton;
  }

  @DesignerProperty
        (
            editorType = "non_negative_integer",
         defaultValue = "20"
        )
  @SimpleProperty(description="Set radius border big button")
  public void RadiusBorderBigButton(int radiusBorderBigButton)
  {
    // Written as a percentage border-radius, so 50 gives an ellipse and 0 gives square corners.
    this.radiusBorderBigButton = radiusBorderBigButton;
  }

  @DesignerProperty
        (
            editorType = "non_negative_float",
         defaultValue = "0.06"
        )
  @SimpleProperty(description = "Set the size border big button ")
  public void SizeBorderBigButton(float input)
  {
    // Border width in em, relative to the big button's font size.
    sizeBorderBigButton = input;
  }

  @DesignerProperty
        (
            editorType = "non_negative_integer",
         defaultValue = "10"
        )
  @SimpleProperty(description = "Set size controle bar")
  public void SizeControlBar(int sizeControlBar)
  {
    // Written in px as the control bar's font size.
    this.sizeControlBar = sizeControlBar;
  }

  @DesignerProperty
        (
            editorType = "string",
         defaultValue = "#2B333F"
        )
  @SimpleProperty(description="Set color control bar")
  public void ColorControlBar(String colorControlBar)
  {
    this.colorControlBar = colorControlBar;
  }

  @DesignerProperty
        (
            editorType = "string",
         defaultValue = "#FFFFFF"
        )
  @SimpleProperty(description="Set color button control bar")
  public void ColorButtonControlBar(String colorButtonControlBar)
  {
    this.colorButtonControlBar = colorButtonControlBar;
  }

  @DesignerProperty
        (
            editorType = "string",
         defaultValue = "#000000"
        )
  @SimpleProperty(description="Set color loading spinner")
  public void ColorLoading(String colorLoading)
  {
    this.colorLoading = colorLoading;
  }

  @DesignerProperty
        (
            editorType = "boolean",
         defaultValue = "True"
        )

   @SimpleProperty
  (
      description = "Show control",
      userVisible = true
  )
  public void ShowControl(boolean input)
  {
    // Becomes the player's "controls" option on the next M3u8Player call.
    showControl = input;
  }

  @DesignerProperty
        (
            editorType = "boolean",
         defaultValue = "False"
        )

   @SimpleProperty
  (
          description = "set auto play",
          userVisible = true
  )
  public void AutoPlay(boolean input)
  {
      // Becomes the "autoplay" option; the gesture setting above allows it to start without a tap
      // on API 17 and later.
      autoPlay = input;
  }

  @DesignerProperty
        (
            editorType = "string",
         defaultValue = ""
        )
  @SimpleProperty(description = "Set image poster")
  public void Poster(String poster)
  {
    // A file name resolved against the storage assets folder or the packaged assets when
    // M3u8Player runs.
    this.poster = poster;
  }

  ///////// _____ validate license ____ /////////

  @DesignerProperty(defaultValue = "Sample_Owner", editorType = "String")
  @SimpleProperty
  public void a_Key(String val) {
    license = val;
  }
  /**
   * Returns the app's package name, not a person's name; any lookup failure yields an empty
   * string.
   */
  public String UserName(){
        String DeveloperName = "";
        try{
        DeveloperName = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).packageName;}
        catch(Exception ex){}
        return DeveloperName;
      }
  /**
   * Returns true in the companion; otherwise the key must, after processing, appear inside the
   * package name. Any exception makes the result false.
   */
  public boolean Validate(){
        boolean ret = false;
        try{
        if(isRepl){ret = true;}
        else{
        // The key is passed through Tachfir.Decrypt, and the rest of the check works on the
        // returned string.
        String User = Tachfir.Decrypt(license, "DECRYPT_KEY_PLACEHOLDER");
        if (User != "") {
        String Buyer = UserName();
        Buyer = Buyer.toUpperCase();
        User = User.toUpperCase();
        // Case-insensitive substring test; e.g. a result of "myapp" matches package "com.x.MyApp",
        // because "COM.X.MYAPP" contains "MYAPP".
        ret = Buyer.contains(User);
        }
        }
        }catch(Exception ex){}
        return ret;
      }

  // js interface class
  public class WebAppInterface {
    /**
     * Exposed to the page's JavaScript as AndroidInterface and holds the context needed to show
     * toasts.
     */
    WebAppInterface(Context c) {
        mContext = c;
    }

    public Context mContext;

    /**
     * From API 17, only methods with this annotation can be called from page scripts.
     */
    @JavascriptInterface
    public void showToast(String toast) {
        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
    }
}

}
