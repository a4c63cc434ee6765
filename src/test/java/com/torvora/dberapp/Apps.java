package com.torvora.dberapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvora.dberapp.handler.JtoJHandle;
import com.torvora.dberapp.service.DownloadService;
import com.torvora.server.BackEndServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers: the back-end stand-in, the app's start as the launcher does it, waiting on the main looper. */
public final class Apps {
    /**
     * Shared by every test in the JVM and created only once.
     */
    public static BackEndServer server;
    public static File webapp;

    /** The back end of crh_config.properties, serving a copy of the web app that tests may change. */
    public static synchronized BackEndServer server() throws IOException {
        // The method is synchronized, so concurrent callers create a single server. Only the
        // top-level entries of the assets folder are copied, and port 8765 is the back end the
        // tests expect.
        if (server == null) {
            webapp = Files.createTempDirectory("webapp").toFile();
            try (Stream<Path> files = Files.list(new File("src/main/assets/webapp").toPath())) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    Files.copy(file, webapp.toPath().resolve(file.getFileName()), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            server = new BackEndServer(8765, webapp);
        }
        return server;
    }

    public static Intent launcherIntent() {
        // Matches a launcher start: MAIN with LAUNCHER, and an explicit class in package
        // com.torvora.dberapp.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.torvora.dberapp", MainActivity.class.getName());
    }

    public static ActivityController<MainActivity> launch() {
        return Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup();
    }

    /** Does the system's part: creates and starts the DownloadService the activity asked for. */
    public static Intent startRequestedService(MainActivity activity) {
        // Robolectric only records started services. Only a DownloadService is created and run,
        // with startId 1; the intent is returned either way, or null if there is none.
        Intent intent = shadowOf(activity).getNextStartedService();
        if (intent != null && DownloadService.class.getName().equals(intent.getComponent().getClassName())) {
            Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
        }
        return intent;
    }

    /** Logs in on the home page as a user does; the WebView's CookieManager then holds the login cookie. */
    public static MainActivity login() throws Exception {
        server();
        MainActivity activity = launch().get();
        JtoJHandle page = (JtoJHandle) shadowOf(activity.getWebView()).getJavascriptInterface("jtoJHandle");
        // Asks for a verification code, and the page is called back with javascript:code(...).
        page.saveSess("verifycode", "code");
        await(() -> String.valueOf(shadowOf(activity.getWebView()).getLastLoadedUrl()).startsWith("javascript:code("), 5000);
        // Logs in with the code the server last issued; success calls back done('1').
        page.appLogin("login", "user", "secret", server.lastCode, "done");
        await(() -> "javascript:done('1')".equals(shadowOf(activity.getWebView()).getLastLoadedUrl()), 5000);
        return activity;
    }

    /** Makes the activity's window visible as the window manager does (a Chronometer ticks only then). */
    public static <T extends Activity> T shown(T activity) {
        // Makes the window visible as the window manager would.
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The text of the snackbar shown last, or null. */
    public static String snackbarText(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Searches from the last child, so the newest snackbar wins.
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            TextView text = content.getChildAt(i).findViewById(R.id.snackbar_text);
            if (text != null) {
                return text.getText().toString();
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds or the time is up. */
    public static boolean await(BooleanSupplier condition, long millis) throws InterruptedException {
        // The deadline is wall-clock time. Each round advances the looper by 20 ms and also sleeps
        // 20 ms, so that background threads such as HTTP can progress.
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        return true;
    }
}
