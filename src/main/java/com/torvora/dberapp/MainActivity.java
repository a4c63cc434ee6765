/*
 * Hosts one WebView that runs a bundled web app, links its scripts to native code and keeps the
 * app's files updated in the background. onCreate starts a splash-image fade and a download
 * service that reports through a ResultReceiver, then loads the web app from assets. When a
 * download-changed broadcast arrives, the page is reloaded from the downloaded directory stored in
 * preferences. Page scripts call the JtoJHandle bridge, whose listener posts work to the
 * main-thread handler to open activities, log in, fetch session data and clear cookies. Results
 * return to the page as javascript: URLs, and the handler's integer messages drive the fade,
 * splash removal, download retries and the login dialog.
 */
package com.torvora.dberapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvora.dberapp.common.CrhWebViewClient;
import com.torvora.dberapp.common.ResourceHelper;
import com.torvora.dberapp.util.CacheUtils;
import com.torvora.dberapp.util.ConfigManager;
import com.torvora.dberapp.util.Downloader;
import com.torvora.dberapp.util.LoadingDialog;
import com.torvora.dberapp.util.NetworkHelper;
import com.torvora.dberapp.util.PrefsHelper;
import com.torvora.dberapp.handler.JtoJHandle;
import com.torvora.dberapp.receiver.ConnectionStateChangeBroadcastReceiver;
import com.torvora.dberapp.service.DownloadService;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.tendcloud.tenddata.TCAgent;

import java.lang.ref.WeakReference;

public class MainActivity extends Activity {
    private static final String logTag = MainActivity.class.getSimpleName();
    private WebView webView;
    private CrhWebViewClient webClient;

    private MainHandler handler;
    private ChangeReceiver changeReceiver;

    /**
     * Splash image alpha, from 0 up to 255, raised by 5 on each fade step.
     */
    private int alpha;
    private ImageView imageView;
    /**
     * Set by updateAlpha once alpha reaches 255; message 1 waits for this and mainViewRefreshed
     * before swapping the splash for the WebView.
     */
    private boolean alphaFinished;
    /**
     * Set by closeBg or refreshMainView when the page is ready; the other half of the condition
     * checked by message 1.
     */
    private boolean mainViewRefreshed;

    /**
     * Directory of the downloaded web app, read from the "newUrl" preference when message 0 is
     * handled.
     */
    private String newPath = "";
    /**
     * Page loaded at start and on every reload; it starts as the bundled asset page and message 0
     * switches it to the downloaded copy.
     */
    private String indexUrl;
    private String cachePath;

    /**
     * Counts download errors for the whole life of the activity and is not reset, so the
     * three-retry limit covers all errors together.
     */
    private int retryCount = 0;         //重试次数

    private LoadingDialog loadingDialog;
    /**
     * Cleared by the cancel action on the retry snackbar; after that, download errors only raise
     * the counter.
     */
    private boolean retryEnabled = true;       //重试是否可行
    /**
     * Stored by saveSess, together with callbackName, so refreshCode can repeat the last session
     * request after a failed login.
     */
    private String savedUrl = "";              //获取会话信息的url
    private String callbackName = "";

    /**
     * Set when the Home key is seen and cleared by closeApp; while true, each onResume checks the
     * server for a newer version.
     */
    private boolean shouldCheckVersion = false;

    private ConnectionStateChangeBroadcastReceiver.NetworkStateListener connectionListener;

    /**
     * Shared by both buttons of the exit dialog; only the positive button finishes the activity,
     * the negative one just closes the dialog.
     */
    DialogInterface.OnClickListener exitClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case AlertDialog.BUTTON_POSITIVE:
                    finish();
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this activity is in front.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // ResourceHelper needs the context before any getResourceId lookup, so this must come
        // before setContentView and the findViewById calls.
        ResourceHelper.setContext(this);
        setContentView(ResourceHelper.getResourceId("layout", "activity_ret_main"));

        webView = findViewById(ResourceHelper.getResourceId("id", "webview"));
        imageView = findViewById(ResourceHelper.getResourceId("id", "iv"));
        // The handler is created on the main thread, so its messages and posted runnables run
        // there; the bridge listener depends on this.
        handler = new MainHandler(this);
        clickListener = new WebClickListener();
        jsHandle = new JtoJHandle(clickListener);

