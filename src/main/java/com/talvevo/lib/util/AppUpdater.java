/*
 * Offers an app update in a dialog, downloads the APK on a background thread while a progress
 * dialog shows, then starts the package installer. The singleton carries the URL, activity, file
 * paths and progress between showUpdateDialog, the download Runnable and the Handler, which
 * receives message 0 (no storage), 1 (progress), 2 (finished) and 3 (network error).
 * showUpdateDialog must come first because it sets the activity and URL the later steps read. In a
 * forced update, leaving a dialog finishes the activity.
 */
package com.talvevo.lib.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talvevo.lib.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;

public class AppUpdater {
	private static AppUpdater instance;

	private String downloadUrl = "";
	private String apkDirectory = "";
	private String apkFilePath = "";
	private String tempFilePath = "";
	private String totalSizeText;
	private String downloadedSizeText;
	private boolean forceUpdate;
	/**
	 * Set by the download dialog's button or cancel listener and polled by the download loop after
	 * each write; getInstance clears it.
	 */
	private boolean cancelled;

	private Activity activity;
	private Dialog progressDialog;
	private ProgressBar progressBar;
	private TextView progressText;
	private Thread downloadThread;
	/**
	 * Written by the download thread and read by the handler on message 1.
	 */
	private int progressPercent;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				progressDialog.dismiss();
				Toast.makeText(activity, "无法下载安装文件，请检查SD卡是否挂载", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				progressBar.setProgress(progressPercent);
				progressText.setText(downloadedSizeText + "/" + totalSizeText);
				break;
			case 2:
				progressDialog.dismiss();
				installApk();
				break;
			case 3:
				progressDialog.dismiss();
				Toast.makeText(activity, "下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Resets the cancelled flag on every call, so a new download is not stopped by an earlier
	 * cancel.
	 */
	public static AppUpdater getInstance() {
		if (instance == null)
			instance = new AppUpdater();

		instance.cancelled = false;
		return instance;
	}

	/**
	 * Literal "\r\n" sequences in the notes become real newlines; in a forced update the negative
	 * button finishes the activity instead of only closing.
	 */
	public void showUpdateDialog(final Activity activity, String url, String releaseNotes, final boolean forceUpdate) {
		this.downloadUrl = url;
		this.activity = activity;
		this.forceUpdate = forceUpdate;

		final String title = forceUpdate ? "重要升级提醒" : "升级提醒";

		String content = StringUtils.isBlank(releaseNotes) ? "暂无更新简介" : releaseNotes.replace("\\r\\n", "\n");

		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(content);
		builder.setPositiveButton("更新",  new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		builder.setNegativeButton(forceUpdate ? "退出" : "稍后", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (forceUpdate) { // force update
					AppUpdater.this.activity.finish();
				}
			}
		});

		builder.show();
	}

	/**
	 * Keeps the inflated bar and text for the handler, shows a dialog that back and outside
	 * touches cannot close, and starts the download at once.
	 */
	private void showDownloadDialog() {
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);

		builder.setTitle("正在下载新版本");

		View v = LayoutInflater.from(activity).inflate(R.layout.dialog_update, null);
		progressBar = (ProgressBar) v.findViewById(R.id.update_progress);
		progressText = (TextView) v.findViewById(R.id.update_progress_text);

		builder.setView(v);

		if (forceUpdate) {
			builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					cancelled = true;
					activity.finish();
				}
			});
		} else {
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Only sets the flag; the download thread stops after its next write.
					cancelled = true;
				}
			});
		}

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				cancelled = true;
				if (forceUpdate)
					activity.finish();
			}
		});

		progressDialog = builder.create();
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		progressDialog.show();

		startDownload();
	}

	private void startDownload() {
		downloadThread = new Thread(downloadTask);
		downloadThread.start();
	}

	private Runnable downloadTask = new Runnable() {
		@Override
		public void run() {
			try {
				// Both names come from the MD5 hex of the URL, so each URL maps to one APK and one
				// partial .tmp file.
				String apkName = "stg_" + StringUtils.md5(downloadUrl) + ".apk";
				String tempName = "stg_" + StringUtils.md5(downloadUrl) + ".tmp";

				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					apkDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ambgl/Update/";
					File dir = new File(apkDirectory);
					if (!dir.exists()) {
						dir.mkdirs();
					} else {
						File[] files = dir.listFiles();
						if (files != null && files.length > 0) {
							for (File f : files) {
								f.delete();
							}
						}
					}
					apkFilePath = apkDirectory + apkName;
					tempFilePath = apkDirectory + tempName;
				}

				// Reached with the initial empty path when external storage was not mounted;
				// message 0 closes the dialog and shows the storage toast.
				if (apkFilePath == null || apkFilePath == "") {
					handler.sendEmptyMessage(0);
					return;
				}

				File apkFile = new File(apkFilePath);
				if (apkFile.exists()) {
					progressDialog.dismiss();
					installApk();
					return;
				}

				// Bytes go to the .tmp file and are renamed to the .apk only after the stream
				// ends, so a partial download never carries the final name.
				File tempFile = new File(tempFilePath);
				FileOutputStream fos = new FileOutputStream(tempFile);

				URL url = new URL(downloadUrl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.connect();

				int fileSize = conn.getContentLength();
				InputStream inputStream = conn.getInputStream();

				int currentSize = 0;
				DecimalFormat df = new DecimalFormat("0.00");
				// Sizes shown in megabytes with two decimals, e.g. 5,242,880 bytes gives "5.00MB".
				totalSizeText = df.format(fileSize / (float) 1024 / 1024) + "MB";

				byte[] buf = new byte[1024];
				while (true) {
					int hasRead = inputStream.read(buf);
					currentSize += hasRead;
					downloadedSizeText = df.format(currentSize / (float) 1024 / 1024) + "MB";
					// Percent of the content length, e.g. 2,621,440 of 5,242,880 bytes gives 50.
					progressPercent = (int) (((float) currentSize / fileSize) * 100);
					handler.sendEmptyMessage(1);
					// A read of -1 marks the end; message 2 is sent only when the rename succeeds.
					if (hasRead <= 0) {
						if (tempFile.renameTo(apkFile))
							handler.sendEmptyMessage(2);
						break;
					}
					fos.write(buf, 0, hasRead);
					if (cancelled)
						break;
				}

				fos.close();
				inputStream.close();

			} catch (MalformedURLException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(3);
			} catch (IOException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(3);
			}
		}
	};

	private void installApk() {
		File f = new File(apkFilePath);
		if (f.exists()) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(Uri.parse("file://" + f.toString()), "application/vnd.android.package-archive");
			activity.startActivity(i);
		}
	}
}
