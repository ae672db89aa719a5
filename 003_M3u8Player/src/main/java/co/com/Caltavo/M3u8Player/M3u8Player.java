/*
 * Plays a video link inside a WebView placed in an App Inventor arrangement, by building an HTML
 * page around the video.js player and its HLS plugin loaded from unpkg. Designer properties only
 * store styling and behaviour values in fields, and the M3u8Player block reads them when it runs,
 * so they must be set before that call to change the page. The M3u8Player block replaces any
 * earlier WebView in the given arrangement, forces landscape and swaps the visibility of two
 * components; Back blanks the page, returns to portrait and swaps them back. Both blocks first
 * call Validate, which passes in the companion and otherwise checks the license value against the
 * app's package name.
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

/**
 * Declared non-visible, so the player has no designer view of its own; its WebView is added to the
 * arrangement passed to the M3u8Player block.
 */
@DesignerComponent(
        version = M3u8Player.VERSION,
        description = "",
        category = ComponentCategory.EXTENSION,
        nonVisible = true,
        iconName = "https://img2.lght.pics/PFV9.jpg")
@SimpleObject(external = true)
 @UsesPermissions(
   permissionNames = "android.permission.INTERNET,android.permission.WRITE_EXTERNAL_STORAGE,android.permission.READ_EXTERNAL_STORAGE"
 )
public class M3u8Player extends AndroidNonvisibleComponent implements Component {

    public static final int VERSION = 1;
    private ComponentContainer container;
    private Context context;
    private static final String LOG_TAG = "M3u8Player";
    /**
     * Static, so it holds the activity of the most recently built instance, and every instance
     * uses it for orientation changes and UI-thread work.
     */
    private static Activity activity;
    /**
     * Kept so the next M3u8Player call can remove the old WebView from the arrangement it was
     * added to.
     */
    private ViewGroup parentView;
    private WebView webView;
    private LinearLayout.LayoutParams params;
    private Typeface font;

    /**
     * Percentages written into the CSS top and left of the big play button; with the fixed
     * negative margins, 50 and 50 centre it.
     */
    private int topBigButton =50;
    private int leftBigButton =50;
    /**
     * These style values go into the page's CSS as raw text, so each colour string must already be
     * valid CSS, for example "#2B333F".
     */
    private String colorBigButton ="#2B333F";
    private float sizeBigButton =2.5f;
    private String colorBorderBigButton ="#FFFFFF";
    private int radiusBorderBigButton =20;
    private float sizeBorderBigButton =0.06f;
    private int sizeControlBar =10;
    private String colorControlBar ="#2B333F";
    private String colorButtonControlBar ="#FFFFFF";
    private String colorLoading ="#000000";
    private boolean showControl=true;
    private boolean autoPlay=false;
    private String poster="";
    /**
     * Text forms of showControl and autoPlay, written as JavaScript literals into the videojs
     * options.
     */
    private String stringShowControl="true";
    private String stringAutoPlay="false";

    private String mp4Type     =".MP4";
    /**
     * Compared case-insensitively with the link to decide whether the HLS source type and the
     * closing markup are appended.
     */
    private String m3u8Type    =".M3U8";
    private String webmType    =".WEBM";
    private String ogvType     =".OGV";

    private File file;
    /**
     * Pieces of the generated page; all three are reassigned on each M3u8Player call.
     */
    private String content="";
    private String type="";
    private String fin="";
    public  String  license ="Example_Key";
    /**
     * Set once in the constructor; when true, Validate skips the license check.
     */
    private boolean isRepl=false;

    public M3u8Player(ComponentContainer container) {
        super(container.$form());
        if (form instanceof ReplForm) {
            isRepl = true;
        }
        this.container = container;
        context = container.$context();
        // The cast needs the container's context to be an Activity; any other context type throws
        // ClassCastException here.
        activity = (Activity) context;
        Log.d("ExampleMaker", "M3u8Player");
    }

