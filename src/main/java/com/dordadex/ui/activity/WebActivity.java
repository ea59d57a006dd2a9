/*
 * Shows a game announcement or service page in a WebView and lets that page upload an image.
 * onCreate appends the game id, taken from GameConfig or, when that is empty, from
 * SharedPreferences, plus a skin parameter to the URL prefix from the intent, then initWebView
 * configures the view. Same-origin navigation stays in the view, other links go to an external
 * handler, and loading and failure layouts follow page progress and main-frame errors. A file
 * request stores its pending ValueCallback; showOptions, the permission checks, and chooseFile or
 * takePhoto lead to onActivityResult, which answers the callback. Cancellation, denial and errors
 * release it with null through restoreUploadMsg.
 */
package com.dordadex.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordadex.http.constant.Constant;
import com.dordadex.http.update.bean.GameConfig;
import com.dordadex.ui.webview.JSAndroid;
import com.dordadex.ui.webview.ReWebChomeClient;
import com.dordadex.utils.AndroidBug5497Workround;
import com.dordadex.utils.CommonUtils;
import com.dordadex.utils.ImageUtil;
import com.dordadex.utils.SPUtils;

import java.io.File;
import java.io.IOException;

public class WebActivity extends Activity implements ReWebChomeClient.OpenFileChooserCallBack {

