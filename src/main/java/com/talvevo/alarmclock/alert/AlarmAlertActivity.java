/*
 * Full-screen alert for a fired alarm. It wakes and unlocks the display, shows the linked agenda's
 * title and start time, and plays a looping asset ringtone on the alarm stream, with optional
 * repeating vibration. The active flag gates input: onResume sets it, while stopAlarm and a failed
 * player setup clear it. A call-state listener pauses the ringtone while a call rings and restarts
 * it when the line is idle. The back key, both buttons and onDestroy all go through stopAlarm, and
 * onPause releases the shared wake lock that the receiver took.
 */
package com.talvevo.alarmclock.alert;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.helper.EnergonDao;
import cn.obsaren.energon.model.agenda.AgendaInfo;
import cn.obsaren.energon.ui.agenda.AgendaDetailActivity;

import com.talvevo.alarmclock.Alarm;
import com.talvevo.lib.util.UiHelper;

public class AlarmAlertActivity extends Activity implements OnClickListener{

	private TextView titleView;
	private TextView timeView;
	
	private MediaPlayer player;
	private boolean active;
	private Alarm alarm;
	private Vibrator vibrator;
	private PhoneStateListener phoneStateListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window window = getWindow();
		// These flags show the window over the lock screen, dismiss a non-secure keyguard, and
		// turn the screen on and keep it on while the alert is up.
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | 
		    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | 
		    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.alarm_alert);

		titleView = (TextView) findViewById(R.id.tv_title);
		timeView = (TextView) findViewById(R.id.tv_start_time);
		findViewById(R.id.line_look_detail).setOnClickListener(this);
		findViewById(R.id.btn_close_alarm).setOnClickListener(this);
		
		// The launching intent must carry a serialized Alarm under "alarm"; without extras this
		// line throws.
		alarm = (Alarm) getIntent().getExtras().getSerializable("alarm");
		AgendaInfo agendaInfo = (AgendaInfo) EnergonDao.getInstance().findById(alarm.getAgendaId(), AgendaInfo.class);
		if(agendaInfo != null){
			titleView.setText("日程：" + agendaInfo.getAgendaTitle());
			timeView.setText("时间：" + agendaInfo.getStartTime());
		}
		
		this.setTitle(alarm.getAgendaId());
		
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(phoneStateListener = new PhoneStateListener(){
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				// Once the player is stopped or released, pause and start throw
				// IllegalStateException, which is swallowed here.
				switch (state){
				case TelephonyManager.CALL_STATE_IDLE:
					Log.d(getClass().getSimpleName(), "Call State Idle");
					try {
						player.start();
					} catch (IllegalStateException e) { }
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					Log.d(getClass().getSimpleName(), "Incoming call: " + incomingNumber);
					try {
						player.pause();
					} catch (IllegalStateException e) { }
					break;
				default:
					break;
				}

				super.onCallStateChanged(state, incomingNumber);
			}
		}, PhoneStateListener.LISTEN_CALL_STATE);

		
		startAlarm();
	}

	@Override
	protected void onResume() {
		super.onResume();

		active = true;
	}

	private void startAlarm() {
		if(alarm.getAlarmTonePath() != ""){
			
			player = new MediaPlayer();
			
			// 振动
			if(alarm.getVibrate()){
				vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE); 
				// Pattern in ms: wait 1000, vibrate 200, pause 200, vibrate 200. Repeat index 0
				// loops the whole cycle until cancel().
				vibrator.vibrate(new long[]{1000, 200, 200, 200}, 0);
			}
			try{
				//由于该铃声不在任何res下，所以只能通过assets目录访问。
				AssetFileDescriptor assetFileDescriptor = getAssets().openFd("phonering.mp3");
				player.setVolume(1.0f, 1.0f);
				player.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
				player.setAudioStreamType(AudioManager.STREAM_ALARM);
				player.setLooping(true);
				player.prepare();
				player.start();
			}catch(Exception e){
				player.release();
				active = false;
			}

		}
		
		
	}

	@Override
	public void onBackPressed() {
		if(!active)
			super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();

		AlarmWakeLock.releaseWakeLock(this);
	}

	@Override
	protected void onDestroy() {
		stopAlarm();
		if(phoneStateListener != null){
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press stops the sound and closes the alert; key-repeat events fall
		// through to default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			stopAlarm();

			finish();

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// Both buttons silence the alarm first. The detail button then opens the agenda detail
		// screen with its id before this alert finishes.
		if(active){
			stopAlarm();
			if(v.getId() == R.id.line_look_detail){
				Bundle bundle = new Bundle();
				bundle.putString("agendaId", alarm.getAgendaId());
				UiHelper.startActivityWithBundle(this, AgendaDetailActivity.class, bundle);
				finish();
			}else if(v.getId() == R.id.btn_close_alarm){
				finish();
			}
			
		}
	}

	/**
	 * Fired when the dismiss button was clicked.
	 * @param v
	 */
	public void closeClick(View v) {
		stopAlarm();

		finish();
	}

	/**
	 * Stops the alarm sound and vibration.
	 */
	public void stopAlarm(){
		// Each teardown step has its own try, so a null vibrator or player, or a player already
		// released, does not skip the remaining steps.
		active = false;

		try{
			if(vibrator != null)
				vibrator.cancel();
		}catch(Exception e){ }

		try{
			player.stop();
		}catch(Exception e){ }

		try{
			player.release();
		}catch(Exception e){ }
	}


}