    @SimpleFunction(description = "M3u8Player")
    public void M3u8Player(HorizontalArrangement input,String link,String posterPath,VisibleComponent component,VisibleComponent videoComponent) {

        // Returning early leaves any existing WebView and component visibility unchanged.
        if (!Validate())
        {
            return;
        }


        // parentView still points at the arrangement from the previous call, which is where the
        // old WebView was added, so one call never leaves two players behind.
        if (webView != null) {
            parentView.removeView(webView);
            webView.destroy();
        }

        // base
        parentView = (ViewGroup) input.getView();

        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        webView = new WebView(context);
        webView.setLayoutParams(params);

        if(showControl)
        {
            stringShowControl="true";
        }
        else{
            stringShowControl="false";
        }
        if(autoPlay)
        {
            stringAutoPlay="true";
        }
        else{
            stringAutoPlay="false";
        }


        // An empty posterPath keeps the current poster, from the Poster property or an earlier
        // call, instead of clearing it.
        if (!"".equals(posterPath)) {
            poster = posterPath;
        }

        file = new File("/mnt/sdcard/AppInventor/assets/" + poster);
        String posterUrl;
        if(file.exists()) {
            posterUrl="file:///mnt/sdcard/AppInventor/assets/" + poster;
        }
        else {
            posterUrl="file:///android_asset/" + poster;
        }



        // The page stops just after the opening quote of the source type attribute, and type plus
        // fin complete it. The link is HTML-escaped because it sits in a quoted src attribute,
        // while style values are inserted as they are.
        content= "<html><head><meta charset=utf-8  name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no\" /><title>M3u8Player</title>"+
                "  <link href=\"https://unpkg.com/video.js@5.16.0/dist/video-js.css\" rel=\"stylesheet\">"+
                "  <script src=\"https://unpkg.com/video.js@5.16.0/dist/video.js\"></script>"+
                "  <script src=\"https://unpkg.com/videojs-contrib-hls@4.1.1/dist/videojs-contrib-hls.js\"></script>" +
                "  <style>html,body{" +
                "    width: 100% !important;" +
                "    height: 100% !important;" +
                "    margin: 0;" +
                "    padding: 0;}" +
                ".fullwidth{" +
                "    width:100% !important;" +
                "    height: 100% !important;" +
                "}"+

                "	.video-js .vjs-big-play-button {"+
                "		top: "+topBigButton+"%;"+
                "		left: "+leftBigButton+"%;"+
                "		margin-left: -1.5em;"+
                "		margin-top: -1em"+
                "	}"+

                "	.video-js .vjs-big-play-button {"+
                "		background-color: "+colorBigButton+";"+
                "		font-size: "+sizeBigButton+"em;"+
                "		border: "+sizeBorderBigButton+"em solid "+colorBorderBigButton+";"+
                "		border-radius: "+radiusBorderBigButton+"%;"+
                "		height: 2em !important;"+
                "		line-height: 2em !important;"+
                "		margin-top: -1em !important"+
                "	}"+

                "	.video-js .vjs-control-bar {"+
                "		background-color: "+colorControlBar+" !important;"+
                "		color: "+colorButtonControlBar+";"+
                "		font-size: "+sizeControlBar+"px"+
                "	  }"+

                "	.video-js .vjs-loading-spinner {"+
                "		border-color: "+colorLoading+";"+
                "	}"+
                ".vjs-fullscreen-control { display:none!important; }" +
                "</style> </head><body><div class='fullwidth'>" +
                "<video id=\"my_video\" class=\"video-js vjs-fullscreen vjs-big-play-centered\" data-setup='{\"controls\": true,\"preload\": \"auto\"}'>" +
                "<source id=\"srcVideo\" src=\""+TextUtils.htmlEncode(link)+"\"type=\"";

        type="application/x-mpegURL";

        // The videojs options pass the property values, and the poster goes through jsString
        // because it sits in a double-quoted JavaScript string. When playback ends, the page calls
        // AndroidInterface.showToast with "fin", which relies on the interface registered below.
        fin="\"></video>"+
                "<script type=\"text/javascript\">"+
                "var Player = videojs(\"my_video\", {\"controls\": "+stringShowControl+", \"autoplay\": "+stringAutoPlay+", \"preload\": \"auto\" ,\"poster\": \""+jsString(posterUrl)+"\","+
                "});" +
                "document.getElementById(\"my_video\").load();"+
                "</script>"+
                "<script type='text/javascript'>" +
                "var video = videojs('my_video').ready(function(){var player = this;player.on('ended', function() {AndroidInterface.showToast('fin');});});" +
                "</script>"+
                "</div></body></html>";


        if (link.toUpperCase().contains(m3u8Type.toUpperCase())) {
            content += type + fin;
        }

        //Control
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setAppCacheEnabled(true);
        webView.setInitialScale(0);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // setMediaPlaybackRequiresUserGesture exists from API 17, so the check keeps older devices
        // from calling it; with it false, autoplay can start without a tap.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        webView.addJavascriptInterface(new WebAppInterface(context), "AndroidInterface");
        // Landscape is requested before the view is added, and Back later requests portrait.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        ((AndroidViewComponent) component).getView().setVisibility(View.GONE);
        ((AndroidViewComponent) videoComponent).getView().setVisibility(View.VISIBLE);
        //call the widget and display
        parentView.addView(webView);

    }

