/*
 * Robolectric tests of the story web activity, checked through the platform WebView's shadow. They
 * cover the launch state, the title and progress bar following the chrome client, links loading in
 * the same view, back-key history, and the download prompt. openStoryPage is the shared fixture,
 * and UpdateManagerTest reuses it.
 */
package com.jalmerio.storyh5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.jalmerio.storyh5.view.DialogUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AppWebActivityTest {

    /**
     * The same URL the activity loads on launch, as opensStoryPage asserts.
     */
    static final String STORY_URL = "http://m.kidstory.example/app/play.php?do=Jf&sid=27958";

    static AppWebActivity openStoryPage() {
        AppWebActivity activity = Robolectric.setupActivity(AppWebActivity.class);
        // Robolectric's WebView loads nothing, so the page-start callback is fired directly; the
        // download prompt depends on the activity having seen this URL start.
        shadowOf(systemView(activity)).getWebViewClient().onPageStarted(systemView(activity), STORY_URL, null);
        return activity;
    }

    static android.webkit.WebView systemView(AppWebActivity activity) {
        // Under Robolectric, getView yields the platform WebView, whose shadow records loads,
        // clients, JavaScript bridges and history.
        return (android.webkit.WebView) activity.wvWeb.getView();
    }

    @Test
    public void opensStoryPage() {
        AppWebActivity activity = Robolectric.setupActivity(AppWebActivity.class);
        ShadowWebView web = shadowOf(systemView(activity));
        assertEquals("故事屋移动页", activity.getTitle().toString());
        assertFalse(activity.getActionBar().isShowing());
        assertTrue(systemView(activity).getSettings().getJavaScriptEnabled());
        // The activity itself must be registered as the JavaScript bridge under
        // SHARE_JS_INTERFACE.
        assertSame(activity, web.getJavascriptInterface(AppWebActivity.SHARE_JS_INTERFACE));
        assertEquals(STORY_URL, web.getLastLoadedUrl());
    }

    @Test
    public void pageTitleAndLoadingBar() {
        AppWebActivity activity = openStoryPage();
        android.webkit.WebChromeClient chrome = shadowOf(systemView(activity)).getWebChromeClient();
        // The page title replaces the activity title.
        chrome.onReceivedTitle(systemView(activity), "小兔子的故事");
        assertEquals("小兔子的故事", activity.getTitle().toString());
        // While progress is below 100, the bar shows the value; at 100 it is hidden with GONE.
        chrome.onProgressChanged(systemView(activity), 40);
        assertEquals(View.VISIBLE, activity.webLoading.getVisibility());
        assertEquals(40, activity.webLoading.getProgress());
        chrome.onProgressChanged(systemView(activity), 100);
        assertEquals(View.GONE, activity.webLoading.getVisibility());
    }

    @Test
    public void linkLoadsInSameView() {
        AppWebActivity activity = openStoryPage();
        String link = "http://m.kidstory.example/app/play.php?do=Jf&sid=100";
        // Returning true means the activity handled the link itself by loading it into the same
        // view, which the last-loaded URL confirms.
        assertTrue(shadowOf(systemView(activity)).getWebViewClient().shouldOverrideUrlLoading(systemView(activity), link));
        assertEquals(link, shadowOf(systemView(activity)).getLastLoadedUrl());
    }

    @Test
    public void backGoesBackInHistoryElseDefault() {
        AppWebActivity activity = openStoryPage();
        ShadowWebView web = shadowOf(systemView(activity));
        // Three entries make going back possible, so the back key and onBackPressed each go back
        // once, giving the count of 2, and the activity stays open.
        web.pushEntryToHistory(STORY_URL);
        web.pushEntryToHistory(STORY_URL + "1");
        web.pushEntryToHistory(STORY_URL + "2");
        // onKeyDown must consume the back key rather than pass it to the default handling.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        activity.onBackPressed();
        assertEquals(2, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // A fresh activity with no pushed history has nothing to go back to, so back finishes it
        // instead.
        AppWebActivity noHistory = openStoryPage();
        noHistory.onBackPressed();
        assertEquals(0, shadowOf(systemView(noHistory)).getGoBackInvocations());
        assertTrue(noHistory.isFinishing());
    }

    @Test
    public void downloadAskedOnlyWithTitleOnStoryPage() {
        AppWebActivity activity = openStoryPage();
        // A true result means the prompt was shown; the markup in the title is stripped before it
        // reaches the message view.
        assertTrue(activity.appCtrl_download("<b>新版本</b>", "http://m.kidstory.example/story.apk"));
        DialogUtil.QbbDialog dialog = (DialogUtil.QbbDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("新版本", ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString());
        assertEquals("立即升级", dialog.getOkButton().getText().toString());
        assertEquals("残忍拒绝", dialog.getOtherButton().getText().toString());
        // The second button dismisses the dialog.
        dialog.getOtherButton().performClick();
        assertFalse(dialog.isShowing());

        // An empty title is refused and shows no dialog.
        assertFalse(activity.appCtrl_download("", "http://m.kidstory.example/story.apk"));
        // Once another page starts, the current page is no longer the story page, so the download
        // is refused.
        shadowOf(systemView(activity)).getWebViewClient().onPageStarted(systemView(activity), "http://other.example/", null);
        assertFalse(activity.appCtrl_download("新版本", "http://m.kidstory.example/story.apk"));
        // Neither refused call created a new dialog.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }
}
