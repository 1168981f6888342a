/*
 * Covers the staff show area and live rooms: listing lives and recorded videos, playing a video,
 * releasing a live from the area or from a course, the title check of the new live screen, and a
 * cover chosen from the gallery. Releasing goes from the area or course detail to the release
 * screen and on to the live room activity; each test checks the liveRooms row the backend stored
 * and what the room screen shows. A content provider registered under the media store authority
 * answers the gallery query with a real file's path.
 */
package cn.obsaren.energon.learning;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.ui.CommonVideoViewActivity;
import cn.obsaren.energon.ui.av.ReleaseAvActivity;
import cn.obsaren.energon.ui.learning.DetailCourseActivity;
import cn.obsaren.energon.ui.av.StaffShowAreaActivity;
import cn.obsaren.energon.ui.learning.NewLiveShowActivity;

import com.google.gson.JsonObject;
import com.talvevo.lib.widget.pulltorefrsh.PullToRefreshListView;
import com.tencent.qcloud.suixinbo.views.LiveActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job 32: the staff show area lists lives and videos, plays a video and opens a live room of one's own. */
public class LiveShowJobTest extends LearningTestBase {

    private static ListView list(StaffShowAreaActivity area, int id) {
        return ((PullToRefreshListView) area.findViewById(id)).getRefreshableView();
    }

    @Test
    public void staffShowListsLivesAndVideosAndPlaysARecordedVideo() {
        login();
        StaffShowAreaActivity area = launch(StaffShowAreaActivity.class, null);
        ListView lives = list(area, R.id.lv_live);
        ListView videos = list(area, R.id.lv_video);
        // Lives may already number more than one because releasing tests add rooms; the video list
        // must hold exactly the two seeded videos.
        waitFor(() -> dataRows(lives) >= 1 && dataRows(videos) == 2);
        assertTrue(rows(lives).contains("在看"));
        // a row shows how many have watched: the annual meeting 30, the training 9
        String[] shown = rows(videos).split("\\|");
        assertTrue(shown[0].contains("30") && shown[0].contains("看过"));
        assertTrue(shown[1].contains("9"));

        // Headers come first, so the header count is the position of the first video; its item id
        // goes with the click.
        int annual = videos.getHeaderViewsCount();
        videos.performItemClick(null, annual, videos.getAdapter().getItemId(annual));
        CommonVideoViewActivity player = next(area, CommonVideoViewActivity.class);
        // The player shows the video's title in its head bar and plays the address stored for it.
        assertEquals("年会回顾", ((TextView) player.findViewById(R.id.head_title)).getText().toString());
        assertEquals("http://YOUR_APP_ID.vod.myqcloud.com/200001_annual.f0.mp4",
                Shadows.shadowOf((VideoView) player.findViewById(R.id.vv_video)).getVideoURIString());
    }

    @Test
    public void releasingALiveOpensTheRoomAndListsIt() {
        // Only the user's first room is removed, and nothing if there is none, so releasing
        // creates the user's room anew.
        backend.table("liveRooms").remove(row("liveRooms", "VipId", "U1001"));
        login();
        StaffShowAreaActivity area = launch(StaffShowAreaActivity.class, null);
        ListView before = list(area, R.id.lv_live);
        waitFor(() -> dataRows(before) >= 1);
        // Counted before releasing, so the new room must raise it by exactly one.
        int lives = dataRows(before);
        area.findViewById(R.id.iv_startShow).performClick();
        ReleaseAvActivity release = next(area, ReleaseAvActivity.class);
        // Idles past the tap throttle so the start tap below is not ignored.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((EditText) release.findViewById(R.id.et_title)).setText("午间分享");
        release.findViewById(R.id.tv_startLiveShow).performClick();
        // A one-element array lets the wait lambda keep the activity it found.
        LiveActivity[] room = new LiveActivity[1];
        waitFor(() -> (room[0] = next(release, LiveActivity.class)) != null);

        JsonObject stored = row("liveRooms", "VipId", "U1001");
        assertNotNull(stored);
        // A live released from the area is stored with LiveType 1; one released from a course,
        // below, is stored with 0.
        assertEquals(1, stored.get("LiveType").getAsInt());
        String shown = screenText(room[0]);
        assertTrue(shown.contains("午间分享"));
        assertTrue(shown.contains("主播: 张伟"));
        // The room number shown must be the one the backend assigned and stored.
        assertTrue(shown.contains("房间号: " + stored.get("WTxRoomId").getAsInt()));
        assertTrue(shown.contains("直播中"));

        StaffShowAreaActivity again = launch(StaffShowAreaActivity.class, null);
        ListView after = list(again, R.id.lv_live);
        // A new area instance reloads the lives, now one more than before.
        waitFor(() -> dataRows(after) == lives + 1);
    }

