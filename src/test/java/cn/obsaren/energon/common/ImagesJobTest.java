/*
 * Tests the image picker and the two image pagers. MediaImages is a content provider registered
 * under the media store's authority, so the gallery's media query reads the static paths list. The
 * first test fills that list, picks two of the three images, previews them and returns them. The
 * second launches ShowImagePagerActivity on three files and checks that it opens at the image
 * passed as current.
 */
package cn.obsaren.energon.common;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import cn.obsaren.energon.AppTestBase;
import cn.obsaren.energon.R;
import cn.obsaren.energon.model.ImageBean;
import cn.obsaren.energon.ui.common.ChoiseGalleryActivity;
import cn.obsaren.energon.ui.common.ImagePagerActivity;
import cn.obsaren.energon.ui.common.ShowImagePagerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** Job 36: images are picked from the media store and paged through. */
public class ImagesJobTest extends AppTestBase {

    /** The device's media store as Robolectric's content resolver reaches it: the images given. */
    public static class MediaImages extends ContentProvider {
        /**
         * Static so a test can fill it before the provider exists. It keeps its contents between
         * tests in the same JVM, which is why the test clears it before filling it.
         */
        static final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query returns all paths in list order whatever projection, selection or sort
            // it asks for. _ID counts from 1, so a, b and c get 1, 2 and 3.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns._ID});
            for (int i = 0; i < paths.size(); i++) {
                cursor.addRow(new Object[]{paths.get(i), i + 1});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Reports the same JPEG type for every uri.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert returns null, and delete and update report no rows
            // changed.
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
    public void picksImagesFromTheMediaStoreAndReturnsThem() {
        MediaImages.paths.clear();
        MediaImages.paths.addAll(Arrays.asList("/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg", "/sdcard/DCIM/c.jpg"));
        // Registers the provider under the media store authority, so the content resolver sends
        // media queries to it.
        Robolectric.buildContentProvider(MediaImages.class).create(MediaStore.AUTHORITY);

        ChoiseGalleryActivity gallery = launch(ChoiseGalleryActivity.class, new Intent());
        GridView grid = (GridView) gallery.findViewById(R.id.gridGallery);
        // The grid fills asynchronously; three cells mean every path has arrived.
        waitFor(() -> grid.getAdapter().getCount() == 3);

        // newest first: c, b, a
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // Positions 0 and 2 hold c and a, so those two are selected and come back in that order.
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        gallery.findViewById(R.id.btnGalleryView).performClick();
        ImagePagerActivity pager = next(gallery, ImagePagerActivity.class);
        // The preview pages only the two selected images, and the tip counts from 1: "1/2" on the
        // first page, "2/2" after moving to page 1.
        assertEquals(2, ((ViewPager) pager.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals("1/2", ((TextView) pager.findViewById(R.id.tip)).getText().toString());
        ((ViewPager) pager.findViewById(R.id.pager)).setCurrentItem(1);
        assertEquals("2/2", ((TextView) pager.findViewById(R.id.tip)).getText().toString());

        // The gallery stays alive while the preview runs, so its OK button still works. It
        // finishes with RESULT_OK and the selected paths in all_path.
        gallery.findViewById(R.id.btnGalleryOk).performClick();
        ShadowActivity shadow = Shadows.shadowOf(gallery);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertArrayEquals(new String[]{"/sdcard/DCIM/c.jpg", "/sdcard/DCIM/a.jpg"},
                shadow.getResultIntent().getStringArrayExtra("all_path"));
    }

    @Test
    public void showImagePagerOpensAtTheImageTapped() throws Exception {
        ArrayList<ImageBean> images = new ArrayList<>();
        // Each local path must exist, so three small files are written into a fresh temp
        // directory. The thumbnail paths are never created.
        File dir = Files.createTempDirectory("chat-images").toFile();
        for (String name : new String[]{"x", "y", "z"}) {
            ImageBean image = new ImageBean();
            image.localFilePath = new File(dir, name + ".jpg").getAbsolutePath();
            Files.write(new File(image.localFilePath).toPath(), new byte[]{1, 2, 3});
            image.thumbernailPath = "/sdcard/thumb/" + name + ".jpg";
            // Remote urls point at the test backend, one per image name.
            image.remoteUrl = backend.url() + "/v1/image/" + name;
            images.add(image);
        }
        // The second image is passed as the current one, so the pager should open at index 1 with
        // the tip "2/3".
        ShowImagePagerActivity show = launch(ShowImagePagerActivity.class, new Intent()
                .putParcelableArrayListExtra("selectAllMessages", images).putExtra("selectCurMsg", images.get(1)));
        TextView tip = (TextView) show.findViewById(R.id.tip);
        waitFor(() -> "2/3".equals(tip.getText().toString()));
        assertEquals(1, ((ViewPager) show.findViewById(R.id.pager)).getCurrentItem());
        // Runs whatever the pager still has queued on the main looper before the test returns.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
