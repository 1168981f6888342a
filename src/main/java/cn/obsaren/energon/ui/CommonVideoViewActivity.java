/*
 * Plays a video whose URL and title come from intent extras, showing a cancelable loading dialog
 * until the stream is prepared and only then starting playback. A MediaController gives the
 * playback controls. The back button in the header closes the screen, and the right header button
 * is hidden.
 */
package cn.obsaren.energon.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.ui.base.BaseActivity;

import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;
import com.lidroid.xutils.view.annotation.ViewInject;

public class CommonVideoViewActivity extends BaseActivity implements
		View.OnClickListener {

	@ViewInject(R.id.head_left_btn)
	ImageView backButton;

	@ViewInject(R.id.vv_video)
	VideoView videoView;

	@ViewInject(R.id.head_right_btn)
	ImageView rightButton;

	@ViewInject(R.id.head_title)
	TextView titleView;

	@ViewInject(R.id.tv_video_loading)
	TextView loadingView;

	MediaController mediaController;

	String videoUrl;

	String title;

	Dialog loadingDialog;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_common_video_view;
	}

	@Override
	protected void initData() {
		videoUrl = getIntent().getStringExtra("videoUrl");
		title = getIntent().getStringExtra("title");
		if (StringUtils.isBlank(videoUrl)) {
			UiHelper.showToast((Context) this, "无效url");
			// A blank URL gets a toast, and the back button view is passed to terminate, the same
			// call a back click makes.
			terminate(backButton);
		}
	}

	@Override
	protected void initView() {
		titleView.setText(title);
		backButton.setOnClickListener(this);

		// 设置RightButton不可见
		rightButton.setVisibility(View.GONE);

		// Indeterminate and cancelable, so the user can dismiss it before the video is ready.
		loadingDialog = ProgressDialog.show(this,"","视频加载中…",true,true);
		loadingDialog.show();

		playVideo();
	}

	/**
	 * Connects a MediaController to the VideoView and starts playback only once the stream is
	 * prepared; a setup error is shown as a toast with the exception message.
	 */
	void playVideo() {
		try {
			mediaController = new MediaController(this);
			Uri uri = Uri.parse(videoUrl);
			if (uri != null) {
				videoView.setVideoURI(uri);
				videoView.setMediaController(mediaController);
				mediaController.setMediaPlayer(videoView);

				videoView
						.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							@Override
							public void onPrepared(MediaPlayer mp) {
								// Hides both loading indicators, checking isShowing because the
								// user may already have cancelled the dialog.
								loadingView.setVisibility(View.GONE);
								if (loadingDialog != null && loadingDialog.isShowing()) {
									loadingDialog.dismiss();
								}
								videoView.start();
							}
						});
				videoView.requestFocus();
			}
		} catch (Exception e) {
			UiHelper.showToast((Context) this, e.getMessage());
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_left_btn:
			terminate(v);
			break;

		default:
			break;
		}
	}
}
