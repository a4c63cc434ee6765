/*
 * Runs the app's launch once on the JVM and prints what comes of it. main starts BackEndServer,
 * then has JUnit run the start test in this class and exits with its result. start launches
 * MainActivity through Apps and starts the service it requested. It then calls closeBg on the
 * jtoJHandle bridge, waits, and prints the WebView's last loaded URL, the visible view tree and
 * the title of any dialog still showing.
 */
package com.torvora.dberapp;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.torvora.dberapp.handler.JtoJHandle;
import com.torvora.server.BackEndServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README): the back-end stand-in, then MainActivity launched as the launcher does,
 * with the system's part Robolectric leaves out; prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    public static void main(String[] args) throws Exception {
        BackEndServer.main(new String[0]);
        // Exit status is 0 only when no test in the class failed, so a script can tell a broken
        // launch from a good one.
        int failures = JUnitCore.runClasses(Launch.class).getFailureCount();
        System.exit(failures == 0 ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = Apps.launch().get();
        Apps.startRequestedService(activity);
        WebView webView = activity.getWebView();
        // the page's onload: JavaScript does not run under Robolectric
        ((JtoJHandle) shadowOf(webView).getJavascriptInterface("jtoJHandle")).closeBg();
        // The condition is never true, so this only waits out the whole timeout, letting queued
        // work settle before anything is printed.
        Apps.await(() -> false, 4000);
        System.out.println("WebView url: " + shadowOf(webView).getLastLoadedUrl());
        print(activity.getWindow().getDecorView(), "");
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            System.out.println("dialog: " + shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        }
    }

    /**
     * Walks the tree depth-first, indenting two spaces more per level. An invisible or gone view
     * is skipped together with all its children. A view without an id prints an empty id, and any
     * TextView or subclass adds its text in quotes.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
