/*
 * Lets the user pick photos from the device's external image store in a grid, in multi-select mode
 * with confirm and preview buttons or in single-pick mode. initData reads the preselected paths
 * and fixes the mode. initView builds the adapter and listeners from them, then fills the grid
 * with the result of loadGalleries. Picked paths go back to the caller through setResult, and a
 * preview opens ImagePagerActivity.
 */
package cn.obsaren.energon.ui.common;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.adapter.GalleryAdapter;
import cn.obsaren.energon.model.CustomGallery;
import cn.obsaren.energon.ui.base.BaseActivity;

import com.talvevo.lib.util.UiHelper;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Collections;

public class ChoiseGalleryActivity extends BaseActivity {

    GridView gridView;
    GalleryAdapter adapter;
    ImageView imgNoMedia;
    Button btnGalleryOk;
    Button btnGalleryView;
    Handler handler;
    private String action;
    /**
     * Mode keys compared case-insensitively in initView. The multiple-pick mode shows the bottom
     * button bar; the single-pick mode hides it and returns on the first tap.
     */
    public static final String ACTION_MULTIPLE_PICK = "glt.ACTION_MULTIPLE_PICK";
    public static final String ACTION_PICK = "glt.ACTION_PICK";
    private String[] selectedPaths;

    @ViewInject(R.id.head_left_btn)
    private ImageView titleLeftBtn;
    @ViewInject(R.id.head_right_btn)
    private ImageView titleRightBtn;
    @ViewInject(R.id.head_title)
    private TextView titleTextView;

    @Override
    protected int getLayoutId() {
        return R.layout.gallery;
    }

    @Override
    protected void initView() {
        titleLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleRightBtn.setVisibility(View.INVISIBLE);
        titleTextView.setText(getString(R.string.lately_photo));

        // Created on the UI thread, so anything posted to it runs on the main thread.
        handler = new Handler();
        gridView = (GridView) findViewById(R.id.gridGallery);
        gridView.setFastScrollEnabled(true);
        adapter = new GalleryAdapter(getApplicationContext());
        // Paths the caller passed as "sel_gallery", so earlier choices start out selected; the
        // array may be null if the caller sent none.
        adapter.setSelectedPaths(selectedPaths);

        // action must already be set by initData, or this call throws. If it matched neither
        // constant, the grid would get no item click listener.
        if (action.equalsIgnoreCase(ACTION_MULTIPLE_PICK)) {
            findViewById(R.id.llBottomContainer).setVisibility(View.VISIBLE);
            gridView.setOnItemClickListener(multiClickListener);
            adapter.setMultiSelect(true);
        } else if (action.equalsIgnoreCase(ACTION_PICK)) {
            findViewById(R.id.llBottomContainer).setVisibility(View.GONE);
            gridView.setOnItemClickListener(singleClickListener);
            adapter.setMultiSelect(false);
        }
        gridView.setAdapter(adapter);
        imgNoMedia = (ImageView) findViewById(R.id.imgNoMedia);

        btnGalleryOk = (Button) findViewById(R.id.btnGalleryOk);
        btnGalleryOk.setOnClickListener(okClickListener);

        btnGalleryView = (Button) findViewById(R.id.btnGalleryView);
        btnGalleryView.setOnClickListener(viewClickListener);

        // The adapter gets both buttons so it can update them as the selection changes.
        adapter.setActionButtons(btnGalleryOk, btnGalleryView);

        // The runnable goes to the UI-thread handler, so loadGalleries and the adapter update run
        // on the main thread, not on this new thread.
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setItems(loadGalleries());
                        // Must follow setItems, because the empty check reads the adapter's new
                        // contents.
                        updateEmptyView();
                    }
                });

                Looper.myLooper().quit();
                Looper.loop();
            }
        }.start();
    }

    @Override
    protected void initData() {
        // Always multiple-pick, so the single-pick branch in initView is never taken from here.
        action = ACTION_MULTIPLE_PICK;
        selectedPaths = getIntent().getStringArrayExtra("sel_gallery");
    }

    @Override
    protected void afterViewInit() {

    }

    @Override
    protected boolean isNotCheckNetwork() {
        return true;
    }

    View.OnClickListener okClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Returns the current selection as "all_path" and echoes the caller's original
            // "sel_gallery" array, so the caller can compare the two.
            Intent intent = new Intent().putExtra("all_path", adapter.getSelectedPaths());
            intent.putExtra("sel_gallery", selectedPaths);
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    View.OnClickListener viewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // With nothing selected the pager is not opened and a toast is shown. No "showIndex"
            // is sent, so the pager starts at the first image.
            if (adapter.getSelectedPaths().length > 0) {
                Bundle args = new Bundle();
                args.putStringArray("selectAllPath", adapter.getSelectedPaths());
                UiHelper.startActivityWithBundle(ChoiseGalleryActivity.this, ImagePagerActivity.class, args);
            } else {
                UiHelper.showToast(ChoiseGalleryActivity.this, "未选择图片");
            }
        }
    };

    AdapterView.OnItemClickListener multiClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            adapter.toggleSelection(view, position);
        }
    };

    AdapterView.OnItemClickListener singleClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> l, View v, int position, long id) {
            // Only wired in single-pick mode. It returns just the tapped image's file path as
            // "single_path".
            CustomGallery item = adapter.getGalleryAt(position);
            Intent intent = new Intent().putExtra("single_path", item.sdcardPath);
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    private void updateEmptyView() {
        if (adapter.isEmpty()) {
            imgNoMedia.setVisibility(View.VISIBLE);
        } else {
            imgNoMedia.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the file path of every image and returns them newest first. On a query error it prints
     * the trace and returns whatever was read before the failure, still reversed.
     */
    private ArrayList<CustomGallery> loadGalleries() {
        ArrayList<CustomGallery> result = new ArrayList<CustomGallery>();
        try {
            String[] projection = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns._ID};
            // Sorted by row id ascending, so the reverse below puts the highest ids first. For
            // example, ids 1, 2, 3 come out as 3, 2, 1.
            Cursor cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, BaseColumns._ID);
            // A null or empty cursor leaves the list empty, and updateEmptyView then shows the
            // no-media image.
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    CustomGallery data = new CustomGallery();
                    data.sdcardPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));

                    result.add(data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Collections.reverse(result);
        return result;
    }
}
