/*
 * Application subclass that keeps its one instance in a static field; getInstance returns null
 * until onCreate runs.
 */
package com.jalmerio.storyh5;

import android.app.Application;

public class StoryH5App extends Application {

    private static StoryH5App instance;

    public static StoryH5App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
