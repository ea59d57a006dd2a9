/*
 * Acts as a sample game hosting the SDK. onCreate initializes ClusterSdk, starts the resource hot
 * update, builds a column of buttons whose clicks call the SDK's login, pay, role upload and
 * logout, registers a GameListener that prints every result through say, and then forwards
 * onCreate. Resume, pause, stop, restart, destroy, new intents and activity results are each
 * passed to the matching ClusterSdk method. The hot update runs on a Handler bound to the main
 * looper, base version 1.0.0 first and then patch 1.0.1. hotUpdateEnded turns true once that chain
 * stops, so another thread can poll it.
 */
package com.cybefen.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cybefen.clustersdk.ClusterSdk;
import com.cybefen.clustersdk.bean.LoginResultBean;
import com.cybefen.clustersdk.bean.PayInfo;
import com.cybefen.clustersdk.listener.GameListener;
import com.sh.config.APPConfig;
import com.sh.data.APPData;
import com.sh.utils.PipleTool;
import com.sh.utils.pipe.PipeBase;

import java.io.IOException;

/**
 * The demo game: does the game's part of the SDK (init, lifecycle, listener, login, pay, role upload, logout)
 * and runs the game-resource hot update once.
 */
public class DemoGameActivity extends Activity {
    /** Set once the hot update has ended, done or failed. */
    volatile boolean hotUpdateEnded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before every other ClusterSdk call in this activity.
        ClusterSdk.init(getApplication(), "1001");
        hotUpdate();
        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.VERTICAL);
        addButton(buttons, "登录", () -> ClusterSdk.login(this));
        addButton(buttons, "支付", () -> ClusterSdk.pay(this, "gold60", "60 Gold", "60 gold coins", "600", "CNY",
                "r1", "s1", "Hero", "order-77", "cb-info", 1));
        addButton(buttons, "上传角色", () -> ClusterSdk.uploadRoleInfo("r1", "Hero"));
        addButton(buttons, "注销", () -> ClusterSdk.logout(this));
        setContentView(buttons);
        ClusterSdk.initListener(this, new GameListener() {
            public void loginSuccess(LoginResultBean bean) { say("loginSuccess slug=" + bean.getSlug() + " token=" + bean.getToken()); }
            public void loginFail() { say("loginFail"); }
            public void logoutCallback(boolean state) { say("logoutCallback " + state); }
            public void identifySuc(LoginResultBean bean) { say("identifySuc authenticated=" + bean.isIs_authenticated()); }
            public void identifyFail(int code, String message) { say("identifyFail " + code + " " + message); }
            public void identifyCancel() { say("identifyCancel"); }
            public void paySuccess(PayInfo payInfo) { say("paySuccess " + payInfo.payState + " " + payInfo.extendInfo); }
            public void payFail(String message) { say("payFail " + message); }
        });
        ClusterSdk.onCreate(this);
    }

    /** The base version 1.0.0, then 1.0.1 as a patch over it. */
    private void hotUpdate() {
        APPConfig.getInstance().init(this);
        try {
            APPConfig.getInstance().getBaseConfig().put("zipServer", "https://api.gamesdk.example/res");
        } catch (IOException e) {
            System.out.println("[hot update] no config: " + e);
            // Set before returning so that a thread polling the flag is not left waiting when the
            // config cannot be written.
            hotUpdateEnded = true;
            return;
        }
        APPData.getInstance().setPatch(true);
        // One Handler instance drives both stages. Its messages arrive on the main thread because
        // it is built on getMainLooper.
        PipleTool.ins.streamBaseVersion("1.0.0", new Handler(getMainLooper()) {
            // Names the running stage and also serves as the state. It switches to the patch
            // before the second request, so the next terminal message ends the chain.
            private String stream = "base 1.0.0";

            @Override
            public void handleMessage(Message m) {
                // Any what other than progress, fail or done is printed as already at that
                // version.
                String what = m.what == PipeBase.MSG_PROGRESS ? "step +" + m.arg1
                        : m.what == PipeBase.MSG_FAIL ? "failed: " + m.obj : m.what == PipeBase.MSG_DONE ? "done" : "already at that version";
                System.out.println("[hot update] " + stream + ": " + what);
                // Progress messages, whose arg1 is the step, never end or advance a stage.
                if (m.what == PipeBase.MSG_PROGRESS) {
                    return;
                }
                // Ends on a failure at either stage or on any terminal message of the patch. For
                // example, done on base switches stream to the patch and requests 1.0.1, and done
                // on the patch sets the flag. An already-at-version answer on the base also moves
                // on to the patch.
                if (m.what == PipeBase.MSG_FAIL || stream.startsWith("patch")) {
                    hotUpdateEnded = true;
                } else {
                    stream = "patch 1.0.1";
                    PipleTool.ins.streamVersion("1.0.1", this);
                }
            }
        });
    }

    /**
     * Buttons are appended in call order, so the column reads login, pay, role upload, logout from
     * top to bottom.
     */
    private void addButton(LinearLayout parent, String text, Runnable action) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(v -> action.run());
        parent.addView(button);
    }

    static void say(String line) {
        System.out.println("[game] " + line);
    }

    /**
     * The SDK is called after super on resume, restart, new intent and result, and before super on
     * pause, stop and destroy.
     */
    @Override protected void onResume() { super.onResume(); ClusterSdk.onResume(this); }
    @Override protected void onPause() { ClusterSdk.onPause(this); super.onPause(); }
    @Override protected void onStop() { ClusterSdk.onStop(this); super.onStop(); }
    @Override protected void onRestart() { super.onRestart(); ClusterSdk.onRestart(this); }
    @Override protected void onDestroy() { ClusterSdk.onDestroy(this); super.onDestroy(); }
    @Override protected void onNewIntent(Intent intent) { super.onNewIntent(intent); ClusterSdk.handleIntent(intent); }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ClusterSdk.onActivityResult(requestCode, resultCode, data);
    }
}
