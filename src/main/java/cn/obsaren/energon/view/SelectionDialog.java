/*
 * Shows a titled list dialog of string options. Tapping an option reports the clicked view and its
 * position to a listener, and a cancel button dismisses the dialog. The item list and adapter
 * exist from construction, so items can be added before the dialog is shown. onCreate connects
 * them to the ListView. The adapter reads the shared items list directly for its count and rows.
 */
package cn.obsaren.energon.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.adapter.ViewHolders;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 选择对话框。
 */
public class SelectionDialog extends Dialog {

    private String title;
    private TextView titleView;
    private ListView listView;
    private Button cancelButton;
    private ChoiceAdapter adapter;
    /**
     * This list is shared with ChoiceAdapter, which reads it on every getCount and getView call.
     */
    private List<String> items;
    private OnItemChosenListener listener;

    public void setListener(OnItemChosenListener listener) {
        this.listener = listener;
    }

    public SelectionDialog(Context context) {
        super(context, R.style.share_dialog);
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        // The window exists as soon as the Dialog is constructed, so the enter and exit animation
        // can be set here, before the dialog is shown.
        this.getWindow().setWindowAnimations(R.style.chose_locamenu_anim_style);
        items = new ArrayList<>();
        adapter = new ChoiceAdapter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_add_application);
        setCanceledOnTouchOutside(true);
        titleView = (TextView) findViewById(R.id.tv_title);
        listView = (ListView) findViewById(R.id.listview);
        cancelButton = (Button) findViewById(R.id.btn_cancel);

        titleView.setText(title);
        // Listeners are attached after findViewById, because bindListeners uses listView and
        // cancelButton, which are null before this point.
        bindListeners();
        listView.setAdapter(adapter);
    }
    
    private void bindListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing an item does not dismiss the dialog. The listener decides whether to
                // close it.
                if (listener != null) {
                    listener.onItemChosen(view, position);
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void addItems(String... items) {
        // Items are appended in order, and duplicates are kept. This method does not refresh the
        // list, so items added before onCreate appear when the adapter is attached there.
        this.items.addAll(Arrays.asList(items));
    }

    public ListView getListView() {
        // This returns null until onCreate has run.
        return listView;
    }

    public void setTitleText(String title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    private class ChoiceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id, so ids line up with indexes in items.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and only their text is replaced.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_add_application, parent, false);
            }
            TextView textView = (TextView) ViewHolders.findView(convertView, R.id.text1);
            textView.setText(items.get(position));
            return convertView;
        }
    }

    /**
     * item选中监听器。
     */
    public interface OnItemChosenListener {

        /**
         * 当选中时回调。
         * @param view 被点击的View。
         * @param position 选中的position。
         */
        void onItemChosen(View view, int position);
    }
}
