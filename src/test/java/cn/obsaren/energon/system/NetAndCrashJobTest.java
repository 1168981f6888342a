/*
 * Exercises three app-wide services on Robolectric shadows. connect() switches the shadow
 * ConnectivityManager's active network and broadcasts CONNECTIVITY_ACTION; after that the chat
 * tab's error row must be visible or gone, and the app must have sent its own connect_net
 * broadcast. The crash test installs a SecurityManager that turns System.exit into an exception,
 * lets a worker thread die, then checks the day's crash file, the uploaded log row whose Url
 * serves the text, and that the main activity is finishing. It restores both JVM-wide settings in
 * finally. The last test checks that LogHelper zips JitLog's folder.
 */
package cn.obsaren.energon.system;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import cn.obsaren.core.util.log.JitLog;
import cn.obsaren.core.util.log.LogHelper;
import cn.obsaren.energon.R;
import cn.obsaren.energon.helper.CrashHandler;
import cn.obsaren.energon.ui.tab.TabChatFragment;
import cn.obsaren.energon.ui.tab.TabMainActivity;
import cn.obsaren.energon.user.UserJobTestBase;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 45: NetReceiver relays a lost and a regained connection to the chat tab; CrashHandler
 * writes an uncaught exception to the crash log and uploads it; LogHelper zips the log folder.
 */
public class NetAndCrashJobTest extends UserJobTestBase {

    @Test
    public void chatTabShowsALostConnectionUntilItComesBack() throws Exception {
        logIn("zhang@demo.example", "zhang123");
        // Runs pending main-thread work so the chat tab is in place before its view is read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        View netError = TabChatFragment.getInstance().getView().findViewById(R.id.rl_chat_neterror_item);
        Application app = RuntimeEnvironment.getApplication();

        // Losing the connection must show the row and rebroadcast com.talvevo.connect_net; getting
        // it back must hide the same row, so one view is checked both ways.
        connect(false);
        assertEquals(View.VISIBLE, netError.getVisibility());
        assertTrue(Shadows.shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.talvevo.connect_net".equals(i.getAction())));
        connect(true);
        assertEquals(View.GONE, netError.getVisibility());
    }

    @Test
    public void anUncaughtExceptionIsLoggedUploadedAndClosesTheApp() throws Exception {
        // The default handler and the security manager are JVM-wide, so both are saved here and
        // restored in finally. Otherwise CrashHandler and the exit-blocking manager would stay
        // active for later tests.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        SecurityManager security = System.getSecurityManager();
        TabMainActivity main = logIn("zhang@demo.example", "zhang123");
        JsonArray logs = backend.table("appLogs");
        int uploaded = logs.size();
        try {
            assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
            // the handler ends the process; here that stops at System.exit
            System.setSecurityManager(new SecurityManager() {
                // An empty checkPermission allows every other check, including setting the old
                // security manager back in finally.
                @Override
                public void checkPermission(Permission perm) {
                }

                @Override
                public void checkExit(int status) {
                    throw new SecurityException("exit " + status);
                }
            });
            // The new thread has no handler of its own, so its exception goes to the default one,
            // CrashHandler. join waits at most 15 s for the handler to finish.
            Thread worker = new Thread(() -> {
                throw new IllegalStateException("考勤定位失败");
            });
            worker.start();
            worker.join(15000);
        } finally {
            System.setSecurityManager(security);
            Thread.setDefaultUncaughtExceptionHandler(before);
        }

        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        // The daily file is named by date in the files dir, e.g. 20261204.txt. It must hold the
        // exception line and the user id U1001.
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        String daily = new String(Files.readAllBytes(new File(dir, day + ".txt").toPath()), StandardCharsets.UTF_8);
        assertTrue(daily, daily.contains("java.lang.IllegalStateException: 考勤定位失败") && daily.contains("uid:U1001"));

        // The upload is asynchronous. Once a new appLogs row appears, its Url is fetched from the
        // backend and must serve the crash text.
        waitFor(() -> logs.size() > uploaded);
        String url = logs.get(logs.size() - 1).getAsJsonObject().get("Url").getAsString();
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("考勤定位失败"));
        }
        // Waits until no file name ends in "t.txt". The dated file, e.g. 20261204.txt, ends in
        // "4.txt", so it is not counted and stays.
        waitFor(() -> dir.list((d, name) -> name.endsWith("t.txt")).length == 0);
        assertTrue(main.isFinishing());
    }

    @Test
    public void logHelperZipsTheLogFolder() throws Exception {
        // Writes one error line. The zip must hold it under log/ in a file named by today's date,
        // e.g. log/2026-12-04.log.
        JitLog.e("Attendance", "定位超时");
        File root = JitLog.getLogRoot();
        File zip = new File(root.getParentFile(), "JitLog.zip");
        // The test waits for a non-empty zip afterwards, so the call may return before the zip is
        // written.
        LogHelper.uploadLog(RuntimeEnvironment.getApplication(), "127.0.0.1");
        waitFor(() -> zip.exists() && zip.length() > 0);

        try (ZipFile file = new ZipFile(zip)) {
            String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            ZipEntry entry = file.getEntry("log/" + day + ".log");
            assertNotNull(entry);
            String text = new String(file.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(text, text.contains("E/Attendance: 定位超时"));
        }
    }

    /** Switches the phone's connection and lets the system announce it. */
    private static void connect(boolean connected) {
        // Sets WiFi as the active network in the given state, sends CONNECTIVITY_ACTION as the
        // system would, and idles the main looper so receivers have run before the caller asserts.
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
