/*
 * Lists a course's attachments, using one row layout for live sessions and another for courseware.
 * For courseware rows it looks up a stored download record by the attachment URL. That record
 * decides which control is shown: a download or lock icon, a progress ring, or an open/play
 * button. Those controls call into the hosting activity, which must be a DetailCourseActivity,
 * after recording the clicked attachment in selectedAttach. The learnApplied flag, set from
 * outside, gates the test button. Opening a file builds its local path from the application's
 * download directory and the last segment of the URL.
 */
package cn.obsaren.energon.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.global.ApiConfig;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.helper.AppDirectories;
import cn.obsaren.energon.helper.ByteSizeFormat;
import cn.obsaren.energon.helper.PrefsUtil2;
import cn.obsaren.energon.model.CourseAttach;
import cn.obsaren.energon.model.CourseTestInfo;
import cn.obsaren.energon.model.DetailCourse;
import cn.obsaren.energon.model.DownloadFileEntity;
import cn.obsaren.energon.ui.learning.DetailCourseActivity;
import cn.obsaren.energon.ui.myfile.FilePreviewActivity;
import cn.obsaren.energon.ui.test.DetailTestActivity;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.GlideImageLoader2;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;
import com.talvevo.lib.util.UrlValidator;
import com.talvevo.lib.widget.RoundProgressBar;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.tencent.qcloud.suixinbo.utils.NetUtils;
import com.tencent.qcloud.suixinbo.views.LiveActivity;

import java.io.File;
import java.util.List;

/**
 * 课程详情课件list适配器
 */
public class CourseAttachAdapter2 extends BaseAdapter {

	private Context context;

	private LayoutInflater inflater;

	/**
	 * Database handle from the application, queried for download records on every courseware bind.
	 */
	private DbUtils dbUtils;

	/**
	 * Folder under the app base directory whose last segment is the value read from PrefsUtil2 for
	 * the UserTelephone key; the constructor creates it if it is absent.
	 */
	private File allFileDir;

	private List<CourseAttach> attachments;

	private CourseTestInfo testInfo;

	/**
	 * Last downloadable attachment whose download or progress control was clicked; null until such
	 * a click happens.
	 */
	private CourseAttach selectedAttach;

	/**
	 * Checked first by the test button's listener.
	 */
	private boolean learnApplied;

	private DetailCourse course;

	@Override
	public Object getItem(int position) {
		return getAttachAt(position);
	}

	public CourseAttachAdapter2(Context context, DetailCourse course, List<CourseAttach> attachs, CourseTestInfo testInfo) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.attachments = attachs;
		this.testInfo = testInfo;
		this.course = course;

