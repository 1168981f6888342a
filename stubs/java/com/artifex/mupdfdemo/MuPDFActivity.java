package com.artifex.mupdfdemo;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

/**
 * Stand-in for MuPDF's viewer activity. There is no PDF renderer here: the screen shows which
 * document it was asked to open (the "name" extra and the path in the intent's data) and its
 * size, or that it is missing.
 */
public class MuPDFActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        Uri uri = getIntent().getData();
        String path = uri == null ? null : uri.getPath();
        String name = getIntent().getStringExtra("name");
        if (name == null && path != null) {
            name = new File(path).getName();
        }
        addLine(layout, name);
        addLine(layout, path);
        File file = path == null ? null : new File(path);
        addLine(layout, file != null && file.isFile() ? file.length() + " bytes" : "文件不存在");

        setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void addLine(LinearLayout layout, String text) {
        TextView tv = new TextView(this);
        tv.setText(text);
        layout.addView(tv);
    }
}
