/*
 * Copies a file, given as the launching intent's data path, into the "file" directory under
 * AppDirectories.baseDir under the same name, showing a 0 to 100 progress bar. onCreate starts a
 * FileCopyTask. Its onPreExecute rejects bad sources and creates the target, doInBackground
 * streams the bytes and publishes percentages, and onProgressUpdate moves the bar. onPostExecute
 * shows the result and closes the activity after half a second. Each outcome ends by finishing the
 * activity.
 */
package cn.obsaren.energon.ui.myfile;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.obsaren.energon.R;
import cn.obsaren.energon.helper.AppDirectories;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 拷贝文件到阿米巴并显示拷贝进度
 */
public class CopyFileActivity extends Activity {

    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_copy_file);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The maximum of 100 matches the whole-number percentage computed in doInBackground.
        progressBar.setMax(100);
        progressBar.setProgress(0);

        Intent intent = getIntent();
        // Only the path part of the data URI is used, as a local file path.
        new FileCopyTask(new File(intent.getData().getPath())).execute();
    }

    /**
     * 判断文件是否位于本应用的私有数据目录中
     */
    private boolean isInAppDataDir(File file) {
        // Both paths are made canonical so that ".." segments and symbolic links cannot hide a
        // file inside the data directory. The separator is appended so that a sibling such as
        // dataDir + "x" is not taken as inside. If either path cannot be resolved, the file is
        // treated as inside and so rejected.
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.equals(dataDir) || filePath.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * 异步拷贝文件并显示进度
     */
    private final class FileCopyTask extends AsyncTask<Void, Integer, Void> {

        // 源文件
        private File sourceFile;

        // 目标文件
        private File targetFile;

        // 文件名称
        private String fileName;

        // 拷贝是否失败
        private boolean copyFailed;

        /**
         * 构造方法
         */
        public FileCopyTask(File sourceFile) {
            this.sourceFile = sourceFile;
        }

        @Override
        protected void onPreExecute() {
            String path = sourceFile.getAbsolutePath();
            // Rejects a missing source, a path ending in "." or "/", and anything inside the app's
            // own data directory. Calling cancel(true) here makes AsyncTask call onCancelled
            // instead of onPostExecute, so no copy runs.
            if (!sourceFile.exists() || path.endsWith(".") || path.endsWith("/") || isInAppDataDir(sourceFile)) {
                Toast.makeText(CopyFileActivity.this, "非法文件!", Toast.LENGTH_SHORT).show();
                cancel(true);
                CopyFileActivity.this.finish();
                return;
            }

            try {
                // Takes the text after the last "/"; for example, "/sdcard/Download/report.pdf"
                // gives "report.pdf".
                fileName = path.substring(path.lastIndexOf("/") + 1, path.length());
                File file = new File(AppDirectories.baseDir + "/file");
                targetFile = new File(file.getAbsolutePath(), fileName);

                if (file.exists()) {
                    // A file of the same name already in the target directory is reported as saved
                    // and left unchanged, and the task is cancelled before any copy.
                    if (targetFile.exists()) {
                        Toast.makeText(CopyFileActivity.this, fileName + "以成功转存至阿米巴", Toast.LENGTH_SHORT).show();
                        cancel(true);
                        CopyFileActivity.this.finish();
                    } else {
                        // The empty target is created here on the main thread, so doInBackground
                        // only has to open it and write to it.
                        targetFile.createNewFile();
                    }
                } else {
                    file.mkdirs();
                    targetFile.createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(CopyFileActivity.this, fileName + "转存失败", Toast.LENGTH_SHORT).show();
                cancel(true);
                CopyFileActivity.this.finish();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            BufferedInputStream bis = null;
            BufferedOutputStream bos = null;

            try {
                bis = new BufferedInputStream(new FileInputStream(sourceFile));
                bos = new BufferedOutputStream(new FileOutputStream(targetFile));

                long count = 0;
                int buffSize = 0;
                float transferCount = 0;
                byte[] buffer = new byte[1024];
                while ((buffSize = bis.read(buffer)) != -1) {
                    bos.write(buffer, 0, buffSize);
                    count += buffSize;
                    transferCount = (float) count;
                    // The percentage of the source copied so far is computed in float so it does
                    // not truncate to 0. After 512 KB of a 2 MB file, 524288 / 2097152 * 100 = 25.
                    // An empty source never enters the loop, so its zero length is never divided
                    // by.
                    int progress = (int) (transferCount / sourceFile.length() * 100);
                    publishProgress(progress);
                }
            } catch (IOException e) {
                e.printStackTrace();
                copyFailed = true;
            } finally {
                try {
                    // The output stream is closed first so its buffer is flushed to disk. A
                    // failure while closing also marks the copy as failed.
                    if (bos != null)
                        bos.close();
                    if (bis != null)
                        bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    copyFailed = true;
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progressBar.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Void result) {
            // The result is shown 500 ms after the copy ends, so the final progress stays visible
            // briefly before the activity finishes.
            new Handler().postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    if (copyFailed) {
                        // On failure the partly written target is deleted, so a later copy of the
                        // same name is not reported as already saved by the existence check in
                        // onPreExecute.
                        targetFile.delete();
                        Toast.makeText(CopyFileActivity.this, fileName + "转存失败", Toast.LENGTH_SHORT).show();
                        CopyFileActivity.this.finish();
                        return;
                    }
                    Toast.makeText(CopyFileActivity.this, fileName + "以成功转存至阿米巴", Toast.LENGTH_SHORT).show();
                    CopyFileActivity.this.finish();
                }
            }, 500);
        }
    }
}
