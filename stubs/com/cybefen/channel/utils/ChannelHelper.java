/*
 * PLAIN STAND-IN (the channel attribution SDK is not served): keeps the events it is given in
 * events and logs them. channelStr (the attributed channel) stays null: no channel is ever known.
 */
package com.cybefen.channel.utils;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.dordadex.http.update.bean.AndroidQ;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChannelHelper {
    private static final ChannelHelper INSTANCE = new ChannelHelper();
    public String channelStr;
    public final List<String> events = new CopyOnWriteArrayList<>();

    public static ChannelHelper getInstance() {
        return INSTANCE;
    }

    private void event(String event) {
        events.add(event);
        Log.d("ChannelHelper(stand-in)", event);
    }

    public void init(Application application) {
        event("init");
    }

    public void setAndroidQ(AndroidQ androidQ) {
        event("setAndroidQ");
    }

    public void startApp(boolean granted) {
        event("startApp " + granted);
    }

    public void initInActivity(Activity activity) {
        event("initInActivity");
    }

    public void onResume(Activity activity) {
        event("onResume");
    }

    public void onPause(Activity activity) {
        event("onPause");
    }

    public void onExitApp() {
        event("onExitApp");
    }

    public void onRegisterEvent() {
        event("onRegisterEvent");
    }

    public void onPayEvent(String amountFen) {
        event("onPayEvent " + amountFen);
    }
}
