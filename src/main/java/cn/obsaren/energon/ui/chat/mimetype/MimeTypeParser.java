/*
 * Builds a MimeTypeRegistry from an XML resource by walking pull-parser events until the end of
 * the document. For each start tag named "type" it reads the extension, mimetype and optional icon
 * attributes; other tags, including the MimeTypes root, are passed over. The constructor fetches
 * the Resources of the given package so that icon names can be resolved to ids in that package.
 * parse must run before parseMimeTypes because it stores the parser that parseMimeTypes reads, and
 * each run replaces the registry with a fresh one.
 */
package cn.obsaren.energon.ui.chat.mimetype;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MimeTypeParser
{
    private XmlPullParser parser;
    private String packageName;
    private MimeTypeRegistry registry;
    private Resources resources;
    
    public MimeTypeParser(final Context context, final String packageName) throws PackageManager.NameNotFoundException {
        this.packageName = packageName;
        this.resources = context.getPackageManager().getResourcesForApplication(packageName);
    }
    
    public MimeTypeRegistry parse(final XmlResourceParser xmlResourceParser) throws XmlPullParserException, IOException {
        this.parser = (XmlPullParser)xmlResourceParser;
        return this.parseMimeTypes();
    }
    
    public MimeTypeRegistry parseMimeTypes() throws XmlPullParserException, IOException {
        this.registry = new MimeTypeRegistry();
        // Event codes are the XmlPullParser constants: 1 is END_DOCUMENT, 2 is START_TAG and 3 is
        // END_TAG. The loop stops only at the end of the document.
        for (int n = this.parser.getEventType(); n != 1; n = this.parser.next()) {
            final String name = this.parser.getName();
            if (n == 2) {
                if (!name.equals("MimeTypes")) {
                    if (name.equals("type")) {
                        this.readTypeElement();
                    }
                }
            }
            else {
                if (n != 3) {
                    // continue still runs next() in the for header, so text and other events just
                    // advance the parser.
                    continue;
                }
                name.equals("MimeTypes");
            }
        }
        return this.registry;
    }
    
    private void readTypeElement() {
        final String attributeValue = this.parser.getAttributeValue(null, "extension");
        final String attributeValue2 = this.parser.getAttributeValue(null, "mimetype");
        final String attributeValue3 = this.parser.getAttributeValue(null, "icon");
        if (attributeValue3 != null) {
            // substring(1) drops the leading character, so "@drawable/pdf" becomes "drawable/pdf".
            // With a null type, getIdentifier reads the type from that "type/name" form and
            // returns 0 when nothing matches.
            final int identifier = this.resources.getIdentifier(attributeValue3.substring(1), null, this.packageName);
            // An id of zero, or a missing icon attribute, falls through to a plain mapping without
            // an icon.
            if (identifier > 0) {
                this.registry.addMimeTypeWithIcon(attributeValue, attributeValue2, identifier);
                return;
            }
        }
        this.registry.addMimeType(attributeValue, attributeValue2);
    }
}
