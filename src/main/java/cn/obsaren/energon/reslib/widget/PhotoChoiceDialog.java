/*
 * Dialog that offers three choices: take a photo, pick one from the gallery, or cancel. Each
 * button forwards the choice to a PhotoChoiceListener and then dismisses the dialog. The
 * constructor styles the window as a full-width panel with an animation and then wires the buttons
 * from the inflated layout.
 */
package cn.obsaren.energon.reslib.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import cn.obsaren.energon.reslib.R;

public class PhotoChoiceDialog extends Dialog {

    private PhotoChoiceListener listener;

    public PhotoChoiceDialog(Context context, PhotoChoiceListener listener) {
        super(context, R.style.res_share_dialog);
        this.listener = listener;
        // A tap outside cancels the dialog without calling onCancel, because only the cancel
        // button invokes the listener.
        this.setCanceledOnTouchOutside(true);
        Window window = getWindow();
        // A fresh LayoutParams replaces the window's attributes as a whole. Width spans the
        // screen, height fits the content, and there is no x or y offset.
        WindowManager.LayoutParams wl = new WindowManager.LayoutParams();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wl.x = 0;
        wl.y = 0;
        window.setAttributes(wl);
        window.setWindowAnimations(R.style.res_chose_locamenu_anim_style);

        // This must come before bindButtons, because findViewById searches this layout and returns
        // null before it is set.
        setContentView(R.layout.res_dialog_photo_choice);

        bindButtons();
    }

    private void bindButtons() {
        // With a null listener, no click handlers are attached, so the buttons do nothing and the
        // dialog stays open.
        if (listener != null) {
            Button btn_head_by_taking_photo = (Button) findViewById(R.id.head_by_taking_photo);
            Button btn_head_by_gallery = (Button) findViewById(R.id.head_by_gallery);
            Button btn_head_cancel = (Button) findViewById(R.id.head_cancel);

            btn_head_by_taking_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before dismiss, so it is called while the dialog is still
                    // showing.
                    listener.onTakePhoto();
                    dismiss();
                }
            });

            btn_head_by_gallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPickFromGallery();
                    dismiss();
                }
            });

            btn_head_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCancel();
                    dismiss();
                }
            });
        }
    }

    /**
     * Each button tap calls exactly one of these methods. The back key or a tap outside calls none
     * of them.
     */
    public interface PhotoChoiceListener {
        void onTakePhoto();

        void onPickFromGallery();

        void onCancel();
    }

}
