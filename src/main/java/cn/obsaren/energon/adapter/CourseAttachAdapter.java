/*
 * Lists course attachments with a type icon, name and size, and sets each row's download controls
 * from a download record in the local database. Each attachment is looked up under its URL
 * rewritten to end in .pdf. No record shows a download or lock label, a finished record shows an
 * open button, and an unfinished one shows a progress ring. Tapping the label or ring stores the
 * attachment in selectedAttach and calls the hosting DetailLibraryActivity, which must be the
 * context. Tapping open starts a PDF viewer on the file in the application's download directory.
 */
package cn.obsaren.energon.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.helper.ByteSizeFormat;
import cn.obsaren.energon.model.CourseAttach;
import cn.obsaren.energon.model.DownloadFileEntity;
import cn.obsaren.energon.ui.learning.DetailLibraryActivity;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.FileUtils;
import com.talvevo.lib.util.UiHelper;
import com.talvevo.lib.widget.RoundProgressBar;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.tencent.qcloud.suixinbo.utils.NetUtils;

import java.util.List;

public class CourseAttachAdapter extends BaseAdapter {
	private List<CourseAttach> attachments;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Set only by the download click handlers, so it holds the attachment most recently tapped for
	 * download.
	 */
	private CourseAttach selectedAttach;
	private DbUtils dbUtils;

