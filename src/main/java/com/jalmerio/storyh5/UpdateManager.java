/*
 * Offers and installs APK updates. downloadApk shows a confirm dialog, then either opens an
 * already cached APK named by the MD5 of its URL or downloads to a timestamped temp file. During
 * the download, progress goes from the callback through loadNum and the handler into notification
 * 10. On success the temp file is renamed to the cached name and the package installer opens.
 * hasUpdate is a separate static comparison of a dotted version string against AppConfig's
 * API_VER. notificationInit must run before any progress message, because the handler uses
 * mNotification.
 */
package com.jalmerio.storyh5;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmerio.storyh5.api.okhttpqbb.HttpRequest;
import com.jalmerio.storyh5.api.okhttpqbb.fileload.FileDownloadCallback;
import com.jalmerio.storyh5.common.utils.FileUtil;
import com.jalmerio.storyh5.common.utils.LogUtils;
import com.jalmerio.storyh5.common.utils.MD5;
import com.jalmerio.storyh5.common.utils.StrUtil;
import com.jalmerio.storyh5.view.DialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.Timer;

/**
 * Description: apk更新管理
 */

public class UpdateManager {


    /**
     * Used for dialogs, analytics events, the notification service and starting the installer.
     */
    private Context context;

    public UpdateManager(Context context) {
        this.context = context;
    }

    /**
     * Last progress percentage reported to the notification; starts at 0 and is shared by the
     * download callback and the handler.
     */
    private int loadNum;

    private NotificationManager mNotificationManager = null;
    private Notification mNotification;


    /**
     * Builds a notification with a custom layout and posts it under id 10. Tapping it opens
     * AppWebActivity, and FLAG_UPDATE_CURRENT with request code 1 reuses the same pending intent
     * across downloads.
     */
    private void notificationInit() {


        Intent it = new Intent(context, AppWebActivity.class);//点击后发送的消息，至于你想发什么，可以自己定

        PendingIntent contentIntent = PendingIntent.getActivity(context, 1,
                it, PendingIntent.FLAG_UPDATE_CURRENT);

        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotification = new Notification();//初始化一个Notification
        mNotification.icon = R.mipmap.logo;
        mNotification.tickerText = "开始下载";
        //自定义Notification的显示效果
        mNotification.contentView = new RemoteViews(context.getPackageName(), R.layout.upload);
        mNotification.contentIntent = contentIntent;
        //将自定义Notification显示出来
        mNotificationManager.notify(10, mNotification);
    }

    private UpdateDialog updateDialog;


    /**
     * 判断是否需要更新
     */
    public static boolean hasUpdate(String newVer) {
        boolean hasUpdate = false;
        String verForSys = AppConfig.APIConfig.API_VER;//系统的版本号
        // A null API_VER is only logged, and the result stays false.
        if (verForSys == null) {
            LogUtils.e("version is " + verForSys);
        } else {
            String[] versSys = verForSys.toLowerCase().split("\\.");
            String[] versNew = newVer.toLowerCase().split("\\.");

            if (StrUtil.str2Int(versSys[0].replace("v", "")) < StrUtil.str2Int(versNew[0].replace("v", ""))) {
                hasUpdate = true;
            } else if (StrUtil.str2Int(versSys[0].replace("v", "")) == StrUtil.str2Int(versNew[0].replace("v", ""))
                    && StrUtil.str2Int(versSys[1]) < StrUtil.str2Int(versNew[1])) {
                hasUpdate = true;
            } else if (StrUtil.str2Int(versSys[0].replace("v", "")) == StrUtil.str2Int(versNew[0].replace("v", ""))
                    && StrUtil.str2Int(versSys[1]) == StrUtil.str2Int(versNew[1])
                    && StrUtil.str2Int(versSys[2]) < StrUtil.str2Int(versNew[2])) {
                hasUpdate = true;
            }
        }

        return hasUpdate;
    }

