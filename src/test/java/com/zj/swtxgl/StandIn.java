package com.zj.swtxgl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

import server.AppServer;

/**
 * Shared by the tests: the server stand-in on a free loopback port, OkHttpUtils sending every
 * TLS request to it (path and query kept) and refusing cleartext ones, and the app's own screens
 * driven as a user would.
 */
public class StandIn extends ExternalResource {
    public AppServer server;

    @Override
    protected void before() throws IOException {
        server = new AppServer(0);
        int port = server.getPort();
        OkHttpUtils.initClient(new OkHttpClient.Builder().addInterceptor(chain -> {
            Request request = chain.request();
            if (!request.isHttps()) {
                throw new IOException("cleartext refused: " + request.url());
            }
            HttpUrl url = request.url().newBuilder().scheme("http").host("127.0.0.1").port(port).build();
            return chain.proceed(request.newBuilder().url(url).build());
        }).build());
    }

    /** Stops the stand-in and the token checks of the screens a test left open, which would show their dialogs in the next test. */
    @Override
    protected void after() {
        server.stop();
        Thread.getAllStackTraces().forEach((thread, stack) -> {
            if (Arrays.stream(stack).anyMatch(e -> e.getClassName().endsWith("$RefreshThread"))) {
                thread.interrupt();
            }
        });
    }

    /** Runs the main looper, where the app's threads post their results, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the launcher and waits for its version check. */
    public static LoginActivity start() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> !login.mWaiting.isShowing());
        return login;
    }

    /** Types the name and password into LoginActivity, presses the button and returns the started home screen. */
    public static Intent logIn(LoginActivity login, String name, String password) {
        ((EditText) login.findViewById(R.id.username)).setText(name);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.gobtn).performClick();
        return started(login);
    }

    /** Waits for the screen the activity starts. */
    public static Intent started(Activity from) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Logs in and shows the home screen with its stations loaded. */
    public static MainActivity home(String name, String password) {
        Intent intent = logIn(start(), name, password);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitFor(() -> main.mContentView.getChildCount() > 0);
        return main;
    }
}
