/*
 * Shows one Tencent X5 WebView that loads either the "url" intent extra or the default start
 * address, with a loading spinner and an error panel laid over it. onCreate binds the views and
 * calls MyWeb, which sets up the view, installs a chrome client and a page client, and starts the
 * load. The page callbacks share the url and net_err fields: onPageStarted clears the error flag,
 * onReceivedError sets it, and onPageFinished reads it to hide the spinner or show a tap-to-retry
 * panel. Links that are not http(s) and pop-up windows go to other apps through ACTION_VIEW
 * intents. The back key walks the page history or closes the activity, depending on the current
 * url.
 */
package co.telnofen.bxsdkdemo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.github.ybq.android.spinkit.SpinKitView;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;

public class MainActivity extends Activity {

    private WebView webView;

    private WebSettings webSettings;

    private WebChromeClient webChromeClient;

    /**
     * Read from the intent in onCreate; when true, onResume removes the web view's top and bottom
     * margins.
     */
    private boolean gotoqq = false;

    private RelativeLayout net_error;

    private SpinKitView spin_kit;

    private View white;

    /**
     * Last title reported by onReceivedTitle.
     */
    private String title = "";

    /**
     * Most recent address from onPageStarted or onPageFinished, compared by onKeyDown; it starts
     * empty, so a back press before any page starts takes the history path.
     */
    private String url = "";

