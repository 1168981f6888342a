/*
 * Lists every file found, recursively, under the "file" directory below AppDirectories.baseDir,
 * and lets the user pick one for a target given in the intent. For QYY targets the chosen File is
 * returned to the caller as the activity result. For COURSE and GROUP targets the file is uploaded
 * on a plain thread and the returned FileUrl is packed into a CourseAttach or a DocumentInfo. That
 * record is then submitted through the NetTask run/handleAction pair. Worker threads do not touch
 * views; they post numbered messages to ActivityHandler, which acts on them on the main thread.
 */
package cn.obsaren.energon.ui.myfile;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.api.FileRequest;
import cn.obsaren.energon.api.OnlineCourseRequests;
import cn.obsaren.energon.api.ProjectDocumentRequests;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.helper.AppDirectories;
import cn.obsaren.energon.model.CourseAttach;
import cn.obsaren.energon.model.DocumentInfo;
import cn.obsaren.energon.model.FileEntity;
import cn.obsaren.energon.ui.base.BaseActivity;
import cn.obsaren.energon.view.MessageDialog;

import com.talvevo.lib.net.ApiResponse;
import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FilesActivity extends BaseActivity implements NetTask {

    @ViewInject(R.id.lv)
    ListView listView;
    @ViewInject(R.id.head_title)
    TextView titleView;

    /**
     * Filled only by scanFiles on the loading thread. The adapter reads it after message 0 reaches
     * the main thread.
     */
    private ArrayList<FileEntity> fileList = new ArrayList<FileEntity>();
    private FileListAdapter adapter;
    private FileEntity selectedFile;
    private String targetName;
    private String targetId;
    private TargetType targetType;
    /**
     * The FileUrl returned by the upload, which is also saved with the local path as a download
     * record.
     */
    private String fileUrl;

    /**
     * Built by the upload thread for a GROUP target and read by run(1).
     */
    private DocumentInfo documentInfo;
    /**
     * Starts empty from initData and is replaced by the upload thread for a COURSE target before
     * run(0) reads it.
     */
    private CourseAttach courseAttach;

    /**
     * Created with the activity, so its messages are handled on the main thread; it holds the
     * activity only weakly.
     */
    private ActivityHandler handler = new ActivityHandler(FilesActivity.this);

    @Override
    protected boolean isNotCheckNetwork() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_listview;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        targetType = (TargetType) intent.getSerializableExtra("targetType");
        targetId = intent.getStringExtra("targetId");
        targetName = intent.getStringExtra("targetName");
        courseAttach = new CourseAttach();
    }

    @Override
    protected void initView() {
        TextView emptyView = (TextView) findViewById(R.id.tv_emptyView);
        findViewById(R.id.head_right_btn).setVisibility(View.GONE);
        titleView.setText("添加文件");
        // ListView shows the empty view while no adapter is set or the list is empty, which also
        // covers the time before the scan finishes.
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // A QYY target only picks a file; other targets upload it after a confirmation
                // dialog.
                if (targetType != TargetType.QYY) {
                    final MessageDialog dialog = new MessageDialog(mActivity, null, "确定将" + fileList.get(position).getFileName() + "移动至\r\n" + targetName + "?");
                    // Kept in a field because the dialog's click listener and the upload thread
                    // read it later.
                    selectedFile = adapter.getFileEntity(position);
                    dialog.setLeftClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (selectedFile != null) {
                                // Uploading starts only from the dialog's left button; the dialog
                                // closes either way.
                                uploadSelectedFile();
                            }
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    File file = new File(adapter.getFileEntity(position).getFilePath());
                    Intent intent = new Intent();
                    intent.putExtra("file", file);
                    // Returns the chosen File as a Serializable extra under "file" with RESULT_OK.
                    FilesActivity.this.setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    @Override
    protected void afterViewInit() {
        loadLocalFiles();
    }

    @OnClick(R.id.btn_back)
    public void back(View view) {
        terminate(view);
    }

    @Override
    public String run(int which) {
        String response = null;
        switch (which) {
        case 0:
            response = OnlineCourseRequests.getInstance().addCourseware(targetId, null, courseAttach);
            break;

        case 1:
            response = ProjectDocumentRequests.getInstance().addProjectDocument(documentInfo);
            break;
        }
        return response;
    }

    @Override
    public void handleAction(Message msg) {
        UiHelper.dismissDialog();
        ApiResponse response = JsonUtil.fromJson((String) msg.obj, ApiResponse.class);
        // The response JSON is parsed into ApiResponse. A failure shows its message and skips the
        // cases below.
        if (!response.isSuccess()) {
            UiHelper.showToast(mActivity, response.getMessage());
        } else {
            switch (msg.what) {
            case 0:
                try {
                    // Case 0 counts as success only when the data object has a non-blank
                    // CoursewareId. A missing key throws JSONException, which is only logged.
                    JSONObject result = new JSONObject(response.getData().toString());
                    String filePath = result.getString("CoursewareId");
                    if (!StringUtils.isBlank(filePath)) {
                        UiHelper.showToastRes(this, R.string.commit_success);
                        terminate(titleView);
                    } else {
                        UiHelper.showToastRes(this, R.string.commit_fail);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case 1:
                // Case 1 reports success to the caller through RESULT_OK.
                setResult(RESULT_OK);
                finish();
                break;
            }
        }
    }

    /**
     * 上传选中的文件，并按目标类型准备课程附件或项目文档信息
     */
    private void uploadSelectedFile() {
        // The progress dialog opened here is dismissed in handleAction when the submit request
        // answers.
        UiHelper.showCancelableDialog(mActivity, null, "文件上传中");
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(selectedFile.getFilePath());
                if (file.exists()) {
                    try {
                        // The upload runs on this new thread. Its JSON reply must hold a Data
                        // object with FileUrl, otherwise the exception path below sends message 3.
                        String result = FileRequest.getInstance().uploadProductFile(file);
                        if (!StringUtils.isBlank(result)) {
                            JSONObject object = new JSONObject(result);
                            JSONObject data = object.getJSONObject("Data");
                            fileUrl = data.getString("FileUrl");

                            if (targetType == TargetType.COURSE) {
                                courseAttach = new CourseAttach();
                                courseAttach.setDownloadable(1);
                                // The extension keeps its dot: "plan.pdf" gives ".pdf". For a name
                                // without a dot, lastIndexOf returns -1, substring throws, and the
                                // catch below reports an upload failure.
                                courseAttach.setExtName(selectedFile.getFileName().substring(
                                        selectedFile.getFileName().lastIndexOf(".")));
                                // Size in whole megabytes by integer division: 3,500,000 bytes
                                // give 3417 KB and then "3", and anything under 1 MB gives "0".
                                courseAttach.setSize(String.valueOf(file.length() / 1024 / 1024));
                                courseAttach.setOriginalName(selectedFile.getFileName());
                                courseAttach.setCourseWareFile(fileUrl);
                                courseAttach.setChecksum(data.getString("Checksum"));

                                MyApplication.getInstance().saveDownloadRecord(fileUrl, file.getAbsolutePath(), file.length());
                                // Message 1 makes the main thread call submitCourseAttach, so the
                                // upload and the submit run as separate steps.
                                handler.sendEmptyMessage(1);
                            } else if (targetType == TargetType.GROUP) {
                                // Names from scanFiles contain no "/", so this keeps the whole
                                // name.
                                String fileName = selectedFile.getFileName().substring(
                                        selectedFile.getFileName().lastIndexOf("/") + 1);

                                documentInfo = new DocumentInfo();
                                documentInfo.Name = fileName;
                                documentInfo.AuthorName = "未知";
                                documentInfo.BindingId = targetId;
                                // Extension without the dot: "plan.xlsx" gives "xlsx". With no
                                // dot, lastIndexOf is -1, so the whole name is used.
                                documentInfo.DocumentType = documentInfo.Name.substring(fileName.lastIndexOf(".") + 1);
                                // Size in bytes, narrowed to int.
                                documentInfo.Size = (int) file.length();
                                documentInfo.FileId = fileUrl;

                                MyApplication.getInstance().saveDownloadRecord(fileUrl, file.getAbsolutePath(), file.length());
                                // Message 2 makes the main thread call submitDocument.
                                handler.sendEmptyMessage(2);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure during the upload or while building the record, including
                        // JSON errors, ends as message 3 and the "上传失败" toast.
                        handler.sendEmptyMessage(3);
                    }
                }
            }
        }).start();
    }

    /**
     * 提交课程附件信息
     */
    private void submitCourseAttach() {
        // which 0 routes to the course branches of run and handleAction.
        startThread(this, 0, false);
    }

    /**
     * 提交项目文档附件信息
     */
    private void submitDocument() {
        // which 1 routes to the document branches of run and handleAction.
        startThread(this, 1, false);
    }

    /**
     * 首先读取本地存储的文件数据
     */
    private void loadLocalFiles() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This is the same directory that CopyFileActivity copies files into, so copied
                // files appear in this list.
                String path = AppDirectories.baseDir + "/file";
                File file = new File(path);
                if (!file.exists()) {
                    file.mkdirs();
                }
                scanFiles(file);
                // The adapter is built only after the scan, and message 0 then attaches it on the
                // main thread with the full list.
                adapter = new FileListAdapter();
                handler.sendEmptyMessage(0);
            }
        }).start();
    }

    /**
     * 递归扫描目录下的所有文件
     */
    private void scanFiles(File file) {
        // listFiles returns null for a path that is not a readable directory, which ends this
        // branch of the scan.
        File[] files = file.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isFile()) {
                FileEntity fileEntity = new FileEntity();
                fileEntity.setFileName(f.getName());
                fileEntity.setFilePath(f.getAbsolutePath());
                fileEntity.setFileSize(f.length());
                fileList.add(fileEntity);
            } else if (f.isDirectory()) {
                // Subdirectories are walked depth first and their files are flattened into one
                // list; directories themselves are not listed.
                scanFiles(f);
            }
        }
    }

    private class FileListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return fileList.size();
        }

        @Override
        public Object getItem(int position) {
            return getFileEntity(position);
        }

        @Override
        public long getItemId(int position) {
            // The list position serves as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A recycled row keeps its ViewHolder in the tag, so the view lookups happen only once
            // per inflated row.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_myfile, parent, false);
                holder.iconView = (ImageView) convertView.findViewById(R.id.iv_fileIcon);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_fileName);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String filePath = getFileEntity(position).getFileName();
            // Uses the same suffix rules as FilePreviewActivity, matched without a dot.
            if (filePath.endsWith("doc") || filePath.endsWith("docx")) {
                holder.iconView.setImageResource(R.drawable.word_icon);
            } else if (filePath.endsWith("xls") || filePath.endsWith("xlsx")) {
                holder.iconView.setImageResource(R.drawable.excel_icon);
            } else if (filePath.endsWith("ppt") || filePath.endsWith("pptx")) {
                holder.iconView.setImageResource(R.drawable.ppt_icon);
            } else if (filePath.endsWith("pdf")) {
                holder.iconView.setImageResource(R.drawable.pdf_icon);
            } else {
                holder.iconView.setImageResource(R.drawable.unkown_file_icon);
            }
            holder.nameView.setText(filePath);

            return convertView;
        }

        /**
         * 获取文件对象
         */
        public FileEntity getFileEntity(int position) {
            return fileList.get(position);
        }

        private final class ViewHolder {
            ImageView iconView;
            TextView nameView;
        }
    }

    /**
     * QYY returns the picked file to the caller; COURSE and GROUP upload it as a course attachment
     * or a project document.
     */
    public enum TargetType {
        GROUP, COURSE, QYY
    }

    private static final class ActivityHandler extends Handler {
        WeakReference<Context> activityRef;

        public ActivityHandler(Context context) {
            activityRef = new WeakReference<Context>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The activity is held through a weak reference, so a pending message does not keep it
            // alive.
            FilesActivity activity = (FilesActivity) activityRef.get();
            switch (msg.what) {
            case 0:
                activity.listView.setAdapter(activity.adapter);
                break;

            case 1:
                activity.submitCourseAttach();
                break;

            case 2:
                activity.submitDocument();
                break;

            case 3:
                UiHelper.showShortToast(activity, "上传失败");
                break;
            }
        }
    }
}