    public void downloadApk(final String title, final String url) {

        String filename = "";
        try {
            // Hashing the URL gives each download address a stable file name, so a second offer of
            // the same URL can reuse the finished file; on hash failure only the stack trace is
            // printed.
            filename = MD5.getMD5(url) + ".apk";
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        final String filePath = StoryH5App.getInstance().getExternalFilesDir("").getAbsolutePath() + AppConfig.CacheConfig.APK_CACHE_PATH + filename;

        // The current time in milliseconds makes each temp name unique, and a partial download
        // never sits under the final name that the reuse check looks at.
        final String filePath_download = StoryH5App.getInstance().getExternalFilesDir("").getAbsolutePath() + AppConfig.CacheConfig.APK_CACHE_PATH + System.currentTimeMillis() + ".download";


        LogUtils.e(filePath);

        final File file = new File(filePath);
        // Creates the apk directory before the download writes into it.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        // The title may carry HTML, which is reduced to plain text for the dialog message.
        final DialogUtil.QbbDialog dialog = DialogUtil.createConfirmDialog(context,
                "", Html.fromHtml(title).toString(),
                "立即升级", "残忍拒绝");

        dialog.getOtherButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "Refuse_Btn_Click");
                dialog.dismiss();
            }
        });

        dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "Upgrade_Btn_Click");
                // Reuses the cached APK only when it exists and FileUtil.isUninatllApkInfo accepts
                // it for this context; otherwise it downloads again.
                if (file.exists() && FileUtil.isUninatllApkInfo(v.getContext(), file.getPath())) {
                    openFile(context, file);
                } else {

                    // Must come before the download starts, because progress messages use
                    // mNotification.
                    notificationInit();

                    final File tempFile = new File(filePath_download);


                    HttpRequest.download(url, tempFile, new FileDownloadCallback() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            LogUtils.i("update onStart");
                        }

                        @Override
                        public void onProgress(int progress, long networkSpeed) {
                            super.onProgress(progress, networkSpeed);
                            // Throttles updates to jumps of more than 20 points. From loadNum 0,
                            // progress 21 sends and sets loadNum to 21; 41 is skipped (20 is not
                            // above 20) and 42 sends. The handler reads loadNum when it processes
                            // the message, not when it is sent.
                            if (progress - loadNum > 20) {//这里20可以修改，看精度是多少
                                sendMsg(1);
                                LogUtils.i("update onProgress " + progress);
                                loadNum = progress;
                            }
                        }

                        @Override
                        public void onFailure() {
                            super.onFailure();
                            LogUtils.e("update onFailure");
                            // Pending progress messages are dropped before the cancel, so a queued
                            // update cannot repost the notification afterwards.
                            handler.removeMessages(1);
                            mNotificationManager.cancel(10);
                            if (tempFile.exists()) {
                                tempFile.delete();
                            }
                            Toast.makeText(context, "下载失败,请重试", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onDone() {
                            super.onDone();
                            LogUtils.i("update onDone");

                            handler.removeMessages(1);
                            mNotificationManager.cancel(10);

                            // The rename publishes the finished download under the cached name; if
                            // it fails, the temp file is removed and the user is asked to retry.
                            boolean success = tempFile.renameTo(file);
                            if (success) {
                                tempFile.delete();
                                openFile(context, file);
                            } else {
                                tempFile.delete();
                                Toast.makeText(context, "下载失败,请重试", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                }
                // The dialog closes in both branches, and the download continues in the
                // background.
                dialog.dismiss();


            }
        });

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Opens the file through a file Uri with the APK MIME type; NEW_TASK lets this start from a
     * context that is not an activity.
     */
    private void openFile(Context context, File file) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }


    private void sendMsg(int flag) {
        Message msg = new Message();
        msg.what = flag;
        handler.sendMessage(msg);
    }

    private Timer timer;
    /**
     * Message 1 refreshes the notification's text and progress bar from loadNum, switching the
     * ticker once progress is above 0. Message 2 updates and shows updateDialog only when it is
     * non-null.
     */
    private final Handler handler = new Handler() {


        @Override
        public void handleMessage(Message msg) {


            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    LogUtils.e("" + loadNum);
                    if (loadNum > 0) {
                        mNotification.tickerText = "正在下载";
                    }
                    mNotification.contentView.setTextViewText(R.id.content_view_text1, "下载进度 " + loadNum + "%");
                    mNotification.contentView.setProgressBar(R.id.content_view_progress, 100, loadNum, false);
                    mNotificationManager.notify(10, mNotification);
                    break;
                case 2:
                    LogUtils.e("" + loadNum);
                    if (updateDialog != null) {
                        updateDialog.setTextViewText("下载进度 " + loadNum + "%");
                        updateDialog.setProgressBar(loadNum);
                        updateDialog.show();
                    }

                    break;

                default:

                    break;

            }
        }

    };

    /**
     * Inner class, so it uses the outer context to load the logo. Its view ids match those of the
     * notification layout.
     */
    class UpdateDialog extends Dialog {
        private ImageView ivIcon;
        private TextView text;
        private ProgressBar progressBar;

        public UpdateDialog(Context context) {
            super(context);
        }

        public UpdateDialog(Context context, int theme) {
            super(context, theme);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.update_dialog);
            initUI();
        }

        private void initUI() {
            ivIcon = findViewById(R.id.content_view_image);
            ivIcon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.logo));

            text = findViewById(R.id.content_view_text1);

            progressBar = findViewById(R.id.content_view_progress);
            // Range 0 to 100 matches the percentage passed in from loadNum.
            progressBar.setMax(100);
        }

        private void setTextViewText(String txt) {
            text.setText(txt);
        }

        private void setProgressBar(int loadNum) {
            progressBar.setProgress(loadNum);
        }

    }


}