    /**
     * Set by onReceivedError and cleared by onPageStarted; onPageFinished reads it, so an error
     * reported between those two calls decides what the finished page shows.
     */
    private boolean net_err = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // This local is separate from the url field, which stays empty until the first page
        // starts.
        String url = getIntent().getStringExtra("url");
        gotoqq = getIntent().getBooleanExtra("gotoqq", false);
        webView = findViewById(R.id.webview);
        net_error = findViewById(R.id.net_error);
        white = findViewById(R.id.white);
        spin_kit = findViewById(R.id.spin_kit);
        MyWeb(url != null ? url : Contants.url);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cast throws if the web view's layout params are not RelativeLayout params; the catch
        // then leaves the margins unchanged.
        if (gotoqq){
            try {
                ((RelativeLayout.LayoutParams)webView.getLayoutParams()).topMargin = 0;
                ((RelativeLayout.LayoutParams)webView.getLayoutParams()).bottomMargin = 0;
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 10dp at density 2.0 gives
        // 20.5, which becomes 20.
        return (int) (dpValue * scale + 0.5f);
    }

    private void MyWeb(final String url_top) {
        webChromeClient = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                Log.e("ssssssss", title);
                MainActivity.this.title = title;
                // A title equal to this fixed text is treated like a load error: the spinner is
                // hidden and the error panel shown, but net_err is not set.
                if ("网页无法打开".equals(title)) {
                    spin_kit.setVisibility(View.GONE);
                    net_error.setVisibility(View.VISIBLE);
                }
                super.onReceivedTitle(view, title);
            }

            @Override
            public boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                Log.e("ssssssss", "onCreateWindow");
                WebView newWebView = new WebView(webView.getContext());
                newWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Returning true stops the temporary view from loading the URL itself,
                        // whether or not an app took the intent.
                        return true;
                    }
                });
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                return true;
            }
        };
        webView.setWebChromeClient(webChromeClient);


        webSettings = webView.getSettings();

        webSettings.setLoadWithOverviewMode(false);
        webSettings.setSaveFormData(true);
        webSettings
                .setCacheMode(WebSettings.LOAD_DEFAULT);

        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webView.requestFocus();
        webView.setFocusable(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSavePassword(true);// 有默认设置保存密码功能，setSavePassword (false)来禁用这项功能。
        webSettings.setGeolocationEnabled(true);
        webSettings.setDomStorageEnabled(true);// 开启 DOM storage
        webSettings.setJavaScriptEnabled(true); // 启用支持javascript
        webSettings.setAppCacheEnabled(true);

        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);// 支持缩放
        webSettings.setBuiltInZoomControls(true); // 设置内置的缩放控件。
        webSettings.setDomStorageEnabled(true);// 开启 DOM storage
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportMultipleWindows(true);

        webSettings.setUseWideViewPort(true);

        webSettings.setAllowFileAccess(true);
        webSettings.setUseWideViewPort(true);

        // The mixed-content setting exists only from API 21, so older devices keep the engine
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 从不允许混合内容
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }


        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webView.getSettings().setUseWideViewPort(true);
        webView.setDrawingCacheEnabled(true);
        // After every layout pass of the window, the first view whose text contains this label is
        // hidden; views added later are caught on the next layout change.
        getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                ArrayList<View> outView = new ArrayList<View>();
                getWindow().getDecorView().findViewsWithText(outView, "QQ浏览器",
                        View.FIND_VIEWS_WITH_TEXT);
                if (outView.size() > 0) {
                    outView.get(0).setVisibility(View.GONE);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //智能识别跳转
                Log.e("ssssssss", "shouldOverrideUrlLoading");
                // The "http" prefix already matches "https", so every web URL loads in this view
                // and every other scheme goes to the else branch.
                if (url.startsWith("http") || url.startsWith("https")) {
                    view.loadUrl(url);
                } else {
                    try {
                        Log.e("ssssssss", "clearHistory");
                        // A non-web link such as a custom app scheme is opened by another app,
                        // then the view reloads the start page.
                        Intent in = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        MainActivity.this.startActivity(in);
                        view.loadUrl(url_top);
                        // History is cleared half a second later, after the start-page reload has
                        // been issued, so back navigation begins from the start page; if no app
                        // can take the intent, the catch skips both the reload and the clearing.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                view.clearHistory();
                            }
                        }, 500);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.e("onPageStarted", url);
                // The address is recorded here and again on finish, so onKeyDown sees the page
                // being loaded even before it completes.
                MainActivity.this.url = url;
                spin_kit.setVisibility(View.VISIBLE);
                net_error.setVisibility(View.GONE);
                net_err = false;
                white.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.e("ssssssss", "onReceivedError");
                super.onReceivedError(view, errorCode, description, failingUrl);
                spin_kit.setVisibility(View.GONE);
                net_error.setVisibility(View.VISIBLE);
                net_err = true;
                white.setVisibility(View.INVISIBLE);

            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
                return super.shouldInterceptRequest(webView, webResourceRequest);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.e("onPageFinished", url);
                MainActivity.this.url = url;
                white.setVisibility(View.INVISIBLE);
                super.onPageFinished(view, url);
                if (net_err) {
                    spin_kit.setVisibility(View.GONE);
                    net_error.setVisibility(View.VISIBLE);
                    // The retry listener captures this page's url, so tapping the panel reloads
                    // the page that failed, and each failed finish replaces the listener.
                    net_error.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            view.loadUrl(url);
                            Log.e("ssssssss", "重新记载网页:" + url);
                        }
                    });
                } else {
                    spin_kit.setVisibility(View.GONE);
                    net_error.setVisibility(View.GONE);
                }
            }
        });
        // Loading starts only after both clients are installed, so the first page's callbacks
        // reach them.
        webView.loadUrl(url_top);
    }

    /**
     * generate the js for hiding some HTML Node
     *
     * @return javascript:(function() { JsCode; })()
     */
    public String hideNodeByJs() {
        // Index [0] picks the first footer; if the page has none, the script throws and nothing is
        // hidden. Pass the result to loadUrl to run it.
        return "javascript:(function() { var lis = document.getElementsByTagName('footer')[0];lis.style.display=\"none\";})()";
    }

    public String hideNodeByJss() {
        // Hides the fifth li inside the first element with both the login and input_li classes;
        // fewer than five items makes the script throw.
        return "javascript:(function() { var lis = document.querySelector('.login.input_li').getElementsByTagName('li')[4];lis.style.display=\"none\";})()";
    }

    public String hideNodeByJs1() {
        // Uses visibility instead of display, so the element stays in the layout and keeps its
        // space.
        return "javascript:(function() { var temp = document.querySelector('.AlogoinO');temp.style.visibility=\"hidden\";})()";
    }

    public String hideNodeByJs2() {
        return "javascript:(function() { var temp = document.querySelector('.Alogoin-findkey');temp.style.display=\"none\";})()";
    }

    public String hideNodeByJs3() {
        return "javascript:(function() { var temp = document.querySelector('.third-area');temp.style.display=\"none\";})()";
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // These four addresses are treated as top-level pages: back closes the activity even if
        // the view has history, and an exact string match is needed, query string included.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && (url.equals("https://h5.shopfront.example/purchase/index.html")
                || url.equals("https://h5.shopfront.example/purchase/category.html")
                || url.equals("http://www.marketplace.example/wap/cart.html?mark=m")
                || url.equals("http://www.marketplace.example/wap/member.html?flag=m"))) {
            finish();
            return true;

        }
        // Returning true consumes the back key in both branches, so the system's default handling
        // never runs for it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 如果当前不能后退
            if (!webView.canGoBack()) {
                finish();
            }
            // 否则，如果当前可以后退
            else {
                // WebView向回的页面跳转
                webView.goBack();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 生成替换指定内容的 JavaScript 方法
     *
     * @param title    旧的文字内容
     * @param newTitle 替换的文字内容
     * @return 可直接加载的 javascript URL
     */
    public String getReplaceAllInnerHTML(String title, String newTitle) {
        // title becomes a regular expression source with global and multiline flags, so characters
        // such as '.' act as pattern symbols; neither argument may contain an unescaped double
        // quote, or the script fails to parse. For example, "a" and "b" yield replace(new
        // RegExp("a","gm"),"b"), which rewrites and re-parses the whole body.
        return "javascript:(function() { var nodeTemp = document.body;" +
                "nodeTemp.innerHTML = nodeTemp.innerHTML.replace(new RegExp(\"" + title + "\",\"gm\"),\"" + newTitle + "\");})()";
    }
}
