/*
 * Maps text keys such as "[:D]" to drawable names and turns each key found in a text into an
 * ImageSpan of that drawable. The static block registers every key once, filling both the pattern
 * map that addSmiles scans and the plain key map that containsKey checks. getSmiledText builds a
 * new Spannable from a CharSequence and runs addSmiles on it; PasteEditText uses it for pasted
 * text.
 */
package cn.obsaren.energon.widget.easemobichat.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Expressions: each public static field ee_N holds the text key that stands for drawable ee_N
 * (the expression panel reaches the fields by name through reflection). getSmiledText shows the
 * keys found in a text as their images.
 */
public class SmileUtils {

    public static final String ee_1 = "[):]";
    public static final String ee_2 = "[:D]";
    public static final String ee_3 = "[;)]";
    public static final String ee_4 = "[:-o]";
    public static final String ee_5 = "[:p]";
    public static final String ee_6 = "[(H)]";
    public static final String ee_7 = "[:@]";
    public static final String ee_8 = "[:s]";
    public static final String ee_9 = "[:$]";
    public static final String ee_10 = "[:(]";
    public static final String ee_11 = "[:'(]";
    public static final String ee_12 = "[:|]";
    public static final String ee_13 = "[(a)]";
    public static final String ee_14 = "[8o|]";
    public static final String ee_15 = "[8-|]";
    public static final String ee_16 = "[+o(]";
    public static final String ee_17 = "[<o)]";
    public static final String ee_18 = "[|-)]";
    public static final String ee_19 = "[*-)]";
    public static final String ee_20 = "[:-#]";
    public static final String ee_21 = "[:-*]";
    public static final String ee_22 = "[^o)]";
    public static final String ee_23 = "[8-)]";
    public static final String ee_24 = "[(|)]";
    public static final String ee_25 = "[(u)]";
    public static final String ee_26 = "[(S)]";
    public static final String ee_27 = "[(*)]";
    public static final String ee_28 = "[(#)]";
    public static final String ee_29 = "[(R)]";
    public static final String ee_30 = "[({)]";
    public static final String ee_31 = "[(})]";
    public static final String ee_32 = "[(k)]";
    public static final String ee_33 = "[(F)]";
    public static final String ee_34 = "[(W)]";
    public static final String ee_35 = "[(D)]";

    private static final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();

    /**
     * Key pattern to drawable name.
     */
    private static final Map<Pattern, String> emoticons = new LinkedHashMap<>();

    /**
     * Key text to drawable name, for exact lookups only: "[:D]" is found, "[:d]" is not.
     */
    private static final Map<String, String> keys = new LinkedHashMap<>();

    static {
        addPattern(ee_1, "ee_1");
        addPattern(ee_2, "ee_2");
        addPattern(ee_3, "ee_3");
        addPattern(ee_4, "ee_4");
        addPattern(ee_5, "ee_5");
        addPattern(ee_6, "ee_6");
        addPattern(ee_7, "ee_7");
        addPattern(ee_8, "ee_8");
        addPattern(ee_9, "ee_9");
        addPattern(ee_10, "ee_10");
        addPattern(ee_11, "ee_11");
        addPattern(ee_12, "ee_12");
        addPattern(ee_13, "ee_13");
        addPattern(ee_14, "ee_14");
        addPattern(ee_15, "ee_15");
        addPattern(ee_16, "ee_16");
        addPattern(ee_17, "ee_17");
        addPattern(ee_18, "ee_18");
        addPattern(ee_19, "ee_19");
        addPattern(ee_20, "ee_20");
        addPattern(ee_21, "ee_21");
        addPattern(ee_22, "ee_22");
        addPattern(ee_23, "ee_23");
        addPattern(ee_24, "ee_24");
        addPattern(ee_25, "ee_25");
        addPattern(ee_26, "ee_26");
        addPattern(ee_27, "ee_27");
        addPattern(ee_28, "ee_28");
        addPattern(ee_29, "ee_29");
        addPattern(ee_30, "ee_30");
        addPattern(ee_31, "ee_31");
        addPattern(ee_32, "ee_32");
        addPattern(ee_33, "ee_33");
        addPattern(ee_34, "ee_34");
        addPattern(ee_35, "ee_35");
    }

    private static void addPattern(String key, String drawableName) {
        // Pattern.quote makes the key match literally, so its brackets, parentheses and other
        // symbols are not read as regex syntax; each key gets its own compiled pattern.
        emoticons.put(Pattern.compile(Pattern.quote(key)), drawableName);
        keys.put(key, drawableName);
    }

    /**
     * Replaces the keys in spannable with image spans. Returns true when any span was added.
     */
    public static boolean addSmiles(Context context, Spannable spannable) {
        // Stays false when no key was found or when no matched key has a drawable.
        boolean hasChanges = false;
        // Patterns are tried in registration order, ee_1 first, since the LinkedHashMap keeps
        // insertion order.
        for (Map.Entry<Pattern, String> entry : emoticons.entrySet()) {
            Matcher matcher = entry.getKey().matcher(spannable);
            // Every occurrence of the key is handled, so "[:D][:D]" gets two spans.
            while (matcher.find()) {
                boolean set = true;
                // a range already shown as an image is left as it is
                for (ImageSpan span : spannable.getSpans(matcher.start(), matcher.end(), ImageSpan.class)) {
                    // Spans lying wholly inside the match are removed so that the new span
                    // replaces them; a span reaching outside the match keeps its range, and this
                    // occurrence is skipped.
                    if (spannable.getSpanStart(span) >= matcher.start() && spannable.getSpanEnd(span) <= matcher.end()) {
                        spannable.removeSpan(span);
                    } else {
                        set = false;
                        break;
                    }
                }
                if (set) {
                    // drawables are looked up by name, as the expression panel names them
                    int resId = context.getResources().getIdentifier(entry.getValue(), "drawable", context.getPackageName());
                    // getIdentifier returns 0 when no drawable has that name; the key then stays
                    // plain text and does not count as a change.
                    if (resId != 0) {
                        hasChanges = true;
                        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed right before or after the key
                        // out of the image span.
                        spannable.setSpan(new ImageSpan(context, resId), matcher.start(), matcher.end(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
        return hasChanges;
    }

    /**
     * The spans go on a new Spannable made from text by the shared factory, not on text itself. It
     * is returned whether or not any key was found.
     */
    public static Spannable getSmiledText(Context context, CharSequence text) {
        Spannable spannable = spannableFactory.newSpannable(text);
        addSmiles(context, spannable);
        return spannable;
    }

    /**
     * Compares a whole key string exactly; it does not search for keys inside longer text.
     */
    public static boolean containsKey(String key) {
        return keys.containsKey(key);
    }
}
