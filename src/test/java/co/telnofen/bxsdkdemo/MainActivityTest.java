package co.telnofen.bxsdkdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String INNER = "https://h5.shopfront.example/purchase/item.html";

    private MainActivity launch(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private MainActivity launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    private static android.webkit.WebView systemView(MainActivity activity) {
        WebView webView = activity.findViewById(R.id.webview);
        return (android.webkit.WebView) webView.getView();
    }

    private static ShadowWebView shadow(MainActivity activity) {
        return Shadows.shadowOf(systemView(activity));
    }

    @Test
    public void startLoadsTheHomePageOrTheUrlExtra() {
        MainActivity activity = launch();
        assertEquals(Contants.url, shadow(activity).getLastLoadedUrl());
        android.webkit.WebSettings settings = systemView(activity).getSettings();
        assertTrue(settings.getJavaScriptEnabled() && settings.getDomStorageEnabled());
        assertTrue(settings.supportZoom() && settings.supportMultipleWindows());
        assertEquals(INNER, shadow(launch(new Intent().putExtra("url", INNER))).getLastLoadedUrl());
    }
}
