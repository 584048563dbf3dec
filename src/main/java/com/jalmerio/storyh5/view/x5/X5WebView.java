/*
 * WebView subclass that installs its own chrome client at construction and forwards the page title
 * and loading progress to one optional MyListener. Each event reads the listener field when it
 * fires, so the listener can be set or replaced at any time. With no listener, the events only get
 * the default handling.
 */
package com.jalmerio.storyh5.view.x5;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

public class X5WebView extends WebView {

    private MyListener myListener;

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A later setWebChromeClient call would replace this client and stop the forwarding to
        // myListener.
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The default handling runs first; the listener is skipped when none has been set.
                if (myListener != null) {
                    myListener.onReceverTitle(title);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (myListener != null) {
                    myListener.onProgressChanged(view, newProgress);
                }
            }
        });
    }

    public void setMyListener(MyListener myListener) {
        this.myListener = myListener;
    }

    public interface MyListener {
        void onRequest(String url);

        void onReceverTitle(String title);

        void onProgressChanged(WebView webView, int newProgress);
    }
}