    /**
     * Intent extra holding the URL prefix; the game id is appended straight to it, so the prefix
     * must end with the id parameter.
     */
    public static final String KEY_PAGE = "page";
    private static final String BLANK_URL = "about:blank";
    /**
     * Request code shared by the gallery and camera permission requests; the permission name in
     * the result tells them apart.
     */
    private static final int PERMISSION_REQUEST_CODE = 2019111;
    public static final String SKIN = "blue";
    /**
     * Both prefixes end with the game id parameter; onCreate compares the extra to SERVICE_URL
     * exactly to choose the title.
     */
    public static final String ANNOUNCE_URL = "https://h5.game-platform.example/#/bulletin?gid=";
    public static final String SERVICE_URL = "https://h5.game-platform.example/#/topic?gid=";
    private WebView webView;
    private ImageView closeimag;
    private LinearLayout llLoading;
    private ImageView ivLoading;
    private LinearLayout llFail;
    private Button btnReload;
    private Animation animation;
    /**
     * Pending chooser callback for the pre-LOLLIPOP path, set by openFileChooserCallBack; null
     * when nothing is pending.
     */
    private ValueCallback<Uri> mUploadMsg;
    /**
     * Pending chooser callback for LOLLIPOP and later, set by openFileChooserCallBackAndroid5;
     * null when nothing is pending.
     */
    public ValueCallback<Uri[]> mUploadMsgForAndroid5;
    private static final int REQUEST_CODE_PICK_IMAGE = 0;
    private static final int REQUEST_CODE_IMAGE_CAPTURE = 1;
    /**
     * File created by takePhoto that the camera writes into; onActivityResult reads it back. It is
     * null if no photo was started in this instance.
     */
    private File outputImage;
    private Uri mImageUri;
    /**
     * Picker intent kept so ImageUtil.retrievePath can resolve the picked image against it.
     */
    private Intent mSourceIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CommonUtils.getLayoutRes("jiuwan_activity_web"));
        // Orientation is locked to portrait on every API level except O (26).
        if(Build.VERSION.SDK_INT!=Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        CommonUtils.hideNav(getWindow());
        AndroidBug5497Workround.assistActivity(this);
        webView = findViewById(CommonUtils.getWidgetRes("wv_activity_web_content"));
        GameConfig gameConfig = GameConfig.jsonToObject(this);
        String url = getIntent().getStringExtra(KEY_PAGE);
        TextView tvWebTitle = findViewById(CommonUtils.getWidgetRes("tv_activity_web_title"));
        // The title is chosen before the game id is appended: an exact SERVICE_URL match gets the
        // service title, and any other value gets the announcement title.
        tvWebTitle.setText(url.equals(SERVICE_URL)?"客服":"公告");
        findViewById(CommonUtils.getWidgetRes("iv_activity_web_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        llLoading = findViewById(CommonUtils.getWidgetRes("ll_activity_web_loading"));
        ivLoading = findViewById(CommonUtils.getWidgetRes("iv_activity_web_loading"));
        llFail = findViewById(CommonUtils.getWidgetRes("ll_activity_web_fail"));
        btnReload = findViewById(CommonUtils.getWidgetRes("btn_activity_web_reload"));
        animation = AnimationUtils.loadAnimation(this, CommonUtils.getAnimRes("lodingimg_animation"));
        animation.setInterpolator(new LinearInterpolator());
        // Example: with SERVICE_URL as the extra and game id 1001, the page becomes SERVICE_URL +
        // "1001&skin=blue".
        if(TextUtils.isEmpty(gameConfig.getGame_id())){
            url = url + SPUtils.getString(WebActivity.this, Constant.KEY_SP_GAME_ID) + "&skin=" + SKIN;
        } else {
            url = url + gameConfig.getGame_id() + "&skin=" + SKIN;
        }
        initWebView(url);
        // An effectively final copy for the listener. Reload runs initWebView again, reapplying
        // settings and clients before loading, and hides the failure layout.
        String finalUrl = url;
        btnReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initWebView(finalUrl);
                llFail.setVisibility(View.GONE);
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(String url) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // Parsed once so every later navigation is compared against the origin of the first page.
        final Uri pageUri = Uri.parse(url);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri target = Uri.parse(url);
                // Same-origin links load in this view. Any other link goes to an external app and
                // returns true, so the WebView itself does not load it.
                if (isSameOrigin(pageUri, target)) {
                    view.loadUrl(url);
                    return super.shouldOverrideUrlLoading(view, url);
                }
                openExternally(target);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a failed page counts; a failed image or script of a loaded page does not.
                if (!request.isForMainFrame()) {
                    return;
                }
                // The failed page is replaced by a blank one and the failure layout shown; the
                // reload button undoes both.
                view.loadUrl(BLANK_URL);
                llFail.setVisibility(View.VISIBLE);
            }
        });
        webView.setWebChromeClient(new ReWebChomeClient(this) {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The loading overlay shows between 1 and 99 percent and hides at 100; progress 0
                // leaves it as it is.
                if (newProgress > 0 && newProgress < 100) {
                    llLoading.setVisibility(View.VISIBLE);
                    ivLoading.setAnimation(animation);
                } else if (newProgress == 100) {
                    llLoading.setVisibility(View.GONE);
                    ivLoading.clearAnimation();
                }
            }
        });
        // Scripts on the page reach the JSAndroid object under the global name Android.
        webView.addJavascriptInterface(new JSAndroid(this), "Android");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From LOLLIPOP on, compatibility mode allows some insecure subresources on secure
            // pages.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.loadUrl(url);
    }

    /**
     * Compares scheme and host case-insensitively and ignores port and path. An http link and an
     * https page on the same host differ, and a page with no scheme or host matches nothing.
     */
    private static boolean isSameOrigin(Uri page, Uri target) {
        String pageScheme = page.getScheme();
        String pageHost = page.getHost();
        return pageScheme != null && pageHost != null
                && pageScheme.equalsIgnoreCase(target.getScheme())
                && pageHost.equalsIgnoreCase(target.getHost());
    }

    /**
     * Opens the link with ACTION_VIEW limited to browsable handlers; if none exists the exception
     * is logged and the link is ignored.
     */
    private void openExternally(Uri uri) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result sends null to every pending callback, since either may be
        // set, but leaves the fields themselves unchanged.
        if (resultCode != RESULT_OK) {
            if (mUploadMsg != null) {
                mUploadMsg.onReceiveValue(null);
            }
            if (mUploadMsgForAndroid5 != null) {
                mUploadMsgForAndroid5.onReceiveValue(null);
            }
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_PICK_IMAGE: {
                try {
                    // Before LOLLIPOP the single-URI callback is used; from LOLLIPOP on, the array
                    // callback is used. The picked file is reported only if its path resolves to a
                    // file that exists; otherwise null is sent so the page's file input is freed.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        if (null == mUploadMsg) {
                            return;
                        }

                        String path = ImageUtil.retrievePath(this, mSourceIntent, data);
                        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                            Uri uri = Uri.fromFile(new File(path));
                            mUploadMsg.onReceiveValue(uri);
                        } else {
                            mUploadMsg.onReceiveValue(null);
                        }
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if (null == mUploadMsgForAndroid5) {
                                return;
                            }
                            String path = ImageUtil.retrievePath(this, mSourceIntent, data);
                            if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                                Uri uri = Uri.fromFile(new File(path));
                                mUploadMsgForAndroid5.onReceiveValue(new Uri[]{uri});
                            } else {
                                mUploadMsgForAndroid5.onReceiveValue(null);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    restoreUploadMsg();
                }
                break;
            }
            case REQUEST_CODE_IMAGE_CAPTURE:
                // The photo is read from the file made in takePhoto, not from the result intent. A
                // recreated activity has no such file, nor a pending callback to answer.
                String path = outputImage == null ? null : outputImage.getAbsolutePath();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    if (null == mUploadMsg) {
                        return;
                    }
                    if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                        Uri uri = Uri.fromFile(new File(path));
                        mUploadMsg.onReceiveValue(uri);
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (null == mUploadMsgForAndroid5) {
                            return;
                        }
                        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                            Uri uri = Uri.fromFile(new File(path));
                            mUploadMsgForAndroid5.onReceiveValue(new Uri[]{uri});
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Item 0 picks from the gallery and item 1 takes a photo. Each first checks its permission; a
     * missing one is requested, and onRequestPermissionsResult resumes the same action. Cancelling
     * the dialog releases the pending callback.
     */
    public void showOptions() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setOnCancelListener(new DialogOnCancelListener());
        builder.setTitle("请选择操作");
        builder.setItems(new String[]{"相册", "拍照"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    //相册
                    if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        chooseFile();
                    } else {
                        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                } else {
                    //拍照
                    if (hasPermission(Manifest.permission.CAMERA)) {
                        takePhoto();
                    } else {
                        requestPermission(Manifest.permission.CAMERA);
                    }
                }
            }
        }).show();
    }

    private boolean hasPermission(String manifestPermission) {
        // Below M, permissions are granted at install, so the check always passes and
        // requestPermission is never reached there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return ActivityCompat.checkSelfPermission(this, manifestPermission) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission(String manifestPermission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{manifestPermission}, PERMISSION_REQUEST_CODE);
        }
    }

    private void chooseFile() {
        // The picker intent is stored before launch because onActivityResult passes it to
        // retrievePath.
        mSourceIntent = ImageUtil.choosePicture();
        startActivityForResult(mSourceIntent, REQUEST_CODE_PICK_IMAGE);
    }

    private void takePhoto() {
        //拍照
        File picturesDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // A timestamped png in the app's external pictures directory, so each capture gets a new
        // file name; a failed create is only logged, and the camera still launches.
        outputImage = new File(picturesDir, System.currentTimeMillis() + ".png");
        if (!outputImage.exists()) {
            try {
                outputImage.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // From N on, file URIs cannot be shared with another app, so the URI comes from
        // FileProvider under the package name plus ".myprovider".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mImageUri = FileProvider.getUriForFile(this, getPackageName() + ".myprovider", outputImage);
        } else {
            mImageUri = Uri.fromFile(outputImage);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
        startActivityForResult(intent, REQUEST_CODE_IMAGE_CAPTURE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (PERMISSION_REQUEST_CODE == requestCode) {
            // On denial, or an interrupted request with no results, the pending callback is
            // released. On a grant, the permission name decides whether to take a photo or choose
            // a file.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                restoreUploadMsg();
            } else {
                // requestPermission always asks for exactly one permission, so checking the first
                // name is enough to decide what to resume.
                if (permissions[0].equals(Manifest.permission.CAMERA)) {
                    takePhoto();
                } else if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    chooseFile();
                }

            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Creates ImageUtil's directory, including parents, when it does not yet exist.
     */
    private void fixDirPath() {
        String dirPath = ImageUtil.getDirPath();
        File file = new File(dirPath);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    @Override
    public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType) {
        mUploadMsg = uploadMsg;
        showOptions();
    }

    @Override
    public boolean openFileChooserCallBackAndroid5(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        mUploadMsgForAndroid5 = filePathCallback;
        showOptions();
        return true;
    }

    /**
     * Sends null and clears the field; the single-URI callback is checked first, so when both are
     * set, one call releases only that one.
     */
    private void restoreUploadMsg() {
        if (mUploadMsg != null) {
            mUploadMsg.onReceiveValue(null);
            mUploadMsg = null;
        } else {
            if (mUploadMsgForAndroid5 != null) {
                mUploadMsgForAndroid5.onReceiveValue(null);
                mUploadMsgForAndroid5 = null;
            }
        }
    }

    /**
     * Backing out of or touching outside the choice dialog releases the pending callback, so the
     * page's file input does not stay blocked.
     */
    private class DialogOnCancelListener implements DialogInterface.OnCancelListener {

        @Override
        public void onCancel(DialogInterface dialog) {
            restoreUploadMsg();
        }
    }
}
