/*
 * Prepares a live show: the user types a title and may pick a cover image, which is then shown as
 * the background of the whole screen. The cover comes from the camera or the gallery through a
 * dialog built on first use, whose buttons share this activity's click handler; both results
 * arrive in onActivityResult, which looks up the image's file path and orientation through the
 * content resolver, rotates the bitmap if needed and installs it. The start button only checks
 * that the title is not blank and shows a toast.
 */
package cn.obsaren.energon.ui.learning;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.ui.base.BaseActivity;

import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;

public class NewLiveShowActivity extends BaseActivity implements OnClickListener {

	private RelativeLayout rootView;
	private EditText titleEdit;
	/**
	 * File path read from the picked image's DATA column; null until an image is chosen.
	 */
	private String coverPath;
    /**
     * Created by the first showPhotoDialog call and reused; the dialog-button cases in onClick
     * depend on it existing.
     */
    private Dialog photoDialog;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_new_live_show;
	}

	@Override
	protected void initView() {
		rootView = (RelativeLayout) findViewById(R.id.rootView);
		ImageView closeIV = (ImageView) findViewById(R.id.iv_close);		
		titleEdit = (EditText) findViewById(R.id.et_title);
		TextView addCorverBtn = (TextView) findViewById(R.id.tv_addCover);
		TextView startLivShowBtn = (TextView) findViewById(R.id.tv_startLiveShow);

		closeIV.setOnClickListener(this);	
		addCorverBtn.setOnClickListener(this);
		startLivShowBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {		
		// Handles the screen's views and the photo dialog's three buttons; the dialog ones can
		// only fire after showPhotoDialog has built photoDialog.
		switch (v.getId()) {
		case R.id.iv_close:
			finish();
			break;
		case R.id.tv_addCover:
			showPhotoDialog();
			break;
		case R.id.tv_startLiveShow:			
			if(StringUtils.isBlank(titleEdit.getText().toString())){
				UiHelper.showShortToast(this, "请输入直播标题");
			}else{
				UiHelper.showShortToast(this, "开始直播。。。");
			}				
			break;
		case R.id.head_cancel:
			photoDialog.dismiss();
			break;
		case R.id.head_by_taking_photo:
			// Request code 0 is the camera and 1 the gallery; onActivityResult treats both alike,
			// reading the image Uri from the returned intent.
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(cameraIntent, 0);
			photoDialog.dismiss();
			break;
		case R.id.head_by_gallery:
			Intent albumIntent = new Intent();
			albumIntent.setAction(Intent.ACTION_PICK);
			albumIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			albumIntent.setType("image/*");
			startActivityForResult(albumIntent, 1);
			photoDialog.dismiss();
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK, so cancelled captures and picks are ignored.
		if (resultCode == -1) {
			switch (requestCode) {
			case 0:
			case 1:
				// Without a returned Uri there is no image to look up, so nothing changes.
				Uri selectedImage = data == null ? null : data.getData();
				if (selectedImage == null) {
					break;
				}
				ContentResolver cr = getContentResolver();
				String[] projection = null;
				String selection = null;
				int degree = 0;
				String dataPath = null;
				// A null projection returns every column; only the DATA path and the ORIENTATION
				// value of the first row are read.
				Cursor cursor = cr.query(selectedImage, projection, selection,
						null, null);
				if (cursor != null) {
					cursor.moveToFirst();
					dataPath = cursor.getString(cursor
							.getColumnIndex(MediaStore.Audio.Media.DATA));
					String timeStr = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.ORIENTATION));
					cursor.close();
					int orientation = 0;
					this.coverPath = dataPath;

					if (coverPath != null) {
						Bitmap bitmap = BitmapFactory
								.decodeFile(this.coverPath);
						// A null or empty orientation leaves 0, so the bitmap is used unrotated.
						if (timeStr != null && !timeStr.equals(""))
							orientation = Integer.parseInt(timeStr);
						degree = orientation;
						if (degree != 0) {
							// 旋转图片
							Matrix matrix = new Matrix();
							// 图片宽
							int width = bitmap.getWidth();
							// 图片高
							int height = bitmap.getHeight();
							// Example: ORIENTATION 90 on a 400x300 image gives a 300x400 bitmap
							// turned clockwise; createBitmap with this matrix makes the rotated
							// copy.
							matrix.setRotate(degree);
							// 产生一张新图
							Bitmap reBitmap = Bitmap.createBitmap(bitmap, 0, 0,
									width, height, matrix, true);
							bitmap = reBitmap;
						}
						// The cover becomes the root layout's background drawable, stretched to
						// fill it.
						rootView.setBackgroundDrawable(new BitmapDrawable(bitmap));

					}
				}
				break;
			}
		}
	}
	/**
	 * 操作的dialog
	 */
	public void showPhotoDialog() {
		// Built once with full-width, content-height window attributes; later calls only show it
		// again.
		if (photoDialog == null) {
			photoDialog = new Dialog(mActivity,
					R.style.share_dialog);
			photoDialog.setCanceledOnTouchOutside(true);
			Window w = photoDialog.getWindow();
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.x = 0;
			lp.y = 0;
			w.setAttributes(lp);
			photoDialog.setContentView(R.layout.dialog_edit_head);

			Button takephoto = (Button) photoDialog
					.findViewById(R.id.head_by_taking_photo);
			Button photoalbum = (Button) photoDialog
					.findViewById(R.id.head_by_gallery);
			Button cancel = (Button) photoDialog.findViewById(R.id.head_cancel);
			takephoto.setOnClickListener(this);
			photoalbum.setOnClickListener(this);
			cancel.setOnClickListener(this);
		}

		photoDialog.show();
	}
	
}
