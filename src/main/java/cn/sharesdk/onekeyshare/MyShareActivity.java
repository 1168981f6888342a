/*
 * Shows a full-screen share panel that slides up from the bottom, lets the user pick one of four
 * share targets, and closes by sliding back down. A tap writes the chosen platform into the
 * MyOnekeyShare parameter map and calls its show, so setOnekeyShare must be called before any
 * share button is tapped. One static instance is reused through newInstance and reassigned in
 * onCreate. Closing is a two-pass handshake: the first onFinish starts the hide animation and
 * keeps the page open, and the finish call at the animation's end lets the second pass really
 * close it.
 */
package cn.sharesdk.onekeyshare;

import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obsaren.energon.R;

import com.mob.tools.FakeActivity;

public class MyShareActivity extends FakeActivity implements OnClickListener{
	private static MyShareActivity instance;
	private MyOnekeyShare onekeyShare;
	private FrameLayout flPage;
	private View shareView;
	private ImageView  btn_close;
	private TextView btn_wechat, btn_wechatmoments, btn_wechatfavorite, btn_qq;

	private Animation animShow;
	private Animation animHide;
	private boolean finishing;
	
	private MyShareActivity() {}
	
	public static MyShareActivity newInstance() {
		// Created lazily, so later calls return the same object with its old fields intact,
		// including finishing.
		instance = instance == null? new MyShareActivity(): instance;
		return instance;
	}
	
	public void  setOnekeyShare(MyOnekeyShare onekeyShare) {
		this.onekeyShare = onekeyShare;
	}
	
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Reset because a reused instance may still hold true from its last close, which would
		// make the next close skip the slide-out.
		finishing = false;
		
		initPageView();
		initAnim();

		activity.setContentView(flPage);
		btn_close.setOnClickListener(this);
		btn_wechat.setOnClickListener(this);
		btn_wechatmoments.setOnClickListener(this);
		btn_wechatfavorite.setOnClickListener(this);
		btn_qq.setOnClickListener(this);

		flPage.clearAnimation();
		flPage.startAnimation(animShow);
	}

	
	private void initPageView() {
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,           
				  							   LayoutParams.MATCH_PARENT);  
		params.gravity = Gravity.CENTER;  
		
		flPage = new FrameLayout(getContext());
		flPage.setLayoutParams(params);
		// A tap on the backdrop carries an id that matches no case in onClick, so it only closes
		// the page.
		flPage.setOnClickListener(this);
		
		shareView = activity.getLayoutInflater().inflate(R.layout.my_share, null);
		btn_close = (ImageView) shareView.findViewById(R.id.btn_close);
		btn_wechat = (TextView) shareView.findViewById(R.id.btn_wechat);
		btn_wechatmoments = (TextView) shareView.findViewById(R.id.btn_wechatmoments);
		btn_wechatfavorite = (TextView) shareView.findViewById(R.id.btn_wechatfavorite);
		btn_qq = (TextView) shareView.findViewById(R.id.btn_qq);
		
		flPage.addView(shareView);
	}
	
	private void initAnim() {
		// With RELATIVE_TO_SELF, the Y values 1.0 to 0.0 start the page one full height of its own
		// below its place and move it up over 300 ms; animHide runs the reverse.
		animShow = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		animShow.setDuration(300);
		animHide = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
		animHide.setDuration(300);
	}

	public boolean onFinish() {
		boolean isfinish = true;
		// The second pass, reached through finish() once the hide animation ends, lets the base
		// class close the page.
		if (finishing) {
			isfinish = super.onFinish();
		} else if(animHide == null) {
			finishing = true;
			// Returning false keeps the page open; with no animation, the next close request ends
			// it.
			isfinish = false;
		} else {
			finishing = true;
			
			// slide the page out, then close it once the animation ends
			animHide.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationEnd(Animation animation) {
					// Hidden so the page does not jump back into view when the translation ends,
					// before the close takes effect.
					flPage.setVisibility(View.GONE);
					finish();
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
			});
			flPage.clearAnimation();
			flPage.startAnimation(animHide);
		}
		return isfinish;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_wechat:
			onekeyShare.getShareParamsMap().put("platform", "Wechat");
			onekeyShare.show(activity);
			break;
		case R.id.btn_wechatmoments:
			onekeyShare.getShareParamsMap().put("platform", "WechatMoments");
			onekeyShare.show(activity);
			break;
		case R.id.btn_wechatfavorite:
			onekeyShare.getShareParamsMap().put("platform", "WechatFavorite");
			onekeyShare.show(activity);
			break;
		case R.id.btn_qq:
			onekeyShare.getShareParamsMap().put("platform", "QQ");
			onekeyShare.show(activity);
			break;
		}
		
		// Every click, including the close button and the backdrop, ends by starting the
		// slide-out.
		onFinish();
	}

}