		dbUtils = MyApplication.getInstance().getDbUtils();
		String userTel = (String) PrefsUtil2.getValue(context, "UserTelephone", "allFile");
		allFileDir = new File(AppDirectories.baseDir + "/file/" + userTel);
		if (!allFileDir.exists()) {
			allFileDir.mkdirs();
		}
	}

	@Override
	public int getCount() {
		return attachments.size();
	}

	public CourseAttach getAttachAt(int position) {
		return attachments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two row kinds, matching the 0 and 1 from getItemViewType, so the list recycles each
		// layout only into rows of its own kind.
		return 2; // 课件和直播
	}

	@Override
	public int getItemViewType(int position) {
		// An icon equal to "live", in any letter case, selects type 1; every other icon gives type
		// 0. getIcon must not return null here.
		return getAttachAt(position).getIcon().equalsIgnoreCase("live") ? 1 : 0;
	}

	View createItemView(int position) {
		View view;

		if (getAttachAt(position).getIcon().equalsIgnoreCase("live")) {
			// Inflated with no parent, so the root layout attributes in the XML are not applied.
			view = inflater.inflate(R.layout.item_course_live, null);
		} else {
			view = inflater.inflate(R.layout.item_course_chapter, null);
		}

		return view;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView icon;
		TextView name;
		TextView order;
		ImageView download;
		RoundProgressBar progress;
		Button open;
		TextView size;
		TextView time;
		Button btnTest;

		final CourseAttach attach = attachments.get(position);
		View view = convertView;

		if (convertView == null) {
			view = createItemView(position);
		}
		// Recomputed here rather than read from convertView; the list passes only a recycled view
		// of the same type, so the ids looked up below exist in it.
		int type = getItemViewType(position);


		if (type == 1) {
			icon = (ImageView) ViewHolders.findView(view, R.id.attach_type_icon);
			name = (TextView) ViewHolders.findView(view, R.id.attach_name);
			order = (TextView) ViewHolders.findView(view, R.id.tv_order_num);

			// Numbering is one-based: position 0 shows "1.".
			order.setText(position+1+".");
			name.setText(attach.getRoomInfo().RoomName);

			// Live rows show the course's own icon, but only when it is an image URL; otherwise
			// the recycled image stays.
			if (UrlValidator.isImageUrl(course.getCourse().getIcon())) {
				GlideImageLoader2.load(context, icon, course.getCourse().getIcon());
			}

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the live screen with the online course id as relID; a blank id makes
					// the click do nothing.
					if (!StringUtils.isBlank(course.getCourse().getOnlineCourseId())) {
						Bundle bundle = new Bundle();
						bundle.putString("relID",course.getCourse().getOnlineCourseId());
						UiHelper.startActivityWithBundle(context,LiveActivity.class,bundle);
					}
				}
			});

		} else {
			icon = (ImageView) ViewHolders.findView(view, R.id.attach_type_icon);
			name = (TextView) ViewHolders.findView(view, R.id.attach_name);
			order = (TextView) ViewHolders.findView(view, R.id.tv_order_num);
			order.setText(position+1+".");
			size = (TextView) ViewHolders.findView(view, R.id.attach_size);
			time = (TextView) ViewHolders.findView(view, R.id.tv_chapter_time);
			download = (ImageView) ViewHolders.findView(view, R.id.attach_download);
			progress = (RoundProgressBar) ViewHolders.findView(view, R.id.attach_pb);
			open = (Button) ViewHolders.findView(view, R.id.attach_open);
			btnTest = (Button) ViewHolders.findView(view, R.id.btn_test);
			// Hidden on every bind, although its listener below is still attached.
			btnTest.setVisibility(View.GONE);

			final Button openButton = open;
			btnTest.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The checks run in order: learning not applied, then the open button not
					// visible, then a missing test id. Only when all three pass does it start
					// DetailTestActivity with testId.
					if (!learnApplied) {
						UiHelper.showToast(context, "请先申请学习");
					} else if (openButton.getVisibility() != View.VISIBLE) {
						UiHelper.showToast(context, "请学习后在来闯关");
					} else {
						Bundle bundle = new Bundle();
						if (testInfo != null && !StringUtils.isBlank(testInfo.getSurveyTestId())) {
							bundle.putString("testId", testInfo.getSurveyTestId());
							UiHelper.startActivityWithBundle(context, DetailTestActivity.class, bundle);
						} else {
							UiHelper.showToast(context, "本章为浏览闯关模式");
						}
					}
				}
			});

			String extName = attach.getExtName();
			// Extensions are compared exactly against the ApiConfig constants, so any value that
			// matches none of them gets the unknown-file icon.
			if (extName.equals(ApiConfig.FileExtensions.docExt) || extName.equals(ApiConfig.FileExtensions.docxExt)) {
				icon.setImageResource(R.drawable.word_icon);
			} else if (extName.equals(ApiConfig.FileExtensions.xlsExt) || extName.equals(ApiConfig.FileExtensions.xlsxExt)) {
				icon.setImageResource(R.drawable.excel_icon);
			} else if (extName.equals(ApiConfig.FileExtensions.pptExt) || extName.equals(ApiConfig.FileExtensions.pptxExt)) {
				icon.setImageResource(R.drawable.ppt_icon);
			} else if (extName.equals(ApiConfig.FileExtensions.pdfExt)) {
				icon.setImageResource(R.drawable.pdf_icon);
			} else if (extName.equals(ApiConfig.FileExtensions.mp4Ext)) {
				icon.setImageResource(R.drawable.video);
			} else {
				icon.setImageResource(R.drawable.unkown_file_icon);
			}

			name.setText(attach.getOriginalName());
			size.setText(ByteSizeFormat.parseSize(attach.getSize()));

			// The course time is formatted by formatDuration; for example, 125 renders as "02:05".
			time.setText(formatDuration(attach.getCourseTime()));

			String url = attach.getCourseWareFile();
			List<DownloadFileEntity> files = null;

			try {
				// The query uses the rewritten URL, so on KitKat an https address is looked up as
				// http.
				url = fixUrlScheme(url);

				files = dbUtils.findAll(Selector.from(DownloadFileEntity.class)
						.where("url", "=", url));
				// With no record, the download control is shown, except for mp4 attachments, which
				// show a play button instead.
				if (CollectionUtil.isEmpty(files)) {
					download.setVisibility(View.VISIBLE);
					progress.setVisibility(View.GONE);
					open.setVisibility(View.GONE);

					if(attach.getExtName().toLowerCase().contains("mp4")) {
						download.setVisibility(View.GONE);
						progress.setVisibility(View.GONE);
						open.setVisibility(View.VISIBLE);
						open.setText("播放");
					}

				} else {
                    // Only the first matching record is consulted.
                    DownloadFileEntity entity = files.get(0);
                    File file = new File(entity.getLocalPath());
                    // A record whose local file no longer exists is treated the same as having no
                    // record.
                    if (!file.exists()) {
                        download.setVisibility(View.VISIBLE);
                        progress.setVisibility(View.GONE);
                        open.setVisibility(View.GONE);
                    } else {
                        // Zero bytes, or a current size that differs from the total, counts as in
                        // progress; equal non-zero sizes mean the download is complete and the
                        // open button is shown.
                        if(entity.getCurrentSize() == 0 || entity.getCurrentSize() != entity.getTotalSize()) {
							download.setVisibility(View.GONE);
							progress.setVisibility(View.VISIBLE);
							open.setVisibility(View.GONE);

							if(entity.getTotalSize() == 0) {
								progress.setProgress(0);
							} else {
								// The integer percent is truncated: 512 of 2048 bytes gives 25. A
								// zero total shows 0 instead of dividing.
								long percent = (entity.getCurrentSize() * 100) / entity.getTotalSize();
								progress.setProgress((int) percent);
							}
						} else {
							download.setVisibility(View.GONE);
							progress.setVisibility(View.GONE);
							open.setVisibility(View.VISIBLE);
						}
                    }
                }
			} catch (DbException e) {
				// When the query throws, none of the three visibilities is set above, so they keep
				// whatever state the recycled view had.
				e.printStackTrace();
			}

			// 课件是否可下载
			final boolean canDownload = attach.getDownloadable() == 1;

			// The icon choice applies only while the download control is shown; attachments that
			// are not downloadable get the lock image.
			if (download.getVisibility() == View.VISIBLE) {
				if (canDownload) {
					download.setImageResource(R.drawable.download_icon);
				} else {
					download.setImageResource(R.drawable.locked_icon);
				}
			}

			// mp4 rows always read as play, styled golden when downloadable and gray otherwise;
			// the styling does not change what a click does.
			if(attach.getExtName().toLowerCase().contains("mp4")) {
				open.setText("播放");
				if (canDownload) {
					open.setTextColor(context.getResources().getColor(R.color.golden));
					open.setBackgroundResource(R.drawable.shape_stroke_round_golden);
				} else {
					open.setTextColor(context.getResources().getColor(R.color.gray_66));
					open.setBackgroundResource(R.drawable.shape_stroke_round_gray);
				}
			}

			// Progress and download clicks behave the same way: store the attachment, then call
			// startDownload on Wi-Fi or toggleDownload otherwise. The cast requires the context to
			// be a DetailCourseActivity, and non-downloadable attachments ignore the click.
			progress.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (canDownload) {
						selectedAttach = attach;
						if (NetUtils.isWifiConnected(context)) {
							((DetailCourseActivity) context).startDownload();
						} else {
							((DetailCourseActivity) context).toggleDownload();
						}
					}
				}
			});

			download.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (canDownload) {
						selectedAttach = attach;

						if (NetUtils.isWifiConnected(context)) {
							((DetailCourseActivity) context).startDownload();
						} else {
							((DetailCourseActivity) context).toggleDownload();
						}
					}
				}
			});

			open.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The local path is the download directory plus the URL's last segment, so
					// ".../docs/a.pdf" becomes dirPath + "/a.pdf". The raw URL is used here, not
					// the scheme-rewritten one.
					String dirPath = MyApplication.getInstance().getDownloadDir();
					String url = attach.getCourseWareFile();
					int index = url.lastIndexOf("/");
					String path = dirPath + "/" + url.substring(index + 1);

					// PDFs open in MuPDFActivity, with the path as intent data and the original
					// name as an extra, sliding in from the right; any other file goes to
					// FilePreviewActivity as a serialized File.
					if (url.endsWith(ApiConfig.FileExtensions.pdfExt)) {
						Uri uri = Uri.parse(path);
						Intent intent = new Intent(context, MuPDFActivity.class);
						intent.setAction(Intent.ACTION_VIEW);
						intent.setData(uri);
						intent.putExtra("name", attach.getOriginalName());
						context.startActivity(intent);
						((Activity) context).overridePendingTransition(R.anim.in_from_right, 0);
					} else {
						Bundle bundle = new Bundle();
						bundle.putSerializable("file", new File(path));
						UiHelper.startActivityWithBundle(context, FilePreviewActivity.class, bundle);
					}
				}
			});
		}
		return view;
	}

	private String fixUrlScheme(String url) {
		try {
			// Build.VERSION.SDK is a string parsed as a number here; only a value equal to KITKAT
			// triggers the https-to-http rewrite.
			int sdk = Integer.valueOf(Build.VERSION.SDK);
			if (sdk == Build.VERSION_CODES.KITKAT) {
				url = url.replace("https://", "http://");
			}
		} catch (NumberFormatException e) {
			// a non-numeric SDK string leaves the URL unchanged
		}
		return url;
	}

	public CourseAttach getSelectedAttach() {
		return selectedAttach;
	}

	/**
	 * The test-button listener reads this field at click time, so a new value takes effect on the
	 * next click without rebinding.
	 */
	public void setLearnApplied(boolean learnApplied) {
		this.learnApplied = learnApplied;
	}

	public boolean isLearnApplied() {
		return learnApplied;
	}

	private String formatDuration(int time) {
		// Minutes are not capped at 60, so 3725 seconds gives "62:05"; each part is zero-padded to
		// at least two digits.
		int second =  time % 60;
		int minute = time / 60;

		StringBuilder builder = new StringBuilder();

		if (minute < 10) {
			builder.append("0").append(minute + "");
		} else {
			builder.append(minute + "");
		}
		builder.append(":");
		if (second < 10) {
			builder.append("0").append(second + "");
		} else {
			builder.append(second + "");
		}

		return builder.toString();
	}
}
