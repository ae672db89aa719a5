package co.com.Caltavo.M3u8Player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.appinventor.components.runtime.Form;
import com.google.appinventor.components.runtime.HorizontalArrangement;
import com.google.appinventor.components.runtime.ReplForm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The jobs of the part that this is built with, on a screen as App Inventor joins them. */
@RunWith(RobolectricTestRunner.class)
public class M3u8PlayerTest {
  private static final String LINK = "https://example.com/live/Stream.M3U8?a=1&b=2";

  private Form form;
  private HorizontalArrangement arrangement;
  private HorizontalArrangement menu;
  private M3u8Player player;

  private void screen(Class<? extends Form> screenClass) {
    form = Robolectric.buildActivity(screenClass).setup().get();
    arrangement = new HorizontalArrangement(form);
    menu = new HorizontalArrangement(form);
    player = new M3u8Player(form);
  }

  private ViewGroup arrangementView() {
    return (ViewGroup) arrangement.getView();
  }

  private WebView play(String link, String posterPath) {
    player.M3u8Player(arrangement, link, posterPath, menu, arrangement);
    return (WebView) arrangementView().getChildAt(arrangementView().getChildCount() - 1);
  }

  private static String page(WebView webView) {
    return shadowOf(webView).getLastLoadDataWithBaseURL().data;
  }

  private void assertScreen(int orientation, int menuVisibility, int arrangementVisibility) {
    assertEquals(orientation, form.getRequestedOrientation());
    assertEquals(menuVisibility, menu.getView().getVisibility());
    assertEquals(arrangementVisibility, arrangement.getView().getVisibility());
  }

  @Test
  public void playShowsTheStreamInLandscape() {
    screen(ReplForm.class);
    WebView first = play(LINK, "poster.png");
    String page = page(first);

    assertEquals(1, arrangementView().getChildCount());
    assertTrue(page.contains("src=\"https://example.com/live/Stream.M3U8?a=1&amp;b=2\""));
    assertTrue(page.contains("type=\"application/x-mpegURL\""));
    assertTrue(page.contains("var Player = videojs(\"my_video\""));
    assertTrue(page.contains("file:///android_asset/poster.png"));
    assertScreen(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, View.GONE, View.VISIBLE);

    play(LINK, "poster.png");
    assertEquals(1, arrangementView().getChildCount());
    assertTrue(shadowOf(first).wasDestroyCalled());
  }

  @Test
  public void designerPropertiesStyleThePage() {
    screen(ReplForm.class);
    player.TopBigButton(11);
    player.LeftBigButton(12);
    player.ColorBigButton("#111111");
    player.SizeBigButton(3.5f);
    player.ColorBorderBigButton("#222222");
    player.RadiusBorderBigButton(13);
    player.SizeBorderBigButton(0.5f);
    player.SizeControlBar(14);
    player.ColorControlBar("#333333");
    player.ColorButtonControlBar("#444444");
    player.ColorLoading("#555555");
    player.ShowControl(false);
    player.AutoPlay(true);
    String page = page(play(LINK, "poster.png"));

    for (String expected : new String[] {"top: 11%", "left: 12%", "background-color: #111111;",
        "font-size: 3.5em", "border: 0.5em solid #222222", "border-radius: 13%",
        "background-color: #333333 !important", "color: #444444", "font-size: 14px",
        "border-color: #555555", "{\"controls\": false, \"autoplay\": true,"}) {
      assertTrue(expected, page.contains(expected));
    }
  }

  @Test
  public void endOfVideoShowsToast() {
    screen(ReplForm.class);
    WebView webView = play(LINK, "poster.png");

    ((M3u8Player.WebAppInterface) shadowOf(webView).getJavascriptInterface("AndroidInterface"))
        .showToast("fin");

    assertEquals("fin", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void backStopsThePageInPortrait() {
    screen(ReplForm.class);
    player.Back(menu, arrangement);
    WebView webView = play(LINK, "poster.png");

    player.Back(menu, arrangement);
    ShadowLooper.idleMainLooper();

    assertEquals("", shadowOf(webView).getLastLoadedUrl());
    assertScreen(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, View.VISIBLE, View.GONE);
  }

  @Test
  public void licenceRefusedOutsideTheCompanionChangesNothing() {
    screen(Form.class);
    int orientation = form.getRequestedOrientation();

    for (String key : new String[] {null, "bm90IGEgbGljZW5jZSBrZXkgYXQgYWxs"}) {
      if (key != null) {
        player.a_Key(key);
      }
      player.M3u8Player(arrangement, LINK, "poster.png", menu, arrangement);
      player.Back(menu, arrangement);
      ShadowLooper.idleMainLooper();

      assertEquals(0, arrangementView().getChildCount());
      assertScreen(orientation, View.VISIBLE, View.VISIBLE);
    }
  }

  @Test
  public void pageBranches() {
    screen(ReplForm.class);

    player.Poster("cover.jpg");
    play(LINK, "");
    assertTrue(page(play(LINK, "")).contains("\"poster\": \"file:///android_asset/cover.jpg\""));

    String mp4 = page(play("https://example.com/video.mp4", "poster.png"));
    assertFalse(mp4.contains("application/x-mpegURL"));
    assertFalse(mp4.contains("videojs("));

    String quoted = page(play(LINK, "a\"b'c.png"));
    assertFalse(quoted.contains("a\"b"));
    assertFalse(quoted.contains("b'c"));
    assertTrue(quoted.contains("a\\\"b\\'c.png") || quoted.contains("a\\u0022b\\u0027c.png"));
  }
}
