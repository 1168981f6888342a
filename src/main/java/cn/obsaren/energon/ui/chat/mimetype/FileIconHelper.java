/*
 * Turns a file URL into a MIME type, and that type into an icon. getMimeTypeForFile lowercases the
 * URL, takes its extension and looks it up in a MimeTypeRegistry parsed afresh from the bundled
 * mimetypes XML on each call. getIconForMimeType asks the package manager which activities accept
 * ACTION_GET_CONTENT for the type and uses the first one's icon, else a bundled unknown-file
 * drawable. The static loadFailed flag is shared by all calls: after one parse failure, later
 * lookups skip parsing and get no registry.
 */
package cn.obsaren.energon.ui.chat.mimetype;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import cn.obsaren.energon.R;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class FileIconHelper {
    private static boolean loadFailed = false;

    public static Drawable getFileIcon(Context context, String fileUrl) {
        return getIconForMimeType(context, getMimeTypeForFile(context, fileUrl));
    }

    public static Drawable getIconForMimeType(Context context, String mimetype) {
        PackageManager manager = context.getPackageManager();
        Drawable icon = null;

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(mimetype);
        List<ResolveInfo> resInfo = manager.queryIntentActivities(intent, 32);
        // Only the first resolved activity counts, so the icon depends on the order the package
        // manager returns. An empty or null list leaves icon null for the fallback below.
        if (resInfo != null && resInfo.size() > 0) {
            ResolveInfo first = resInfo.get(0);
            icon = first.loadIcon(manager);

        }

        if (icon == null) {
            icon = context.getResources().getDrawable(R.drawable.file_unkonw_icon);
        }

        return icon;
    }


    public static String getMimeTypeForFile(Context context, String fileUrl) {
        String fileName = "";
        String mimetype = null;
        // A null or empty URL skips the lookup and returns a null MIME type.
        if (!TextUtils.isEmpty(fileUrl)) {
            fileName = fileUrl.toLowerCase();
            MimeTypeRegistry registry = getRegistry(context);
            mimetype = registry.getMimeType(ExtensionUtils.getExtension(fileName));
        }
        return mimetype;
    }

    private static MimeTypeRegistry getRegistry(Context context) {
        return loadRegistry(context);
    }

    private static MimeTypeRegistry loadRegistry(Context context) {
        if (!loadFailed) {
            MimeTypeParser parser;
            try {
                parser = new MimeTypeParser(context, context.getPackageName());
                return parser.parse(context.getResources().getXml(R.xml.mimetypes));
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Reached only after one of the three exceptions was caught. The flag is never reset,
            // so parsing is not tried again while the class stays loaded.
            loadFailed = true;
        }
        return null;
    }
}
