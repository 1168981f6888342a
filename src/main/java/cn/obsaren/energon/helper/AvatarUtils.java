/*
 * Builds a group avatar by tiling up to nine member avatars into one bitmap and writing it as a
 * PNG. createGroupAvatar picks the avatar paths. combineAvatars loads each one through Glide or
 * falls back to the touxiang drawable, then shrinks them to square thumbnails sized by loadLayout.
 * composeBitmaps stacks the thumbnails onto a canvas at the layout positions. One map of weak
 * references caches single avatars keyed by path and finished composites keyed by the joined
 * paths, so entries disappear once the bitmaps are garbage collected.
 */
package cn.obsaren.energon.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.media.ThumbnailUtils;

import cn.obsaren.energon.R;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.BitmapEntity;
import cn.obsaren.energon.model.ChatGroup;
import cn.obsaren.energon.model.GroupMember;

import com.bumptech.glide.Glide;
import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.DensityUtil2;
import com.talvevo.lib.util.FileUtils;
import com.talvevo.lib.util.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import lombok.SneakyThrows;

public class AvatarUtils {

    /**
     * Created lazily by combineAvatars; the "default_key" entry holds the fallback drawable.
     */
    private static HashMap<String, WeakReference<Bitmap>> bitmapCache;

    public static Bitmap combineAvatars(List<String> pathList) {
        if (bitmapCache == null) {
            bitmapCache = new HashMap<>();
        }

        String cacheKey = null;

        // The key is the concatenation of the non-blank paths, so the same paths in the same order
        // hit the same composite.
        for (String key : pathList) {
            if (!StringUtils.isBlank(key)) {
                cacheKey += key;
            }
        }

        WeakReference<Bitmap> wBitmap = bitmapCache.get(cacheKey);
        Bitmap cacheValue;
        if (wBitmap != null) {
            cacheValue = wBitmap.get();
            // A cached composite that was cleared or recycled is rebuilt instead of returned.
            if (cacheValue != null && !cacheValue.isRecycled()) {
                return cacheValue;
            }
        }

        int imWidth = DensityUtil2.dpToPx(MyApplication.getInstance().getApplicationContext(), 50);
        int d2p = DensityUtil2.dpToPx(MyApplication.getInstance().getApplicationContext(), 1);
        int thumbnailWidth = imWidth >> 1;
        int layoutWidth = imWidth >> 2;
        int size = pathList.size();
        List<BitmapEntity> bitmapLayout = loadLayout(size);

        Bitmap[] sourceBitmap = new Bitmap[size];

        for (int i = 0; i < size; i++) {
            Bitmap newSourceBitmap;
            String path = pathList.get(i);
            // A path that is blank and is not an existing file takes the default avatar without
            // calling Glide.
            if (StringUtils.isBlank(path) && !FileUtils.fileExists(path)) {
                WeakReference<Bitmap> defBitmap = bitmapCache.get("default_key");
                if (defBitmap != null) {
                    newSourceBitmap = defBitmap.get();
                } else {
                    newSourceBitmap = null;
                }
                if (newSourceBitmap == null || !newSourceBitmap.isRecycled()) {
                    newSourceBitmap = BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), R.drawable.touxiang);
                    bitmapCache.put("default_key", new WeakReference<Bitmap>(newSourceBitmap));
                }
            } else {
                wBitmap = bitmapCache.get(path);
                if (wBitmap != null) {
                    newSourceBitmap = wBitmap.get();
                    if (newSourceBitmap == null || newSourceBitmap.isRecycled()) {
                        try {
                            // get() blocks the calling thread until Glide finishes. A path whose
                            // cached bitmap was cleared or recycled is reloaded at 500 by 500
                            // pixels.
                            newSourceBitmap = Glide.with(MyApplication.getContext()).load(path).asBitmap().centerCrop().into(500, 500).get();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        }
                        bitmapCache.put(path, new WeakReference<>(newSourceBitmap));
                    }
                } else {
                    try {
                        // A path that was never cached is loaded at 150 by 150. On failure, null
                        // is stored and the default avatar is used below.
                        newSourceBitmap = Glide.with(MyApplication.getContext()).load(path).asBitmap().centerCrop().into(150, 150).get();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        newSourceBitmap = null;
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                        newSourceBitmap = null;
                    }
                    bitmapCache.put(path, new WeakReference<>(newSourceBitmap));
                }
            }
            // Any load that ended with no bitmap falls back to the touxiang drawable, so a failed
            // load still yields the default avatar.
            if (newSourceBitmap == null) {
                WeakReference<Bitmap> defBitmap = bitmapCache.get("default_key");
                if (defBitmap != null) {
                    newSourceBitmap = defBitmap.get();
                }
                if (newSourceBitmap == null || !newSourceBitmap.isRecycled()) {
                    newSourceBitmap = BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), R.drawable.touxiang);
                    bitmapCache.put("default_key", new WeakReference<Bitmap>(newSourceBitmap));
                }
            }
            sourceBitmap[i] = newSourceBitmap;
        }

        Bitmap[] bitmaps = new Bitmap[sourceBitmap.length];
        int colIndex = 0;
        // Thumbnail size comes from layout entry 0 for images 0 to 2, entry 1 for images 3 to 5
        // and entry 2 for images 6 to 8. With five paths, images 0 to 2 use entry 0's width and
        // images 3 and 4 use entry 1's, each cropped square.
        for (int i = 0; i < sourceBitmap.length; i++) {
            if (i < 3) {
                colIndex = 0;
            } else if (i < 6) {
                colIndex = 1;
            } else if (i < 9) {
                colIndex = 2;
            }
            bitmaps[i] = ThumbnailUtils.extractThumbnail(sourceBitmap[i],
                    (int) (bitmapLayout.get(colIndex).width),
                    (int) (bitmapLayout.get(colIndex).width));
        }

        //图片拼接
        cacheValue = composeBitmaps(bitmapLayout, bitmaps);
        bitmapCache.put(cacheKey, new WeakReference<Bitmap>(cacheValue));

        return cacheValue;
    }

    public static Bitmap composeBitmaps(List<BitmapEntity> layouts, Bitmap... images) {

        // The canvas is a fixed 200 by 200 pixels, and each layer is drawn onto a fresh copy.
        // images must hold at least as many bitmaps as there are layout entries.
        Bitmap newBitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < layouts.size(); i++) {
            newBitmap = overlayBitmap(newBitmap, images[i], new PointF(layouts.get(i).x, layouts.get(i).y));
        }

        return newBitmap;
    }

    public static Bitmap overlayBitmap(Bitmap bmp1, Bitmap bmp2, PointF pos) {

        Bitmap bmOverlay = null;
        // Returns null if any argument is null, so one missing image makes every later layer in
        // composeBitmaps null as well.
        if (bmp1 != null && bmp2 != null && pos != null) {
            bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmOverlay);
            canvas.drawBitmap(bmp1, 0, 0, null);
            canvas.drawBitmap(bmp2, pos.x, pos.y, null);
            canvas.save(Canvas.ALL_SAVE_FLAG);//保存
            canvas.restore();
        }

        return bmOverlay;
    }

    public static List<BitmapEntity> loadLayout(int size) {

        List<BitmapEntity> result = new LinkedList<>();
        // The property is looked up by the image count as a string. Its value is a
        // semicolon-separated list of entries, each giving x, y, width and height separated by
        // commas. An entry with fewer than four fields throws ArrayIndexOutOfBoundsException.
        String data = PropertiesReader.readRawProperty(MyApplication.getInstance(), String.valueOf(size), R.raw.data);
        String[] posArr = data.split(";");
        for (String pos : posArr) {
            BitmapEntity bitmapEntity = null;
            String[] posPoints = pos.split(",");
            for (int i = 0; i < posPoints.length; i++) {
                bitmapEntity = new BitmapEntity();
                bitmapEntity.x = Float.valueOf(posPoints[0]);
                bitmapEntity.y = Float.valueOf(posPoints[1]);
                bitmapEntity.width = Float.valueOf(posPoints[2]);
                bitmapEntity.height = Float.valueOf(posPoints[3]);
            }
            result.add(bitmapEntity);
        }
        return result;
    }

    /**
     * Writes into a hidden ".avatar" folder under the base directory, replacing any existing file
     * of that name. Returns the full path, or an empty string if the file cannot be opened.
     * Lombok's SneakyThrows lets other checked exceptions propagate without a throws clause.
     */
    @SneakyThrows
    public static String saveBitmap(Bitmap bitmap, String filename) {
        String path = AppDirectories.baseDir + "/.avatar/";
        File spath = new File(path);
        if (!spath.exists()) {
            spath.mkdirs();
        }
        File file = new File(path + filename);
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so compress ignores the quality value 20.
            bitmap.compress(Bitmap.CompressFormat.PNG, 20, out);
            return path + filename;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 创建群头像
     */
    public static String createGroupAvatar(ChatGroup group) {
        List<GroupMember> members = group.getMembers();
        String path = null;
        if (!CollectionUtil.isEmpty(members)) {
            List<String> avatars = new ArrayList<>();
            int size = members.size();
            // With more than nine members, the first nine avatars are taken as they are, blanks
            // included; with nine or fewer, blank avatars are skipped.
            if (size > 9) {
                for (int i = 0; i < 9; i++) {
                    avatars.add(members.get(i).MemberAvatar);
                }
            } else {
                for (int i = 0; i < size; i++) {
                    if (avatars.size() == 9) {
                        break;
                    }
                    String member = members.get(i).MemberAvatar;
                    if (!StringUtils.isBlank(member)) {
                        avatars.add(member);
                    }
                }
            }

            // No members or no usable avatar yields null instead of a file path. The saved file is
            // named after the chat group ID.
            if (avatars.size() == 0) {
                return null;
            }
            Bitmap bitmap = combineAvatars(avatars);

            String destFileName = group.getChatGroupID() + ".png";
            path = saveBitmap(bitmap, destFileName);
        }
        return path;
    }
}
