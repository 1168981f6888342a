/*
 * Builds its three-row menu in code, pins the window to the bottom of the screen at full width,
 * and sends every outcome to one listener. A tap on a row dismisses the dialog before the callback
 * runs. Back or a tap outside reaches onCancel through the cancel listener. Every path calls the
 * listener, so it must not be null.
 */
package cn.obsaren.energon.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Bottom sheet for adding a photo: take one, choose one from the gallery, or cancel. Each choice
 * closes the dialog and goes to the listener.
 */
public class HeadPhotoDialog extends Dialog implements View.OnClickListener {

    public interface OnHeadPhotoActionListener {
        void onTakePhoto();

        void onChooseFromGallery();

        void onCancel();
    }

    private final OnHeadPhotoActionListener listener;
    /**
     * The row views are kept so onClick can tell the rows apart by identity.
     */
    private final TextView takePhotoView;
    private final TextView galleryView;
    private final TextView cancelView;

    public HeadPhotoDialog(Context context, OnHeadPhotoActionListener listener) {
        super(context);
        this.listener = listener;
        // This must come before setContentView, because a window feature cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        takePhotoView = addItem(content, "拍照");
        galleryView = addItem(content, "从相册选择");
        cancelView = addItem(content, "取消");
        setContentView(content);

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        // Replaces the default window background so only the white rows show.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // back or a tap outside cancels, as the cancel item does
        setOnCancelListener(dialog -> this.listener.onCancel());
    }

    private TextView addItem(LinearLayout content, String text) {
        TextView item = new TextView(getContext());
        item.setText(text);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        item.setTextColor(Color.DKGRAY);
        item.setGravity(Gravity.CENTER);
        item.setOnClickListener(this);
        // Each row is 50dp tall, converted to pixels for this screen's density; at density 2.0
        // that is 100 px.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getContext().getResources().getDisplayMetrics());
        content.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return item;
    }

    @Override
    public void onClick(View v) {
        // dismiss() does not fire the cancel listener, so the cancel row calls onCancel itself and
        // it runs only once.
        dismiss();
        if (v == takePhotoView) {
            listener.onTakePhoto();
        } else if (v == galleryView) {
            listener.onChooseFromGallery();
        } else if (v == cancelView) {
            listener.onCancel();
        }
    }
}