    @Test
    public void newLiveShowAsksForATitle() {
        NewLiveShowActivity show = launch(NewLiveShowActivity.class, new Intent());
        show.findViewById(R.id.tv_startLiveShow).performClick();
        assertEquals("请输入直播标题", ShadowToast.getTextOfLatestToast());
        ((EditText) show.findViewById(R.id.et_title)).setText("新品发布");
        show.findViewById(R.id.tv_startLiveShow).performClick();
        assertEquals("开始直播。。。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void courseLiveIsListedInTheCourseAndEntered() {
        JsonObject old;
        // Every earlier room tied to course OC3 is removed, so the single row read below is this
        // test's.
        while ((old = row("liveRooms", "RelationId", "OC3")) != null) {
            backend.table("liveRooms").remove(old);
        }
        login();
        DetailCourseActivity course = launch(DetailCourseActivity.class, new Intent().putExtra("OnlineCourseID", "OC3"));
        ListView chapters = ((PullToRefreshListView) course.findViewById(R.id.list_chapter)).getRefreshableView();
        waitFor(() -> "产品架构入门".equals(((TextView) chapters.findViewById(R.id.tv_course_lib_name)).getText().toString()));
        // The start-live entry for a course sits in the chapter list's header.
        chapters.findViewById(R.id.add_courseLive).performClick();
        ReleaseAvActivity release = next(course, ReleaseAvActivity.class);
        ((EditText) release.findViewById(R.id.et_title)).setText("架构答疑");
        release.findViewById(R.id.tv_startLiveShow).performClick();
        waitFor(() -> next(release, LiveActivity.class) != null);
        // A course live is stored with LiveType 0 and the course id as its RelationId.
        assertEquals(0, row("liveRooms", "RelationId", "OC3").get("LiveType").getAsInt());

        DetailCourseActivity again = launch(DetailCourseActivity.class, new Intent().putExtra("OnlineCourseID", "OC3"));
        ListView rows = ((PullToRefreshListView) again.findViewById(R.id.list_chapter)).getRefreshableView();
        // The course lists the live under a name built from the anchor's name, not the title typed
        // on the release screen.
        waitFor(() -> rows(rows).contains("张伟的直播"));
        // Tapping the live's image enters the room as a viewer, which the room shows as "观看中"
        // rather than "直播中".
        rows.findViewById(R.id.iv_course_lib_img).performClick();
        LiveActivity[] room = new LiveActivity[1];
        waitFor(() -> (room[0] = next(again, LiveActivity.class)) != null);
        assertTrue(screenText(room[0]).contains("张伟的直播"));
        assertTrue(screenText(room[0]).contains("观看中"));
    }

    /** The device's media store as Robolectric's content resolver reaches it: one picked picture. */
    public static class PickedPicture extends ContentProvider {
        /**
         * The path every query returns; it is set before the provider is built and before the
         * gallery result is handed in.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION});
            cursor.addRow(new Object[]{path, "0"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void releasedLiveCarriesItsUploadedCover() throws Exception {
        // A real 40 by 30 PNG is written so there is a readable image behind the picked URI.
        File picture = File.createTempFile("cover", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PickedPicture.path = picture.getAbsolutePath();
        // Registers the provider under the media store authority, so queries on the picked URI
        // reach it.
        Robolectric.buildContentProvider(PickedPicture.class).create(MediaStore.AUTHORITY);
        login();
        ReleaseAvActivity release = launch(ReleaseAvActivity.class, new Intent().putExtra("relID", "U1001").putExtra("liveType", 1));
        release.findViewById(R.id.fl_cover).performClick();
        // Choosing the gallery in the cover dialog starts a pick intent, which is answered with a
        // media store URI the provider resolves.
        ShadowDialog.getLatestDialog().findViewById(R.id.head_by_gallery).performClick();
        Intent pick = Shadows.shadowOf(release).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Shadows.shadowOf(release).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));

        ((EditText) release.findViewById(R.id.et_title)).setText("带封面的直播");
        release.findViewById(R.id.tv_startLiveShow).performClick();
        waitFor(() -> next(release, LiveActivity.class) != null);

        String cover = row("liveRooms", "VipId", "U1001").get("LiveIcon").getAsString();
        // The stored cover must point at the backend's image path, showing the picture was
        // uploaded; the message argument prints the value if it fails.
        assertTrue(cover, cover.startsWith(backend.url() + "/v1/image/"));
        // Reading the cover back over HTTP confirms the upload stored bytes.
        try (InputStream in = new URL(cover).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
    }
}
