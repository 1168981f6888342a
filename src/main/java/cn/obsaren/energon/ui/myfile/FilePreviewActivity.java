/*
 * Shows one local file, passed as a Serializable File under the "file" extra, as a type icon and
 * its name, and offers to open it in another app. Both the icon and the MIME type sent with
 * ACTION_VIEW are chosen from the ending of the file name.
 */
package cn.obsaren.energon.ui.myfile;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.obsaren.energon.R;
import cn.obsaren.energon.ui.base.BaseActivity;

import java.io.File;

/**
 * 文件预览界面
 */
public class FilePreviewActivity extends BaseActivity implements View.OnClickListener {

    private ImageView fileIcon;
    private TextView fileNameView;

    private File file;

    @Override
    protected boolean isNotCheckNetwork() {
        return true;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // setFileInfo and openWithExternalApp both dereference this field, so the caller must
        // supply a File under "file".
        file = (File) intent.getSerializableExtra("file");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_filepreview;
    }

    @Override
    protected void initView() {
        fileIcon = (ImageView) findViewById(R.id.iv_fileType);
        fileNameView = (TextView) findViewById(R.id.tv_fileName);
        setFileInfo();
    }

    @Override
    protected void afterViewInit() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_openWithExtraApp).setOnClickListener(this);
    }

    /**
     * 设置文件信息（文件类型图标、文件名称等）
     */
    private void setFileInfo() {
        String filePath = file.getName();
        // Endings are matched without a dot, so "notes.docx" gets the Word icon and so does a name
        // like "mydoc". "docx" needs its own test because it does not end in "doc".
        if (filePath.endsWith("doc") || filePath.endsWith("docx")) {
            fileIcon.setImageResource(R.drawable.word_icon);
        } else if (filePath.endsWith("xls") || filePath.endsWith("xlsx")) {
            fileIcon.setImageResource(R.drawable.excel_icon);
        } else if (filePath.endsWith("ppt") || filePath.endsWith("pptx")) {
            fileIcon.setImageResource(R.drawable.ppt_icon);
        } else if (filePath.endsWith("pdf")) {
            fileIcon.setImageResource(R.drawable.pdf_icon);
        } else {
            fileIcon.setImageResource(R.drawable.unkown_file_icon);
        }
        fileNameView.setText(file.getName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_back:
            finish();
            break;

        case R.id.btn_openWithExtraApp:
            openWithExternalApp();
            break;

        default:
            break;
        }
    }

    /**
     * 用外部应用打开文件
     */
    private void openWithExternalApp() {
        String path = file.getAbsolutePath();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The new-task flag starts the viewer in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromFile(file);
        // The ending tests match those used for the icon, so a file shown with the PDF icon is
        // also sent as application/pdf.
        if (path.endsWith("doc") || path.endsWith("docx")) {
            intent.setDataAndType(uri, "application/msword");
        } else if (path.endsWith("xls") || path.endsWith("xlsx")) {
            intent.setDataAndType(uri, "application/vnd.ms-excel");
        } else if (path.endsWith("ppt") || path.endsWith("pptx")) {
            intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
        } else if (path.endsWith("pdf")) {
            intent.setDataAndType(uri, "application/pdf");
        } else if (path.endsWith("mp4")) {
            // Files ending in "mp4" are offered to any app that handles video types.
            intent.setDataAndType(uri, "video/*");
            intent.putExtra("oneshot", 0);
            intent.putExtra("configchange", 0);
        } else {
            // Unknown endings are sent with a wildcard type, so any app that accepts arbitrary
            // files can be offered.
            intent.setDataAndType(uri, "*/*");
        }
        // When no installed app accepts the type, startActivity throws ActivityNotFoundException,
        // which is caught here and reported to the user.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "没有可以打开此文件的应用", Toast.LENGTH_SHORT).show();
        }
    }

}
