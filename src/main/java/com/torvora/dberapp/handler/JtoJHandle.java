/*
 * Exposes methods to JavaScript running in a WebView, each annotated so the page can call it by
 * name once this object is registered as a JavaScript interface. Every bridge method passes its
 * arguments unchanged to the single listener held in a public field and does nothing while that
 * listener is null. The listener can be set through the constructor or replaced later. The nested
 * listener interface mirrors the bridge methods one for one, so the hosting code supplies the
 * actual behaviour.
 */
package com.torvora.dberapp.handler;

import android.webkit.JavascriptInterface;

public class JtoJHandle {

    /**
     * Public and mutable, so the receiver of calls can be swapped or cleared to null; while it is
     * null, every bridge call is silently dropped.
     */
    public wvClientClickListener listener = null;

    /**
     * WebView invokes annotated methods on its own background thread rather than the UI thread, so
     * listener implementations that touch views must post their work to the main thread.
     */
    @JavascriptInterface
    public void minfo(String url) {
        if (listener != null) {
            listener.minfo(url);
        }
    }

    @JavascriptInterface
    public void closeApp() {
        if (listener != null) {
            listener.closeApp();
        }
    }

    @JavascriptInterface
    public void openDiscover(String url) {
        if (listener != null) {
            listener.openDiscover(url);
        }
    }

    @JavascriptInterface
    public void goBack(boolean flag) {
        if (listener != null) {
            listener.goBack(flag);
        }
    }

    @JavascriptInterface
    public void saveSess(String domUrl, String callback) {
        if (listener != null) {
            listener.saveSess(domUrl, callback);
        }
    }

    @JavascriptInterface
    public void openAccount(int loginFlag) {
        if (listener != null) {
            listener.openAccount(loginFlag);
        }
    }

    /**
     * Overload that also takes a token; each form of openAccount routes to the listener overload
     * with the same parameters.
     */
    @JavascriptInterface
    public void openAccount(int loginFlag, String token) {
        if (listener != null) {
            listener.openAccount(loginFlag,token);
        }
    }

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
    @JavascriptInterface
    public void appLogin(String domUrl, String username, String password, String verifyCode, String callback){
        if (listener != null) {
            listener.appLogin(domUrl,username, password,verifyCode, callback);
        }
    }
    @JavascriptInterface
    public void loginOut() {
        if (listener != null) {
            listener.loginOut();
        }
    }
    @JavascriptInterface
    public void openHall(int loginFlag) {
        if (listener != null) {
            listener.openHall(loginFlag);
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
        void minfo(String url);
        void closeApp();
        void openDiscover(String url);
        void goBack(boolean flag);
        void saveSess(String domUrl,String callback);
        void openAccount(int loginFlag);
        void openAccount(int loginFlag,String token);
        void clearCookie();
        void closeBg();
        void uploadLog();
        void appLogin(String domUrl, String username, String password, String verifyCode, String callback);
        void loginOut();
        void openHall(int loginFlag);
        void downLoad(String url);
    }

}
