package cn.obsaren.energon.ui.chat.mimetype;

import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Map;

public class MimeTypeRegistry
{
    private Map<String, String> extensionMap;
    private Map<String, Integer> iconMap;
    
    public MimeTypeRegistry() {
        this.extensionMap = new HashMap<String, String>();
        this.iconMap = new HashMap<String, Integer>();
    }
    
    public void addMimeTypeWithIcon(final String s, final String s2, final int n) {
        this.addMimeType(s, s2);
        this.iconMap.put(s2, n);
    }
    
    public void addMimeType(final String s, final String s2) {
        // A repeated extension overwrites the earlier entry. The MIME type is lowercased; the key
        // is not.
        this.extensionMap.put(s, s2.toLowerCase());
    }
    
    public String getMimeType(final String s) {
        // Accepts a full name or an extension. ".pdf" comes back unchanged because its last dot is
        // at index 0.
        final String extension = ExtensionUtils.getExtension(s);
        String mimeTypeFromExtension = null;
        if (extension.length() > 0) {
            // MimeTypeMap expects the extension without its dot, so ".pdf" is passed as "pdf".
            mimeTypeFromExtension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.substring(1));
        }
        if (mimeTypeFromExtension != null) {
            return mimeTypeFromExtension;
        }
        // The key is lowercased here but stored as written in the XML, so an entry matches only if
        // its extension was lowercase there.
        final String lowerCase = extension.toLowerCase();
        final String s2 = this.extensionMap.get(lowerCase);
        if (s2 != null) {
            return s2;
        }
        return "*/*";
    }
}
