/*
 * Lists every file found under the app's file directory in a swipe-menu list and lets the user
 * rename, move, delete or open each one. loadFiles scans the directory tree on a worker thread
 * into fileList, then posts an empty message so the handler builds the adapter on the main thread;
 * deleteFile and renameFile call the adapter, so they depend on that message having run. Each
 * swipe action stores its row in selectedFile before showing a dialog that is built once and
 * reused, so the dialog's confirm listener acts on the latest swiped row. When the activity is
 * started with the "type" extra equal to 1, tapping a row hands the file path back to the caller
 * instead of opening the file.
 */
package cn.obsaren.energon.ui.myfile;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.adapter.FileListAdapter;
import cn.obsaren.energon.global.ApiConfig;
import cn.obsaren.energon.helper.AppDirectories;
import cn.obsaren.energon.model.FileEntity;
import cn.obsaren.energon.ui.CommonWebViewActivity;
import cn.obsaren.energon.ui.base.BaseActivity;
import cn.obsaren.energon.ui.chat.GroupsActivity;
import cn.obsaren.energon.ui.learning.CourseLibraryActivity;
import cn.obsaren.energon.view.EditDialog;
import cn.obsaren.energon.view.MessageDialog;
import cn.obsaren.energon.view.SelectionDialog;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.talvevo.lib.util.DensityUtil2;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;
import com.talvevo.lib.widget.swipemenulistview.MenuCreator;
import com.talvevo.lib.widget.swipemenulistview.SwipeMenu;
import com.talvevo.lib.widget.swipemenulistview.SwipeMenuItem;
import com.talvevo.lib.widget.swipemenulistview.SwipeMenuListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyFileActivity extends BaseActivity {

    /**
     * Filled by scanFiles on the worker thread, then read by the adapter, the swipe callbacks and
     * the click handlers; list positions index straight into it.
     */
    private List<FileEntity> fileList = new ArrayList<>();
    private SwipeMenuListView listView;
    private FileListAdapter adapter;

    /**
     * Read from the "type" extra: 1 makes a row tap return the file path as the activity result,
     * and any other value opens the file.
     */
    private int selectMode = 0;

    private MessageDialog deleteDialog;
    private EditDialog renameDialog;
    private SelectionDialog moveDialog;

    /**
     * Row chosen by the latest swipe action; the reused dialogs read this field when confirmed
     * instead of capturing a position.
     */
    private FileEntity selectedFile;

    // Binds the scanned files to the list once loading has finished
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The Handler was created with the activity on the main thread, so this runs there;
            // each message builds a fresh adapter over the same list.
            adapter = new FileListAdapter(mActivity, fileList);
            listView.setAdapter(adapter);
            // Returning false lets the Handler's own handleMessage run as well, which a plain
            // Handler leaves empty.
            return false;
        }
    });

    @Override
    protected boolean isNotCheckNetwork() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_myfile;
    }

    @Override
    protected void initView() {
        selectMode = getIntent().getIntExtra("type", 0);

        listView = (SwipeMenuListView) findViewById(R.id.lv_files);
        TextView emptyView = (TextView) findViewById(R.id.tv_emptyView);
        TextView rightButton = (TextView) findViewById(R.id.head_right_btn);
        rightButton.setText("帮助");
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The help button opens the page at ApiConfig.stepUrl in CommonWebViewActivity,
                // passed under the "url" key.
                String url = ApiConfig.stepUrl;
                Bundle bundle = new Bundle();
                bundle.putString("url",url);
                UiHelper.startActivityWithBundle(mActivity, CommonWebViewActivity.class,bundle);
            }
        });
        ((TextView) findViewById(R.id.head_title)).setText("我的文件");
        // The empty view also shows while the scan is still running, because the adapter is not
        // set until it finishes.
        listView.setEmptyView(emptyView);

        findViewById(R.id.head_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Items are added as rename, move, delete, so the click listener's index 0 is rename, 1 is
        // move and 2 is delete; the order the item objects are constructed in does not matter.
        MenuCreator creator = new MenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(mActivity);
                SwipeMenuItem moveItem = new SwipeMenuItem(mActivity);
                SwipeMenuItem renameItem = new SwipeMenuItem(mActivity);

                deleteItem.setBackground(android.R.color.holo_red_light);
                moveItem.setBackground(android.R.color.holo_orange_light);
                renameItem.setBackground(android.R.color.holo_purple);

                // Each item is 70dp wide, converted to pixels for the current screen density.
                deleteItem.setWidth(DensityUtil2.dip2px(mActivity, 70.0F));
                moveItem.setWidth(DensityUtil2.dip2px(mActivity, 70.0F));
                renameItem.setWidth(DensityUtil2.dip2px(mActivity, 70.0F));

                deleteItem.setTitle("删除");
                moveItem.setTitle("移动");
                renameItem.setTitle("重命名");

                deleteItem.setTitleColor(Color.WHITE);
                moveItem.setTitleColor(Color.WHITE);
                renameItem.setTitleColor(Color.WHITE);

                deleteItem.setTitleSize(16);
                moveItem.setTitleSize(16);
                renameItem.setTitleSize(16);

                menu.addMenuItem(renameItem);
                menu.addMenuItem(moveItem);
                menu.addMenuItem(deleteItem);
            }
        };

        listView.setMenuCreator(creator);

        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // Set before the switch because the dialog listeners are created only on first use
                // and must act on this row, not on the row that first built them.
                selectedFile = fileList.get(position);
                switch (index) {
                    case 0:
                        // The dialog and its listener are built once; later swipes only refresh
                        // the shown name and show it again.
                        if (null == renameDialog) {
                            renameDialog = new EditDialog(MyFileActivity.this);
                            renameDialog.setTitleText("重命名!");
                            renameDialog.setConfirmListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    String text = renameDialog.getInputText();
                                    // Blank input renames nothing, but the dialog is still
                                    // dismissed.
                                    if (!StringUtils.isBlank(text))
                                        renameFile(selectedFile, text);
                                    renameDialog.dismiss();
                                }
                            });
                        }
                        // Prefills the input with the current name so the user edits rather than
                        // retypes it.
                        renameDialog.setContent(fileList.get(position).getFileName());
                        renameDialog.show();
                        break;
                    case 1:
                        if (null == moveDialog) {
                            moveDialog = new SelectionDialog(MyFileActivity.this);
                            // Choice index 0 targets GroupsActivity and index 1 targets
                            // CourseLibraryActivity, matching the switch below.
                            moveDialog.addItems(new String[]{"移动至项目管理群"});
                            moveDialog.addItems(new String[]{"移动至学习课件"});
                            moveDialog.setListener(new SelectionDialog.OnItemChosenListener() {
                                @Override
                                public void onItemChosen(View view, int index) {
                                    switch (index) {
                                        case 0: {
                                            Bundle bundle = new Bundle();
                                            // Both targets receive the same bundle, the entity
                                            // itself plus jumpFrom 1; only the destination
                                            // activity differs.
                                            bundle.putSerializable("fileEntity", selectedFile);
                                            bundle.putInt("jumpFrom", 1);
                                            UiHelper.startActivityWithBundle(mActivity, GroupsActivity.class, bundle);
                                        }
                                        break;
                                        case 1: {
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("fileEntity", selectedFile);
                                            bundle.putInt("jumpFrom", 1);
                                            UiHelper.startActivityWithBundle(mActivity, CourseLibraryActivity.class, bundle);
                                        }
                                        break;
                                    }
                                    moveDialog.dismiss();
                                }
                            });
                        }
                        moveDialog.setTitleText("移动:" + fileList.get(position).getFileName());
                        moveDialog.show();
                        break;
                    case 2:
                        if (null == deleteDialog) {
                            deleteDialog = new MessageDialog(MyFileActivity.this);
                            deleteDialog.setTitleText("删除!");
                            deleteDialog.setLeftClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    deleteFile(selectedFile);
                                    deleteDialog.dismiss();
                                }
                            });
                        }
                        // The message is rebuilt on every swipe because the dialog instance is
                        // shared across rows.
                        deleteDialog.setMessage("确定删除" + fileList.get(position).getFileName() + "吗?");
                        deleteDialog.show();
                        break;
                }

            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (selectMode == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("filepath", fileList.get(position).getFilePath());
                    // -1 is the value of Activity.RESULT_OK; the caller reads the path from the
                    // "filepath" extra.
                    setResult(-1, intent);
                    terminate(null);
                } else {
                    File file = new File(fileList.get(position).getFilePath());
                    // The suffix check is case-sensitive: "report.pdf" opens in MuPDFActivity,
                    // while "report.PDF" goes to FilePreviewActivity.
                    if(file.getName().endsWith("pdf")){
                        // The URI is parsed from a bare absolute path, so it has no scheme; the
                        // name travels separately under "name".
                        Uri uri = Uri.parse(file.getAbsolutePath());
                        Intent intent = new Intent(MyFileActivity.this, MuPDFActivity.class);
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        intent.putExtra("name", file.getName());
                        startActivity(intent);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("file", file);

                        UiHelper.startActivityWithBundle(MyFileActivity.this, FilePreviewActivity.class, bundle);
                    }

                }
            }
        });
    }

    @Override
    protected void afterViewInit() {
        // Loading starts only after the views exist, because the handler sets the adapter on
        // listView.
        loadFiles();
    }

    private void loadFiles() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String filePath = AppDirectories.baseDir + "/file/";
                File baseDir = new File(filePath);
                // The directory is created if missing, so on first launch the scan finds nothing
                // and the empty view stays.
                if (!baseDir.exists())
                    baseDir.mkdirs();
                scanFiles(baseDir);
                // The message carries no data; the handler only needs the signal that fileList is
                // complete.
                handler.sendEmptyMessage(0);
            }
        }).start();
    }

    // Collects all files below the given directory, descending into subdirectories
    private void scanFiles(File dir) {
        File[] files = dir.listFiles();
        // listFiles returns null when the path is not a readable directory, which ends this branch
        // of the recursion.
        if (files == null)
            return;
        // Subdirectories are flattened: with file/a.pdf and file/sub/b.doc, both end up as
        // separate rows with no folder rows.
        for (File file : files) {
            if (file.isFile()) {
                FileEntity entity = new FileEntity();

                entity.setFileName(file.getName());
                entity.setFilePath(file.getAbsolutePath());
                entity.setFileSize(file.length());
                fileList.add(entity);
            } else if (file.isDirectory()) {
                scanFiles(file);
            }
        }
    }

    private void deleteFile(FileEntity entity) {
        File file = new File(entity.getFilePath());
        // The entry is removed from the list and the rows refreshed whatever the file system did.
        if (file.exists())
            file.delete();
        fileList.remove(entity);
        adapter.notifyDataSetChanged();
    }

    private void renameFile(FileEntity entity, String newName) {
        // The name clash check covers every scanned name, including names from other
        // subdirectories, because scanFiles flattens the tree.
        for (FileEntity fileEntity : fileList) {
            if (fileEntity.getFileName().equals(newName)) {
                UiHelper.showShortToast(this, "已有文件名为:" + newName + "的文件存在!");
                return;
            }
        }
        File file = new File(entity.getFilePath());
        if (file.exists()) {
            // The new file keeps the same parent directory; the leading slash just separates the
            // parent from newName.
            file.renameTo(new File(file.getParent(), "/" + newName));
            entity.setFileName(newName);
            // The path is updated by text replacement, e.g. /base/file/x.doc renamed to y.doc
            // becomes /base/file/y.doc.
            entity.setFilePath(entity.getFilePath().replace(file.getName(), newName));
            adapter.notifyDataSetChanged();
        }
    }
}
