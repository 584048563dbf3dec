/*
 * Shows one story web page in an X5WebView and keeps a progress bar in step with page loading.
 * Back presses walk the page history before closing the screen. The activity registers itself as a
 * JavaScript object, so pages can start an APK update through UpdateManager. The WebViewClient
 * records each page URL as it starts loading, and appCtrl_download reads that value to allow the
 * call only from pages on the app's own host.
 */
package com.jalmerio.storyh5;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;

import com.jalmerio.storyh5.base.BaseActivity;
import com.jalmerio.storyh5.common.utils.LogUtils;
import com.jalmerio.storyh5.common.utils.StrUtil;
import com.jalmerio.storyh5.view.x5.X5WebView;
import com.tencent.smtt.export.external.interfaces.HttpAuthHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.analytics.MobclickAgent;

public class AppWebActivity extends BaseActivity {

    public static final String SHARE_JS_INTERFACE = "jalmerio";
    public String url = "";
    public boolean needBack = true;
    /**
     * Written on the UI thread in onPageStarted and read in appCtrl_download, which WebView runs
     * on a separate JavaScript thread; volatile makes the latest URL visible there.
     */
    private volatile String pageUrl;
    X5WebView wvWeb;

    ProgressBar webLoading;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_web_activity);

        hideCustomerTitBar();
        setTitle("故事屋移动页");
        wvWeb = findViewById(R.id.wvWeb);
        webLoading = findViewById(R.id.webLoading);

        // The flavor's STORY_URL becomes the value of the sid parameter that ends BASE_DOMAIN.
        url = AppConfig.WebConfig.BASE_DOMAIN + BuildConfig.STORY_URL;
        initData();
    }

    public void initData() {

        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Falls back to the site root whenever the built URL is empty.
        if (StrUtil.null2Str(url).equals("")) {
            url = AppConfig.WebConfig.BASE_WEB;
        }

        wvWeb.getSettings().setJavaScriptEnabled(true);
        wvWeb.addJavascriptInterface(this, SHARE_JS_INTERFACE);
        wvWeb.setMyListener(new X5WebView.MyListener() {
            @Override
            public void onRequest(String url) {

            }

            @Override
            public void onReceverTitle(String title) {
                setTitle(title);
            }

            @Override
            public void onProgressChanged(WebView webView, int newProgress) {

                // Progress arrives as a percentage, so the bar's range is fixed at 0 to 100.
                webLoading.setMax(100);
                // Below 100 the bar is shown and advanced; reaching 100 hides it until the next
                // load reports lower progress.
                if (newProgress < 100) {

                    if (webLoading.getVisibility() == View.GONE) {
                        webLoading.setVisibility(View.VISIBLE);
                    }
                    webLoading.setProgress(newProgress);


                } else {
                    webLoading.setProgress(100);
                    webLoading.setVisibility(View.GONE);

                }

            }
        });
        // Only http or https addresses are passed to the WebView; anything else leaves it blank.
        if (StrUtil.null2Str(url).length() > 0 && url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://")) {
            wvWeb.loadUrl(url);
        }

        wvWeb.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.i("webapp shouldOverrideUrlLoading = " + url);
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Keeps the address of the page now loading for the host check in isAppPage.
                pageUrl = url;
                super.onPageStarted(view, url, favicon);
            }
            @Override
            public void onReceivedHttpAuthRequest(WebView webview, HttpAuthHandler httpAuthHandler, String host, String realm) {
                LogUtils.i("zhangsan useHttpAuthUsernamePassword is" + httpAuthHandler.useHttpAuthUsernamePassword());
                LogUtils.i("zhangsan HttpAuth host is" + host);
                LogUtils.i("zhangsan HttpAuth realm is" + realm);
                super.onReceivedHttpAuthRequest(webview, httpAuthHandler, host, realm);
            }

            @Override
            public void onDetectedBlankScreen(String url, int blankType) {
                super.onDetectedBlankScreen(url, blankType);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return super.shouldInterceptRequest(view, url);
            }
        });

    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WebView's resources once the activity is gone.
        wvWeb.destroy();
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back key with web history steps back one page and is consumed; otherwise normal
        // handling runs and can end the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && wvWeb.canGoBack()) {
            wvWeb.goBack(); // goBack()表示返回WebView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Same rule as onKeyDown: go back in the page history first, and finish only when there is
        // none.
        if (wvWeb.canGoBack()) {
            wvWeb.goBack(); // goBack()表示返回WebView的上一页面
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @JavascriptInterface
    public boolean appCtrl_download(String title, String url) {
        boolean ret = false;
        LogUtils.i("appWeb StoryAppShare");
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(url) && isAppPage(pageUrl)) {
            MobclickAgent.onEvent(this, "More_Btn_Click");
            UpdateManager updateManager = new UpdateManager(this);
            updateManager.downloadApk(title, url);
            ret = true;
        }
        return ret;
    }

    /**
     * A URL whose host equals BASE_M in any letter case passes. Another host, a subdomain of it,
     * or an empty or unparseable URL with no host fails.
     */
    private boolean isAppPage(String pageUrl) {
        if (TextUtils.isEmpty(pageUrl)) {
            return false;
        }
        String host = Uri.parse(pageUrl).getHost();
        return AppConfig.WebConfig.BASE_M.equalsIgnoreCase(host);
    }


}