    private static String jsString(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '\\' || c == '"' || c == '\'' || c == '<' || c == '>' || c == '&'
                    || c < 0x20 || c == 0x2028 || c == 0x2029) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public  class WebAppInterface {
        public Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        /** Show a toast from the web page */
        @JavascriptInterface
        public void showToast(String toast) {
            // Shows whatever text the page passes, which from this page's ended handler is "fin".
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }
    }

    @SimpleFunction(description = "back ")
    public void Back(VisibleComponent component,VisibleComponent videoComponent) {

        if (!Validate())
        {
            return;
        }
        // WebView calls are posted to the UI thread; the null check skips this when M3u8Player has
        // never created a view. The WebView stays attached to its parent.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (webView != null) {
                    webView.loadUrl("");
                }
            }
        });
        // Orientation and visibility change at once on the calling thread, not after the posted
        // runnable runs.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((AndroidViewComponent) component).getView().setVisibility(View.VISIBLE);
        ((AndroidViewComponent) videoComponent).getView().setVisibility(View.GONE);

    }

    // Design Properties builder
    @DesignerProperty(defaultValue = "50", editorType = "non_negative_integer")
    @SimpleProperty(
            description = "Set top margin big button"
    )
    public void TopBigButton(int topBigButton)
    {
        // Like the other setters here, it only stores the value, which takes effect the next time
        // M3u8Player builds the page.
        this.topBigButton=topBigButton;
    }

    @DesignerProperty(defaultValue = "50", editorType = "non_negative_integer")
    @SimpleProperty(
            description = "Set left margin big button"
    )
    public void LeftBigButton(int leftBigButton)
    {
        this.leftBigButton=leftBigButton;
    }

    @DesignerProperty(defaultValue = "#2B333F", editorType = "string")
    @SimpleProperty(
            description = "Set color big button"
    )
    public void ColorBigButton(String colorBigButton)
    {
        this.colorBigButton=colorBigButton;
    }

    @DesignerProperty(defaultValue = "2.5", editorType = "non_negative_float")
    @SimpleProperty(
            description = "Set the size big button "
    )
    public void SizeBigButton(float sizeBigButton)
    {
        // Used as the button's font-size in em, and its 2em height and the border width scale with
        // it.
        this.sizeBigButton=sizeBigButton;
    }

    @DesignerProperty(defaultValue = "#FFFFFF", editorType = "string")
    @SimpleProperty(
            description = "Set color border big button"
    )
    public void ColorBorderBigButton(String colorBorderBigButton)
    {
        this.colorBorderBigButton=colorBorderBigButton;
    }

    @DesignerProperty(defaultValue = "20", editorType = "non_negative_integer")
    @SimpleProperty(
            description = "Set radius border big button"
    )
    public void RadiusBorderBigButton(int radiusBorderBigButton)
    {
        // Written as a percentage border-radius, so 50 turns the button into an ellipse.
        this.radiusBorderBigButton=radiusBorderBigButton;
    }

    @DesignerProperty(defaultValue = "0.06", editorType = "non_negative_float")
    @SimpleProperty(
            description = "Set the size border big button "
    )
    public void SizeBorderBigButton(float sizeBorderBigButton)
    {
        // Border width in em, relative to the button font size set by SizeBigButton.
        this.sizeBorderBigButton=sizeBorderBigButton;
    }


    @DesignerProperty(defaultValue = "10", editorType = "non_negative_integer")
    @SimpleProperty(
            description = "Set size controle bar"
    )
    public void SizeControlBar(int sizeControlBar)
    {
        // Written as the control bar's font size in pixels.
        this.sizeControlBar=sizeControlBar;
    }

    @DesignerProperty(defaultValue = "#2B333F", editorType = "string")
    @SimpleProperty(
            description = "Set color control bar"
    )
    public void ColorControlBar(String colorControlBar)
    {
        this.colorControlBar=colorControlBar;
    }

    @DesignerProperty(defaultValue = "#FFFFFF", editorType = "string")
    @SimpleProperty(
            description = "Set color button control bar"
    )
    public void ColorButtonControlBar(String colorButtonControlBar)
    {
        this.colorButtonControlBar=colorButtonControlBar;
    }

    @DesignerProperty(defaultValue = "#000000", editorType = "string")
    @SimpleProperty(
            description = "Set color loading spinner"
    )
    public void ColorLoading(String colorLoading)
    {
        this.colorLoading=colorLoading;
    }

    @DesignerProperty(editorType = "boolean", defaultValue = "True")
    @SimpleProperty(
            description = "Show control"
            , userVisible = true)
    public void ShowControl(boolean bool) {
        // Turned into "true" or "false" text only when M3u8Player runs.
        showControl=bool;

    }

    @DesignerProperty(editorType = "boolean", defaultValue = "False")
    @SimpleProperty(
            description = "set auto play"
            , userVisible = true)
    public void AutoPlay(boolean bool){
        this.autoPlay=bool;
    }


    @DesignerProperty(defaultValue = "", editorType = "string")
    @SimpleProperty(
            description = "Set image poster"
    )
    public void Poster(String poster)
    {
        // Replaced by any non-empty posterPath given to the M3u8Player block.
        this.poster=poster;
    }

    @SimpleProperty
    @DesignerProperty(defaultValue="Example_Key", editorType = "String")
    public void a_Key(String val) {
        // Validate reads it on every M3u8Player and Back call, so a change applies to the next
        // call.
        license= val;
    }

    /**
     * Returns the app's package name, or an empty string if the lookup throws.
     */
    public String UserName()
    {
        String result="";
        try
        {
            result= context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
        }
        catch (Exception e)
        {
        }
        return result;
    }

    public boolean Validate()
    {
        try {
            // The companion always passes, so blocks work there without a license.
            if (isRepl) return true;
            // Any exception here, including a null result reaching toUpperCase, leads to the catch
            // and returns false.
            String user = Tachfir.Decrypt(license, "YOUR_DECRYPT_KEY");
            if (user=="") return false;
            String Buyer=UserName().toUpperCase();
            user=user.toUpperCase();
            // A substring test on the uppercased package name: a decrypted value "APP" passes for
            // a package such as com.x.app.
            return Buyer.contains(user);
        }
        catch (Exception e)
        {
            // Every failure counts as not licensed, so both blocks do nothing.
            return false;
        }
    }

}