	public CourseAttachAdapter(Context context, List<CourseAttach> attachments) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.attachments = attachments;
		dbUtils = MyApplication.getInstance().getDbUtils();
	}

	@Override
	public int getCount() {
		return attachments.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the attachment.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_course_attachment,
					parent, false);
		}

		ImageView attachTypeIcon = ViewHolders.findView(convertView,
				R.id.attach_type_icon);
		TextView attachName = ViewHolders.findView(convertView,
				R.id.attach_name);
		TextView attachSize = ViewHolders.findView(convertView,
				R.id.attach_size);
		ImageView downloadLable = ViewHolders.findView(convertView,
				R.id.attach_download);
		RoundProgressBar roundProgressBar = ViewHolders.findView(convertView, R.id.attach_pb);
		Button attachOpen = ViewHolders.findView(convertView, R.id.attach_open);
		final CourseAttach attach = attachments.get(position);

		// Matching is exact and case-sensitive, so an extension such as .PDF falls through to the
		// unknown-file icon.
		String extName = attach.getExtName();
		if (extName.equals(".doc") || extName.equals(".docx")) {
			attachTypeIcon.setImageResource(R.drawable.word_icon);
		} else if (extName.equals(".xls") || extName.equals(".xlsx")) {
			attachTypeIcon.setImageResource(R.drawable.excel_icon);
		} else if (extName.equals(".ppt") || extName.equals(".pptx")) {
			attachTypeIcon.setImageResource(R.drawable.ppt_icon);
		} else if (extName.equals(".pdf")) {
			attachTypeIcon.setImageResource(R.drawable.pdf_icon);
		} else if (extName.equals(".mp4")) {
			attachTypeIcon.setImageResource(R.drawable.video_icon);
		} else {
			attachTypeIcon.setImageResource(R.drawable.unkown_file_icon);
		}

		attachName.setText(attach.getOriginalName());
		attachSize.setText(ByteSizeFormat.parseSize(attach.getSize()));

		//检查文件是否已下载
		String url = attach.getCourseWareFile();
		if(!url.endsWith(".pdf")){
			// Swaps the last extension for .pdf, e.g. a/b/notes.docx becomes a/b/notes.pdf, the
			// same form the open handler builds; the URL must contain a dot or substring throws.
			url = url.substring(0, url.lastIndexOf(".")) + ".pdf";
		}
		try {
			// Only the first matching record is used.
			List<DownloadFileEntity> entities = dbUtils.findAll(Selector.from(DownloadFileEntity.class).where("url", "=", url));
			if(CollectionUtil.isEmpty(entities)) {
				downloadLable.setVisibility(View.VISIBLE);
				roundProgressBar.setVisibility(View.GONE);
				attachOpen.setVisibility(View.GONE);
			} else {
				DownloadFileEntity entity = entities.get(0);
				// A zero current size counts as unfinished, so a record with both sizes at zero
				// shows the progress ring rather than the open button.
				if(entity.getCurrentSize() != 0 && entity.getCurrentSize() == entity.getTotalSize()) {
					downloadLable.setVisibility(View.GONE);
					roundProgressBar.setVisibility(View.GONE);
					attachOpen.setVisibility(View.VISIBLE);
				} else {
					downloadLable.setVisibility(View.GONE);
					roundProgressBar.setVisibility(View.VISIBLE);
					attachOpen.setVisibility(View.GONE);
					if(entity.getTotalSize() == 0) {
						roundProgressBar.setProgress(0);
					} else {
						// Multiplying before dividing keeps the integer percentage exact, e.g. 512
						// of 2048 gives 512*100/2048 = 25; the zero-total branch above avoids
						// dividing by zero.
						roundProgressBar.setProgress((int) (entity.getCurrentSize() * 100 / entity.getTotalSize()));
					}
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

		boolean isDownloadable = (attach.getDownloadable() == 1 ? true : false);
		// The icon is chosen only while the label is showing, which is when no download record
		// exists.
		if(downloadLable.getVisibility() == View.VISIBLE) {
			if (isDownloadable) {
				downloadLable.setImageResource(R.drawable.download_icon);
			} else {
				downloadLable.setImageResource(R.drawable.locked_icon);
			}
		}


		// Copied into a final local so the anonymous listeners below can read it.
		final boolean clickable = isDownloadable;
		roundProgressBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickable) {
					// Stored before the activity call, so getSelectedAttach already returns this
					// attachment while the activity handles the tap.
					selectedAttach = attach;
					// On Wi-Fi the download starts directly; on any other connection the
					// activity's toggleDownload is called instead.
					if(NetUtils.isWifiConnected(context)){
						((DetailLibraryActivity)context).startDownload();
					} else{
						((DetailLibraryActivity)context).toggleDownload();
					}
				}
			}
		});

		//下载标记的点击事件
		downloadLable.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickable) {
					selectedAttach = attach;
					if(NetUtils.isWifiConnected(context)){
						((DetailLibraryActivity)context).startDownload();
					} else{
						((DetailLibraryActivity)context).toggleDownload();
					}
				}
			}
		});

		attachOpen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String downloadDir = MyApplication.getInstance().getDownloadDir();
				String url = attach.getCourseWareFile();
				if(!url.endsWith(".pdf")){
					url = url.substring(0, url.lastIndexOf(".")) + ".pdf";
				}
				// The local path is the download directory plus the last path segment of the
				// rewritten URL, e.g. a/b/notes.pdf maps to downloadDir/notes.pdf.
				String selectFilePath = downloadDir + "/" + url.substring(url.lastIndexOf("/") + 1);
				if(url.endsWith(".pdf")) {
					// The plain file path is parsed as the intent's data URI, and the attachment's
					// display name goes in the name extra.
					Uri uri = Uri.parse(selectFilePath);
			        Intent intent = new Intent(context, MuPDFActivity.class);
			        intent.setAction(Intent.ACTION_VIEW);
			        intent.setData(uri);
					intent.putExtra("name", attach.getOriginalName());
					// The transition call that follows casts the context to Activity, so this
					// adapter must be built with an Activity.
					context.startActivity(intent);
					((Activity)context).overridePendingTransition(R.anim.in_from_right, 0);
				} else {
					if(isWordFile(selectFilePath)){
						UiHelper.openWord(context, selectFilePath);
					} else
					if(isExcelFile(selectFilePath)){
						UiHelper.openExcel(context, selectFilePath);
					} else
					if(isPptFile(selectFilePath)){
						UiHelper.openPowerPoint(context, selectFilePath);
					}
				}
			}
		});
		return convertView;
	}

	public CourseAttach getSelectedAttach() {
		return this.selectedAttach;
	}

	private boolean isWordFile(String path){
		String extName = FileUtils.getFileExtension(path);
		// Compares against extension names without a leading dot, unlike the dotted names matched
		// in getView.
		return (extName.equals("doc") || extName.equals("docx"));
	}

	private boolean isExcelFile(String path){
		String extName = FileUtils.getFileExtension(path);
		return (extName.equals("xls") || extName.equals("xlsx"));
	}

	private boolean isPptFile(String path){
		String extName = FileUtils.getFileExtension(path);
		return (extName.equals("ppt") || extName.equals("pptx"));
	}

}
