/*
 * Robolectric tests of the upgrade flow that starts from the download dialog, run against a local
 * MockWebServer. A streamed download shows its progress in notification 10 and then opens the
 * package installer. An APK that is already complete skips the network, and an HTTP error shows a
 * toast and leaves no file. hasUpdate compares version strings.
 */
package com.jalmerio.storyh5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.jalmerio.storyh5.common.utils.MD5;
import com.jalmerio.storyh5.view.DialogUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

    private final MockWebServer server = new MockWebServer();
    private byte[] apk;
    private AppWebActivity activity;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        // Requires the build to have produced target/resources.ap_, or every test fails in setUp;
        // its bytes serve as the APK.
        apk = Files.readAllBytes(Paths.get("target/resources.ap_"));
        server.start();
        activity = AppWebActivityTest.openStoryPage();
        notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private File apkFile(String url) throws Exception {
        // Expected location: an apk folder in the app's external files directory, named by the
        // URL's MD5 hex, so each URL maps to one fixed file.
        return new File(StoryH5App.getInstance().getExternalFilesDir(""), "apk/" + MD5.getMD5(url) + ".apk");
    }

    private void tapUpgrade(String url) {
        // Asserts that the prompt appears, then taps its OK button to start the upgrade.
        assertTrue(activity.appCtrl_download("新版本", url));
        ((DialogUtil.QbbDialog) ShadowDialog.getLatestDialog()).getOkButton().performClick();
    }

    private static void assertInstaller(File file, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.fromFile(file), intent.getData());
        // The installer intent must view the file URI with the APK MIME type.
        assertEquals("application/vnd.android.package-archive", intent.getType());
    }

    @Test
    public void downloadsApkWithProgressThenOpensInstaller() throws Exception {
        server.enqueue(new MockResponse().setBody(new Buffer().write(apk))
                .throttleBody(apk.length / 3 + 1, 300, TimeUnit.MILLISECONDS));
        String url = server.url("/story.apk").toString();
        tapUpgrade(url);
        // The notification is posted as soon as OK is tapped, before any bytes arrive.
        assertNotNull(notifications.getNotification(10));

        String progressText = null;
        Intent installer = null;
        // Up to 1000 rounds of 10 ms, about 10 seconds; the bytes arrive on OkHttp's thread, while
        // the callbacks run only when idle drains the main looper.
        for (int i = 0; i < 1000 && installer == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Notification shown = notifications.getNotification(10);
            if (shown != null) {
                // The notification's RemoteViews are inflated to read the text the user would see.
                TextView text = (TextView) shown.contentView.apply(activity, null).findViewById(R.id.content_view_text1);
                if (text.getText().toString().startsWith("下载进度 ")) {
                    progressText = text.getText().toString();
                }
            }
            // The loop ends once an activity start, the installer, has been recorded.
            installer = shadowOf(activity).getNextStartedActivity();
            Thread.sleep(10);
        }
        // At least one progress text of the form "下载进度 N%" must have been seen.
        assertTrue(progressText, progressText.matches("下载进度 \\d+%"));
        // The notification is cancelled once the download finishes.
        assertNull(notifications.getNotification(10));
        assertInstaller(apkFile(url), installer);
        // The folder holds only the finished APK, with no leftover files.
        assertEquals(1, apkFile(url).getParentFile().list().length);
        assertEquals(apk.length, apkFile(url).length());
    }

    @Test
    public void completeApkOpensInstallerWithoutDownload() throws Exception {
        String url = server.url("/story.apk").toString();
        File file = apkFile(url);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), apk);
        tapUpgrade(url);
        assertInstaller(file, shadowOf(activity).getNextStartedActivity());
        assertNull(notifications.getNotification(10));
        // The existing complete file is used directly, so the server receives no request.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void failedDownloadShowsToastAndLeavesNoFile() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404));
        String url = server.url("/story.apk").toString();
        tapUpgrade(url);
        // The failure arrives asynchronously, so the test polls the main looper until a toast
        // appears.
        for (int i = 0; i < 1000 && ShadowToast.getLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("下载失败,请重试", ShadowToast.getTextOfLatestToast());
        // list() returns null for a missing directory, so this also requires the folder to exist
        // while being empty.
        assertEquals(0, apkFile(url).getParentFile().list().length);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void hasUpdateOnlyForNewerVersion() {
        // Versions carry a v prefix; v1.0.0 counts as not newer, so the cases treat the installed
        // version as 1.0.0.
        assertTrue(UpdateManager.hasUpdate("v2.0.0"));
        assertTrue(UpdateManager.hasUpdate("v1.1.0"));
        assertTrue(UpdateManager.hasUpdate("v1.0.1"));
        assertFalse(UpdateManager.hasUpdate("v1.0.0"));
        assertFalse(UpdateManager.hasUpdate("v0.9.9"));
    }
}
