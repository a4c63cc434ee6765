package com.torvora.dberapp.handler;

import android.webkit.JavascriptInterface;

/**
 * Every method marked JavascriptInterface can be called by page scripts in the WebView this object
 * is added to; each one only forwards to the listener.
 */
public class JtoJHandle {

    /**
     * When the listener is null, every call from JavaScript is silently dropped.
     */
    public wvClientClickListener listener = null;

    @JavascriptInterface
    public void minfo(String data) {
        if (listener != null) {
            listener.minfo(data);
        }
    }

    @JavascriptInterface
    public void closeApp() {
        if (listener != null) {
            listener.closeApp();
        }
    }

    @JavascriptInterface
    public void openDiscover(String msg) {
        if (listener != null) {
            listener.openDiscover(msg);
        }
    }

    @JavascriptInterface
    public void goBack(boolean flag) {
        if (listener != null) {
            listener.goBack(flag);
        }
    }

    @JavascriptInterface
    public void saveSess(String sid, String value) {
        if (listener != null) {
            listener.saveSess(sid, value);
        }
    }

    /**
     * JavaScript picks between the two openAccount overloads by how many arguments it passes.
     */
    @JavascriptInterface
    public void openAccount(int id) {
        if (listener != null) {
            listener.openAccount(id);
        }
    }

    @JavascriptInterface
    public void openAccount(int id, String type) {
        if (listener != null) {
            listener.openAccount(id,type);
        }
    }

    /**
     * Calls arrive on a WebView background thread, not the UI thread, so listener code touching
     * views must post to the main thread.
     */
    @JavascriptInterface
    public void clearCookie(){
        if(listener != null)
            listener.clearCookie();
    }

    @JavascriptInterface
    public void closeBg(){
        if (listener != null) {
            listener.closeBg();
        }
    }
    @JavascriptInterface
    public void uploadLog(){
        if (listener != null) {
            listener.uploadLog();
        }
    }
    /**
     * All five values come straight from the page and are passed on unchecked.
     */
    @JavascriptInterface
    public void appLogin(String certNo, String custId, String tgCode, String fundAccount, String custPb){
        if (listener != null) {
            listener.appLogin(certNo,custId, tgCode,fundAccount, custPb);
        }
    }
    @JavascriptInterface
    public void loginOut() {
        if (listener != null) {
            listener.loginOut();
        }
    }
    @JavascriptInterface
    public void openHall(int id) {
        if (listener != null) {
            listener.openHall(id);
        }
    }
    @JavascriptInterface
    public void downLoad(String url){
        if(listener != null)
            listener.downLoad(url);
    }

    public JtoJHandle(
            wvClientClickListener listener) {
        this.listener = listener;
    }

    // Receives the calls made from JavaScript
    public interface wvClientClickListener {
        void minfo(String data);
        void closeApp();
        void openDiscover(String msg);
        void goBack(boolean flag);
        void saveSess(String sessionId,String value);
        void openAccount(int id);
        void openAccount(int id,String type);
        void clearCookie();
        void closeBg();
        void uploadLog();
        void appLogin(String certNo, String custId, String tgCode, String fundAccount, String custPb);
        void loginOut();
        void openHall(int id);
        void downLoad(String url);
    }

}
