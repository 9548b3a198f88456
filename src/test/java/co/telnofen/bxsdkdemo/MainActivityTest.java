/*
 * Robolectric tests that launch MainActivity in a simulated Android runtime and check its web
 * view: the first URL loaded, the loading and error panels, link routing, pop-up windows, back-key
 * handling, layout margins, label hiding and helper methods. Each test reaches the SDK WebView's
 * inner platform view and drives the callbacks the activity registered on it. Results are read
 * from Robolectric's ShadowWebView and the activity's shadow. Each test builds fresh activities,
 * so no web view state carries between tests.
 */
package co.telnofen.bxsdkdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * A non-root page URL used as the load target, link target and url extra throughout.
     */
    private static final String INNER = "https://h5.shopfront.example/purchase/item.html";

    private MainActivity launch(Intent intent) {
        // setup() runs create, start and resume, so the activity's first load has already happened
        // when a test starts reading.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private MainActivity launch() {
        // A launcher intent with no extras, so the activity should load its default home URL.
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    private static android.webkit.WebView systemView(MainActivity activity) {
        WebView webView = activity.findViewById(R.id.webview);
        // The shadows attach to android.webkit.WebView, so the inner view is cast to it; the cast
        // throws ClassCastException if getView returns any other type.
        return (android.webkit.WebView) webView.getView();
    }

    private static ShadowWebView shadow(MainActivity activity) {
        return Shadows.shadowOf(systemView(activity));
    }

    private static int visibility(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * The error state means the error panel is visible and the spinner is gone.
     */
    private static void assertErrorShown(MainActivity activity) {
        assertEquals(View.VISIBLE, visibility(activity, R.id.net_error));
        assertEquals(View.GONE, visibility(activity, R.id.spin_kit));
    }

    private static void assertSentToSystem(MainActivity activity, String url) {
        // getNextStartedActivity removes the queued intent, so each call consumes one; if none was
        // started it returns null and getAction throws.
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(url), intent.getData());
    }

    @Test
    public void startLoadsTheHomePageOrTheUrlExtra() {
        MainActivity activity = launch();
        assertEquals(Contants.url, shadow(activity).getLastLoadedUrl());
        android.webkit.WebSettings settings = systemView(activity).getSettings();
        assertTrue(settings.getJavaScriptEnabled() && settings.getDomStorageEnabled());
        assertTrue(settings.supportZoom() && settings.supportMultipleWindows());
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW, settings.getMixedContentMode());
        // A "url" extra replaces the home URL as the first page loaded.
        assertEquals(INNER, shadow(launch(new Intent().putExtra("url", INNER))).getLastLoadedUrl());
    }

    @Test
    public void loadingShowsTheSpinnerUntilThePageFinishes() {
        MainActivity activity = launch();
        android.webkit.WebView view = systemView(activity);
        // Robolectric's WebView fetches nothing, so page events are simulated by calling the
        // registered client's callbacks directly.
        shadow(activity).getWebViewClient().onPageStarted(view, INNER, null);
        assertEquals(View.VISIBLE, visibility(activity, R.id.spin_kit));
        assertEquals(View.INVISIBLE, visibility(activity, R.id.white));

        shadow(activity).getWebViewClient().onPageFinished(view, INNER);
        assertEquals(View.GONE, visibility(activity, R.id.spin_kit));
        assertEquals(View.GONE, visibility(activity, R.id.net_error));
    }

    @Test
    public void networkErrorShowsThePanelAndATapReloads() {
        MainActivity activity = launch();
        android.webkit.WebView view = systemView(activity);
        android.webkit.WebViewClient client = shadow(activity).getWebViewClient();
        client.onPageStarted(view, INNER, null);
        // Uses the four-argument onReceivedError with a host lookup failure.
        client.onReceivedError(view, android.webkit.WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", INNER);
        assertErrorShown(activity);

        client.onPageFinished(view, INNER);
        // Moving the view to the home URL before the tap shows that the retry reloads the failed
        // URL, INNER, rather than whatever was loaded last.
        view.loadUrl(Contants.url);
        activity.findViewById(R.id.net_error).performClick();
        assertEquals(INNER, shadow(activity).getLastLoadedUrl());

        client.onPageStarted(view, INNER, null);
        // A received title alone, with no error callback, is expected to bring up the error panel
        // too.
        shadow(activity).getWebChromeClient().onReceivedTitle(view, "网页无法打开");
        assertErrorShown(activity);
    }

    @Test
    public void webLinksStayAndOtherSchemesGoToTheSystem() {
        MainActivity activity = launch();
        android.webkit.WebView view = systemView(activity);
        android.webkit.WebViewClient client = shadow(activity).getWebViewClient();
        // Returning true means the activity handled the URL itself: a web URL is loaded in the
        // same view and no activity is started.
        assertTrue(client.shouldOverrideUrlLoading(view, INNER));
        assertEquals(INNER, shadow(activity).getLastLoadedUrl());
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());

        assertTrue(client.shouldOverrideUrlLoading(view, "weixin://dl/business"));
        assertSentToSystem(activity, "weixin://dl/business");
        // A non-web scheme goes out as an ACTION_VIEW intent and leaves the last loaded URL at the
        // home page.
        assertEquals(Contants.url, shadow(activity).getLastLoadedUrl());
        // History is cleared only after 500 ms of main-looper time, so the clear is posted with a
        // delay and would not show without this idle.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(shadow(activity).wasClearHistoryCalled());
    }

    @Test
    public void aNewWindowSendsItsFirstLinkToTheSystem() {
        MainActivity activity = launch();
        android.webkit.WebView view = systemView(activity);
        // The transport is created by the inner-class constructor of the platform WebView and
        // carries the new window's view back in the message.
        android.webkit.WebView.WebViewTransport transport = view.new WebViewTransport();
        Message message = Message.obtain(new Handler(Looper.getMainLooper()), 1, transport);
        assertTrue(shadow(activity).getWebChromeClient().onCreateWindow(view, false, true, message));
        // Idling the main looper runs any work posted to it, such as delivery of the message.
        ShadowLooper.idleMainLooper();

        android.webkit.WebView newView = transport.getWebView();
        assertTrue(Shadows.shadowOf(newView).getWebViewClient().shouldOverrideUrlLoading(newView, INNER));
        // The new window's first link is not loaded there but sent to the system as a view intent.
        assertSentToSystem(activity, INNER);

        // With activity checking on, starting an intent that no installed activity resolves throws
        // ActivityNotFoundException, so this call returning true shows that case does not escape.
        Shadows.shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(Shadows.shadowOf(newView).getWebViewClient().shouldOverrideUrlLoading(newView, "weixin://dl/business"));
    }

    @Test
    public void backKeyClosesOnRootPagesAndGoesBackElsewhere() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        MainActivity root = launch();
        // A page like this cart URL counts as a root page, where back finishes the activity even
        // without history checks.
        shadow(root).getWebViewClient().onPageFinished(systemView(root), "http://www.marketplace.example/wap/cart.html?mark=m");
        assertTrue(root.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(root.isFinishing());

        MainActivity inner = launch();
        shadow(inner).getWebViewClient().onPageFinished(systemView(inner), INNER);
        // setCanGoBack fakes back history on the shadow, since no real navigation happened.
        shadow(inner).setCanGoBack(true);
        assertTrue(inner.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertFalse(inner.isFinishing());
        assertEquals(1, shadow(inner).getGoBackInvocations());

        shadow(inner).setCanGoBack(false);
        assertTrue(inner.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(inner.isFinishing());

        // Keys other than back return false and fall through to default handling.
        assertFalse(launch().onKeyDown(KeyEvent.KEYCODE_VOLUME_UP,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    @Test
    public void gotoqqClearsTheWebViewMargins() {
        // With the "gotoqq" extra set, both vertical margins of the web view are zero; a default
        // launch keeps them non-zero.
        RelativeLayout.LayoutParams full = (RelativeLayout.LayoutParams)
                launch(new Intent().putExtra("gotoqq", true)).findViewById(R.id.webview).getLayoutParams();
        assertEquals(0, full.topMargin);
        assertEquals(0, full.bottomMargin);

        RelativeLayout.LayoutParams framed = (RelativeLayout.LayoutParams)
                launch().findViewById(R.id.webview).getLayoutParams();
        assertNotEquals(0, framed.topMargin);
        assertNotEquals(0, framed.bottomMargin);
    }

    @Test
    public void theX5LabelIsHiddenAfterALayout() {
        MainActivity activity = launch();
        TextView label = new TextView(activity);
        label.setText("QQ浏览器");
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(label);
        // The label is hidden on a layout pass, which idling the main looper triggers after the
        // view is added.
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, label.getVisibility());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void helpersConvertDpAndBuildScripts() {
        MainActivity activity = launch();
        assertEquals(20, activity.dip2px(10));
        assertEquals(21, activity.dip2px(10.3f));

        // The returned script must be a javascript: URL and carry both the old and the new text.
        String js = activity.getReplaceAllInnerHTML("旧的", "新的");
        assertTrue(js.startsWith("javascript:"));
        assertTrue(js.contains("旧的") && js.contains("新的"));
        for (String script : new String[]{activity.hideNodeByJs(), activity.hideNodeByJss(),
                activity.hideNodeByJs1(), activity.hideNodeByJs2(), activity.hideNodeByJs3()}) {
            assertTrue(script.startsWith("javascript:"));
        }
    }
}
