package cn.obsaren.energon.system;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import cn.obsaren.energon.ui.tab.TabMainActivity;
import cn.obsaren.energon.user.UserJobTestBase;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 44: the version check at start-up offers the newer version the backend holds, and it is downloaded. */
public class AppUpdateJobTest extends UserJobTestBase {

    private final byte[] apk = "PK\u0003\u0004 energon 2.0 apk".getBytes(StandardCharsets.ISO_8859_1);

    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void aForcedUpdateIsDownloadedAndOpenedForInstall() throws Exception {
        offer(1);
        TabMainActivity main = logIn("zhang@demo.example", "zhang123");
        waitFor(() -> updateDialog() != null);
        assertEquals("修复考勤定位", ((TextView) updateDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals("退出", updateDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        Shadows.shadowOf(main).clearNextStartedActivities();
        updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] install = new Intent[1];
        waitFor(() -> (install[0] = Shadows.shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        File file = new File(install[0].getData().getPath());
        assertTrue(file.getPath(), file.getPath().contains("/ambgl/Update/"));
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void anOptionalUpdateDownloadsQuietlyOverWifi() throws Exception {
        String url = offer(0);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        logIn("zhang@demo.example", "zhang123");
        File file = new File(Environment.getExternalStorageDirectory(), "ambgl/apk/" + url.substring(url.lastIndexOf('/') + 1));
        waitFor(() -> file.length() == apk.length);
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertNull(updateDialog());
    }

    @Test
    public void whenUpToDateNothingIsOfferedAndAnOldDownloadIsCleared() throws Exception {
        File old = new File(Environment.getExternalStorageDirectory(), "ambgl/apk/1001");
        old.getParentFile().mkdirs();
        Files.write(old.toPath(), apk);
        logIn("zhang@demo.example", "zhang123");
        waitFor(() -> !old.exists());
        assertNull(updateDialog());
    }

    /** Puts a newer build on the backend, its apk served by the backend; answers the apk's address. */
    private String offer(int mandatory) {
        String url = backend.storeFile(apk, "energon.apk");
        JsonObject version = new JsonObject();
        version.addProperty("Build", 9999);
        version.addProperty("UpdateURL", url);
        version.addProperty("UpdateContent", "修复考勤定位");
        version.addProperty("MandatoryUpdate", mandatory);
        backend.table("appVersions").add(version);
        return url;
    }

    private static AlertDialog updateDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof AlertDialog) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }
}
