/*
 * Holds app-wide constants and mutable static settings in nested groups: API identity and
 * versions, relative storage sub-paths, the story site's addresses, screen size and avatar size.
 * Other classes read these fields directly. UpdateManager compares against API_VER and stores APKs
 * under APK_CACHE_PATH, while AppWebActivity builds its start URL from BASE_DOMAIN and matches
 * page hosts against BASE_M.
 */
package com.jalmerio.storyh5;

/**
 * AppConfig
 */

public class AppConfig {

    public static final String mPackage = "com.jalmerio.storyh5";//包名

    /**
     * API配置
     */
    public static class APIConfig {
        public static String APP_KEY = "";//APP_KEY
        public static String APP_ID = "50";//APPID
        public static String IMG_DOMAIN = "";

        public static String VERSION = "v1.0.0";

        /**
         * UpdateManager.hasUpdate splits this on dots and reads three numeric parts, with an
         * optional leading v on the first.
         */
        public static String API_VER = "v1.0.0";
        public static String CHANNEL = "default";
        public static long TIME_OUT = 30000;

    }

    /**
     * 缓存文件存储地址
     */
    public static class CacheConfig {

        public static String APK_CACHE_PATH = "/apk/";//apk包路径

        public static String DEVICE_ID_CACHE_PATH = "/device/";

        // 图片缓存地址
        public static String IMG_CACHE_BASE = "/cache/";
        /**
         * Concatenated from IMG_CACHE_BASE at class init, so the value is "/cache/" followed by
         * "/img/", i.e. "/cache//img/"; DATA_CACHE_PATH is built the same way.
         */
        public static String IMG_CACHE_PATH = IMG_CACHE_BASE + "/img/";
        public static String DATA_CACHE_PATH = IMG_CACHE_BASE + "/data/";
        public static String RESTART_CACHE_PATH = "/restart/";

        public static String APP_PHOTO_PATH = "/photo/";//照片路径

        public static String RECORD_MP3_PATH = "/record/";//MP3路径
    }

    /**
     * 日志文件存储地址
     */
    public static class LogConfig {
        public static String LOG_PATH = "/logfile/";
    }

    /**
     * 故事文件存储地址
     */
    public static class StoryPath {
        public static String Story_Path = "/story/";
        /**
         * Evaluated once at class init from mPackage, yielding "/" plus the package name plus
         * "/story/".
         */
        public static String Old_Story_Path = "/"+ AppConfig.mPackage+"/story/";
    }

    /**
     * DEMO 显示的内容
     */
    public static class WebConfig {

        public static final String BASE_M = "m.kidstory.example";
        public static final String BASE_WEB = "http://m.kidstory.example";
        /**
         * Ends with an open sid query parameter; AppWebActivity appends BuildConfig.STORY_URL as
         * its value.
         */
        public static final String BASE_DOMAIN = "http://m.kidstory.example/app/play.php?do=Jf&sid=";

    }

    /**
     * 屏幕配置
     */
    public static class DeviceConfig {
        /**
         * Plain mutable statics that start at 0, so any reader sees 0 until something assigns
         * them.
         */
        public static int WIDTH = 0;
        public static int HEIGHT = 0;
    }


    /**
     * 渠道名称
     */
    public static String ChannelName;

    public static final class BabyAvatarConfig{
        public static final int WIDTH = 180;
        public static final int HEIGHT = 180;
    }
}
