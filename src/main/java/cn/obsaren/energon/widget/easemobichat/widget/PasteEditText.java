/*
 * Handles the paste command of the text menu itself: the first clipboard item is read as text,
 * SmileUtils turns its keys into images, and the result replaces the current selection. Other
 * commands, and a paste with an empty clipboard, go to the normal EditText handling.
 */
package cn.obsaren.energon.widget.easemobichat.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import cn.obsaren.energon.widget.easemobichat.utils.SmileUtils;

/**
 * EditText whose paste shows the expression keys of the pasted text as their images.
 */
public class PasteEditText extends EditText {

    public PasteEditText(Context context) {
        super(context);
    }

    public PasteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PasteEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (id == android.R.id.paste) {
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = clipboard.getPrimaryClip();
            if (clip != null && clip.getItemCount() > 0) {
                CharSequence text = clip.getItemAt(0).coerceToText(getContext());
                // Selection ends are -1 when there is no cursor, so they are clamped to 0. They
                // may also be reversed, so min and max order them: a selection from 7 back to 3
                // replaces 3..7.
                int start = Math.max(getSelectionStart(), 0);
                int end = Math.max(getSelectionEnd(), 0);
                getEditableText().replace(Math.min(start, end), Math.max(start, end),
                        SmileUtils.getSmiledText(getContext(), text));
                // Returning true keeps the default paste from inserting the text a second time.
                return true;
            }
        }
        return super.onTextContextMenuItem(id);
    }
}