        loadingDialog = new LoadingDialog(this);
        // Must run before clearCookiesAndCache below, because it sets cachePath, which the cache
        // clearing uses.
        initWebView(webView);
        // Message 2 starts the splash fade; each step schedules the next one.
        handler.sendEmptyMessage(2);
        startDownloadService();

        initNetworkListener();

        // Starts with the bundled copy; a later download-changed broadcast switches it to the
        // downloaded copy.
        indexUrl = "file:///android_asset/webapp/index.html";
        webView.loadUrl(indexUrl);

        // Page scripts reach WebClickListener through the name jtoJHandle.
        webView.addJavascriptInterface(jsHandle, "jtoJHandle");

        // Each launch starts with no stored cookies and empty caches.
        clearCookiesAndCache();
    }

    /**
     * Builds the listener that onResume registers and onPause removes; of its three cases, only a
     * disconnect is shown to the user, as a snackbar whose action opens the wireless settings.
     */
    private void initNetworkListener() {
        connectionListener = new ConnectionStateChangeBroadcastReceiver.NetworkStateListener() {
            @Override
            public void onWifi() {
                Log.e(logTag, ">>>>>wifi 已连接");
            }

            @Override
            public void onMobile() {
                Log.e(logTag, ">>>>>onMobileConnected流量已连接");
            }

            @Override
            public void onDisconnected() {
                Snackbar snackbar = Snackbar.make(webView, R.string.tip_network_is_not_connected, Snackbar.LENGTH_SHORT);
                snackbar.setAction(R.string.tip_go_setting, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NetworkHelper.openWirelessSettings(MainActivity.this);
                    }
                });
                snackbar.show();
            }
        };
    }


    /**
     * 启动后台下载Service
     */
    private void startDownloadService() {
        // The receiver is bound to a main-looper handler, so DownloadReceiver.onReceiveResult runs
        // on the main thread, where it can work with the progress dialog.
        Intent intent = new Intent(this, DownloadService.class);
        intent.putExtra("receiver", new DownloadReceiver(new Handler(getMainLooper())));
        intent.putExtra("dir", CacheUtils.getDownloadDir(this));
        intent.putExtra("checkVersionUrl", ConfigManager.getInstance(this).getValue("check_version_url"));
        startService(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onPageStart(this, "main");
        // A new ChangeReceiver is registered on every resume and unregistered in onPause, so
        // download-changed broadcasts are handled only while the activity is in the foreground.
        changeReceiver = new ChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.torvora.sjkh.app.DOWNLOAD_CHANGED");
        registerReceiver(changeReceiver, intentFilter);

        NetworkHelper.registerReceiver(this, connectionListener);

        Log.i("info", ">>>>>注册广播完成");
        // After Home was pressed, coming back checks the version URL again; on success the
        // download service is started again to fetch the files, and on failure nothing changes.
        if (shouldCheckVersion) {
            Downloader.checkVersion(this, ConfigManager.getInstance(this).getValue("check_version_url"), new Downloader.Callback() {
                @Override
                public void onSuccess(String json) {
                    startDownloadService();
                }

                @Override
                public void onFailure(String error) {
                    Log.d(logTag, "一是最新版本，无需更新");
                }
            });
        }
    }


    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    public void initWebView(WebView wv) {

        wv.setHorizontalScrollBarEnabled(false);
        wv.setVerticalScrollBarEnabled(false);
        wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // Removes the interface named searchBoxJavaBridge_ so page scripts cannot reach it.
        wv.removeJavascriptInterface("searchBoxJavaBridge_");
        WebSettings webSettings = wv.getSettings();
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Appends "crhapp" to the default user agent, so requests from this WebView carry that
        // marker.
        String userAgent = webSettings.getUserAgentString();
        webSettings.setUserAgentString(userAgent + "crhapp");

        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheMaxSize(0);
        // The app cache goes to a private "cache" directory; clearCookiesAndCache, clearAppcach
        // and clearCookies wipe this same path.
        cachePath = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        webSettings.setAppCachePath(cachePath);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(true);

        webSettings.setAllowContentAccess(true);
        // File pages may not read other file URLs or make cross-origin requests, even though file
        // access itself is on.
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        webClient = new CrhWebViewClient(this);
        wv.setWebViewClient(webClient);

        wv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        wv.setWebChromeClient(new WebChromeClient() {

            // Replaces the browser alert with a native dialog; calling confirm from the close
            // button lets the script continue past alert().
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     final JsResult result) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        MainActivity.this).setTitle("").setMessage(message)
                        .setPositiveButton(R.string.tip_close,
                                new AlertDialog.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        result.confirm();
                                    }
                                });
                builder.setCancelable(true);
                builder.create();
                builder.show();
                return true;
            }

        });
        // Returning true consumes long presses, so the WebView shows no selection or context menu.
        wv.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // Copies the stored login cookie into the WebView for the configured domain, so pages open
        // with the current session.
        Downloader.syncCookiesToWebView(this, wv, ConfigManager.getInstance(this).getValue("crh_domain"), Downloader.getCookieString(this));

    }

    /**
     * Trace: alpha starts at 0 and each message 2 adds 5. After 50 steps it is 250, which is below
     * 255, so another step is scheduled 30 ms later. The 51st step reaches 255, schedules nothing
     * and sets alphaFinished, so the fade takes about 50 × 30 ms, roughly 1.5 s.
     */
    public void updateAlpha() {
        alpha = alpha + 5;
        if (alpha < 255) {
            handler.sendEmptyMessageDelayed(2, 30);
        } else {
            alpha = 255;
            alphaFinished = true;
        }
    }

    public WebView getWebView() {
        return webView;
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, "main");
        // Pairs with the registration in onResume, which is why onResume builds a new receiver
        // each time.
        unregisterReceiver(changeReceiver);
        NetworkHelper.unregisterReceiver(this, connectionListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The service started in onCreate or after a version check is stopped only here.
        stopService(new Intent(this, DownloadService.class));
    }

    /**
     * 清除Cookie及缓存
     */
    private void clearCookiesAndCache() {
        // Clears both the persistent HTTP-client cookie store and the WebView session cookies,
        // then the app cache and the WebView cache; any exception is printed and ignored so
        // startup continues.
        try {
            PersistentCookieStore cookieStore = new PersistentCookieStore(this);
            cookieStore.clear();
            CookieSyncManager.createInstance(this);
            CookieSyncManager.getInstance().startSync();
            CookieManager.getInstance().removeSessionCookie();
            CacheUtils.clearCache(this, cachePath);
            webView.clearCache(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the page as ready; the splash is hidden only once the fade has also finished.
     */
    public void refreshMainView() {
        mainViewRefreshed = true;
    }

    /**
     * Holds the activity through a weak reference so delayed messages do not keep it reachable;
     * every case reads it through get().
     */
    static class MainHandler extends Handler {
        WeakReference<MainActivity> activityRef;

        public MainHandler(MainActivity activity) {
            activityRef = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Log.i("info", ">>>>>refreshing....");
                    activityRef.get().newPath = PrefsHelper.loadPreference(activityRef.get(), "newUrl", "").toString();
                    String newurl = "file://" + activityRef.get().newPath + "/webapp/index.html";
                    Log.e(logTag, ">>>>>>>>>>newurl is " + newurl);
                    activityRef.get().indexUrl = newurl;
                    activityRef.get().clearAppcach();
                    break;
                // Case 1 polls every 200 ms until both the page and the fade are done, then hides
                // the splash image and shows the WebView.
                case 1:
                    if (activityRef.get().mainViewRefreshed && activityRef.get().alphaFinished) {
                        activityRef.get().imageView.setVisibility(View.GONE);
                        activityRef.get().webView.setVisibility(View.VISIBLE);
                    } else {
                        activityRef.get().handler.sendEmptyMessageDelayed(1, 200);
                    }
                    break;
                case 2:
                    activityRef.get().updateAlpha();
                    activityRef.get().imageView.setAlpha(activityRef.get().alpha);
                    activityRef.get().imageView.invalidate();
                    break;
                // Case 3 handles a download error: errors 1 to 3 show a retry snackbar and start
                // the service again, and later errors only show an error message. Once the user
                // has cancelled, nothing is shown.
                case 3:
                    activityRef.get().retryCount++;
                    if (activityRef.get().retryEnabled) {
                        if (activityRef.get().retryCount <= 3) {
                            activityRef.get().showRetrySnackbar(activityRef.get().getString(R.string.tip_download_again));
                            activityRef.get().startDownloadService();
                        } else {
                            activityRef.get().showSnackbar(activityRef.get().getString(R.string.tip_download_error_and_please_again));
                        }
                    }
                    break;
                // Cases 4 to 6 serve appLogin: 4 shows the loading dialog, 5 closes it after
                // success, and 6 closes it after failure and calls refreshCode to request the
                // session again.
                case 4:
                    activityRef.get().loadingDialog.show("正在登录,请稍后...");
                    break;
                case 5:
                    activityRef.get().loadingDialog.dismiss();
                    break;
                case 6:
                    activityRef.get().loadingDialog.dismiss();
                    activityRef.get().refreshCode();
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Wipes the app and WebView caches, syncs the login cookie again and reloads indexUrl, so a
     * new indexUrl set by message 0 loads without old cached files.
     */
    public void clearAppcach() {
        try {
            CacheUtils.clearCache(this, cachePath);
            webView.clearCache(true);
            Downloader.syncCookiesToWebView(this, webView, ConfigManager.getInstance(this).getValue("crh_domain"), Downloader.getCookieString(this));
            webView.loadUrl(indexUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 清除Cookie
     */
    public void clearCookies() {
        // Unlike clearCookiesAndCache, this keeps the persistent cookie store and reloads indexUrl
        // afterwards; logout and the page's clearCookie call use it.
        try {
            CookieSyncManager.createInstance(this);
            CookieSyncManager.getInstance().startSync();
            CookieManager.getInstance().removeSessionCookie();
            CacheUtils.clearCache(this, cachePath);
            webView.clearCache(true);
            webView.loadUrl(indexUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 在主线程中调用js函数
     *
     * @param function js函数
     */
    public void callJSFunc(String function) {
        // Posting to the handler lets callers on bridge or network-callback threads run the script
        // on the main thread, where WebView calls must be made. For example, "crhBack();" becomes
        // the URL "javascript:crhBack();".
        final StringBuffer sb = new StringBuffer();
        sb.append("javascript:").append(function);
        handler.post(new Runnable() {
            public void run() {
                try {
                    Log.e(logTag, ">>>>>>function=" + sb.toString());
                    webView.loadUrl(sb.toString());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * The filter set in onResume holds only the download-changed action, which is the one that
     * leads to a reload through message 0.
     */
    class ChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("info", ">>>>>>>>>>>接收到广播信息");
            if (intent.getAction().equals("com.torvora.sjkh.app.DOWNLOAD_CHANGED")) {
                Log.i("info", ">>>>>MyReceiver received mseeage,begin refresh webview");
                handler.sendEmptyMessage(0);
            } else if (intent.getAction().equals("com.torvora.sjkh.app.DOWNLOAD_ERROR")) {
                Log.i("info", ">>>>>MyReceiver received mseeage,download error");
            } else if (intent.getAction().equals("com.torvora.sjkh.app.LOAD_ASSETS")) {
                Log.i("info", ">>>>>MyReceiver received mseeage,load assets");
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is passed to the page's crhBack function, which can answer through goBack; Home
        // only marks a version check for the next onResume. Returning false reports the key as not
        // handled here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            callJSFunc("crhBack();");
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            shouldCheckVersion = true;
        }
        return false;
    }

    /**
     * js回调接口，其方法在非主线程中执行
     */
    private JtoJHandle.wvClientClickListener clickListener;
    private JtoJHandle jsHandle;

    /**
     * Implements the bridge calls; since they arrive off the main thread, each action that touches
     * UI or WebView is posted to the handler.
     */
    class WebClickListener implements JtoJHandle.wvClientClickListener {

        /**
         * 打开开户页面
         */
        @Override
        public void openAccount(final int loginFlag) {

            // Starts the MainActivity of the sjkh package with the login flag and the channel
            // value from ConfigManager.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Intent sIntent = new Intent(MainActivity.this, com.torvora.app.sjkh.MainActivity.class);
                    sIntent.putExtra("type", loginFlag);
                    sIntent.putExtra("channel", ConfigManager.getInstance(MainActivity.this).getValue("channel"));
                    startActivity(sIntent);
                    overridePendingTransition(R.anim.crh_popup_in, R.anim.crh_popup_out);
                }
            });

        }

        /**
         * 携带token打开开户页面
         */
        @Override
        public void openAccount(final int loginFlag, final String token) {

            // Same as the one-argument form, but also passes the token.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Intent sIntent = new Intent(MainActivity.this, com.torvora.app.sjkh.MainActivity.class);
                    sIntent.putExtra("type", loginFlag);
                    sIntent.putExtra("token", token);
                    sIntent.putExtra("channel", ConfigManager.getInstance(MainActivity.this).getValue("channel"));
                    startActivity(sIntent);
                    overridePendingTransition(R.anim.crh_popup_in, R.anim.crh_popup_out);
                }
            });
        }


        /**
         * 清除首页cookies
         */
        @Override
        public void clearCookie() {

            handler.post(new Runnable() {
                @Override
                public void run() {
                    clearCookies();
                }
            });
        }

        @Override
        public void closeBg() {

            // Only the first call posts anything; once mainViewRefreshed is true, later calls do
            // nothing. Message 1 then still waits for the fade to finish before swapping views.
            if (!mainViewRefreshed) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mainViewRefreshed = true;
                            handler.sendEmptyMessage(1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        @Override
        public void uploadLog() {

        }

        @Override
        public void saveSess(final String domUrl, final String callback) {
            String url = ConfigManager.getInstance(MainActivity.this).getValue("crh_domain") + "/" + domUrl;
            savedUrl = url;
            callbackName = callback;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Downloader.requestSession(MainActivity.this, url, new Downloader.Callback() {
                        @Override
                        public void onSuccess(String json) {
                            callJSFunc(callback + "(" + toJsString(json) + ")");
                        }

                        @Override
                        public void onFailure(String error) {
                            showSnackbar(error);
                        }
                    });
                }
            });
        }

        @Override
        public void appLogin(final String domUrl, final String username, final String password, final String verifyCode, final String callback) {
            // Message 4 is queued before the login runnable, so the loading dialog appears first.
            // On success the cookie returned by the login is copied into the WebView for the
            // returned URL and the callback receives the error number; on failure the error is
            // shown and message 6 repeats the saved session request.
            handler.sendEmptyMessage(4);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    RequestParams params = new RequestParams();
                    params.put("username", username);
                    params.put("password", password);
                    params.put("verifycode", verifyCode);
                    String fullUrl = ConfigManager.getInstance(MainActivity.this).getValue("crh_domain") + "/" + domUrl;

                    Downloader.login(MainActivity.this, fullUrl, params, new Downloader.LoginCallback() {
                        @Override
                        public void onLoginSuccess(String errorNo, String url, String cookieValue) {
                            handler.sendEmptyMessage(5);
                            Log.e(logTag, ">>>>>>>>>>appLogin>>>>onSuccess");
                            Downloader.syncCookiesToWebView(MainActivity.this, webView, url, cookieValue);
                            callJSFunc(callback + "(" + toJsString(errorNo) + ")");
                        }

                        @Override
                        public void onError(String error) {
                            showSnackbar(error);
                            handler.sendEmptyMessage(6);
                        }
                    });
                }
            });
        }

        @Override
        public void loginOut() {

            // Logout only clears the session cookies and caches and reloads the page.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    clearCookies();
                }
            });
        }

        @Override
        public void openHall(final int loginFlag) {

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Like openAccount, but with no channel extra and a left-push animation.
                    Intent sIntent = new Intent(MainActivity.this, com.torvora.app.sjkh.MainActivity.class);
                    sIntent.putExtra("type", loginFlag);
                    startActivity(sIntent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            });
        }

        @Override
        public void downLoad(final String url) {

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Hands the URL to whichever app handles ACTION_VIEW, so the download happens
                    // outside this WebView.
                    Uri uri = Uri.parse(url);
                    Intent mIntent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(mIntent);
                }
            });
        }

        @Override
        public void goBack(final boolean noback) {

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // When noback is true, the user is asked whether to exit; otherwise the
                    // WebView steps back in its history, or does nothing when there is none.
                    if (noback) {
                        AlertDialog isExit = new AlertDialog.Builder(
                                MainActivity.this).create();
                        isExit.setTitle(getResources().getString(R.string.tip_wenxin_tip));
                        isExit.setMessage(getResources()
                                .getString(R.string.exit_message));
                        isExit.setButton(AlertDialog.BUTTON_POSITIVE,
                                getString(R.string.tip_yes), exitClickListener);
                        isExit.setButton(AlertDialog.BUTTON_NEGATIVE,
                                getString(R.string.tip_no), exitClickListener);
                        isExit.show();
                    } else {
                        if (webView.canGoBack()) {
                            webView.goBack();
                        }
                    }
                }
            });
        }

        @Override
        public void openDiscover(final String url) {

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Opens DiscoverActivity on the URL exactly as the page passed it.
                    Intent sIntent = new Intent(MainActivity.this, DiscoverActivity.class);
                    sIntent.putExtra("url", url);
                    startActivity(sIntent);
                    overridePendingTransition(R.anim.crh_popup_in, R.anim.crh_popup_out);
                }
            });
        }

        @Override
        public void closeApp() {

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Clears all cookies and caches and resets the version-check flag before
                    // finishing.
                    clearCookiesAndCache();
                    shouldCheckVersion = false;
                    finish();
                }
            });

        }

        @Override
        public void minfo(final String domUrl) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Same as openDiscover; domUrl is passed as it is, without the domain prefix
                    // that saveSess and appLogin add.
                    Intent intent = new Intent(MainActivity.this, DiscoverActivity.class);
                    intent.putExtra("url", domUrl);
                    startActivity(intent);
                    overridePendingTransition(R.anim.crh_popup_in, R.anim.crh_popup_out);
                }
            });
        }
    }

    /**
     * 文件后台下载监听
     */
    private class DownloadReceiver extends ResultReceiver {
        public DownloadReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            // A progress of 100 closes the dialog, the start code creates a new dialog, and an
            // error closes it and queues message 3 for the retry rules.
            if (resultCode == 546) {            //下载进度
                int progress = resultData.getInt("progress");
                progressDialog.setProgress(progress);
                if (progress == 100) {
                    dismissDownloadDialog();
                }

            } else if (resultCode == 547) {     //开始下载
                showDownloadDialog();

            } else if (resultCode == 548) {     //下载出错
                dismissDownloadDialog();
                handler.sendEmptyMessage(3);
            }
        }

    }

    /**
     * A new dialog is created by each showDownloadDialog; the field stays null until the first
     * download starts.
     */
    private ProgressDialog progressDialog = null;

    protected void showDownloadDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(getString(R.string.tip_software_has_new_version));
        progressDialog.show();
    }

    private void dismissDownloadDialog() {
        // Does nothing when no dialog was ever created or it is already closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Shows white text on the colorAccent background.
     */
    private void showSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(webView, message, Snackbar.LENGTH_SHORT);
        snackbar.setActionTextColor(Color.WHITE);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        snackbarLayout.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        TextView textView = snackbarLayout.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * Tapping cancel sets retryEnabled to false, which stops message 3 from retrying or reporting
     * any further errors.
     */
    private void showRetrySnackbar(String message) {
        Snackbar snackbar = Snackbar.make(webView, message, Snackbar.LENGTH_SHORT);
        snackbar.setAction(R.string.tip_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryEnabled = false;
            }
        });
        snackbar.show();
    }

    private static String toJsString(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder("'");
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // The c < 128 test is needed because isLetterOrDigit also accepts non-ASCII letters,
            // which must be escaped too.
            if (c < 128 && Character.isLetterOrDigit(c)) {
                sb.append(c);
            } else {
                sb.append("\\u").append(Integer.toHexString(0x10000 | c).substring(1));
            }
        }
        return sb.append("'").toString();
    }

    /**
     * Repeats the last saveSess request with the stored URL and callback, and does nothing until
     * saveSess has stored both; message 6 calls it after a failed login.
     */
    public void refreshCode() {
        if (!TextUtils.isEmpty(callbackName) && !TextUtils.isEmpty(savedUrl)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Downloader.requestSession(MainActivity.this, savedUrl, new Downloader.Callback() {
                        @Override
                        public void onSuccess(String json) {
                            callJSFunc(callbackName + "(" + toJsString(json) + ")");
                        }

                        @Override
                        public void onFailure(String error) {
                            showSnackbar(error);
                        }
                    });
                }
            });
        }
    }

}
