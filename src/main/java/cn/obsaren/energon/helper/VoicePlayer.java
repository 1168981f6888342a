/*
 * Plays one voice-message file when its view is clicked and switches that view's icon between play
 * and stop. The static isPlaying and currentPlayer fields track one active player for the whole
 * app, so any click while audio plays stops that player instead of starting another. play sends
 * audio to the speaker or the earpiece according to the chat options, prepares the file
 * synchronously, and starts it. When playback completes, the MediaPlayer is released and stop
 * resets the icon.
 */
package cn.obsaren.energon.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obsaren.energon.R;

import com.easemob.chat.EMChatManager;

public class VoicePlayer implements View.OnClickListener {

    ImageView imageView;
    TextView textView;
    private String audioPath;
    Activity activity;
    MediaPlayer mediaPlayer = null;
    public static boolean isPlaying = false;
    public static VoicePlayer currentPlayer = null;
    private AnimationDrawable animation = null;

    /**
     * A view that is neither an ImageView nor a TextView gets no icon updates.
     */
    public VoicePlayer(String audioPath, View view, Activity activity) {
        if (view instanceof ImageView) {
            imageView = (ImageView) view;
        } else if (view instanceof TextView) {
            textView = (TextView) view;
        }
        this.audioPath = audioPath;
        this.activity = activity;
    }

    /**
     * Resets the icon, stops and releases any MediaPlayer still held, and clears isPlaying.
     */
    public void stop() {
        if (animation != null) {
            animation.stop();
        }
        if (imageView != null) {
            imageView.setImageResource(R.drawable.s_play_voice);
        }
        if (textView != null) {
            // 设置左侧播放图标
            Drawable drawable = ContextCompat.getDrawable(activity,
                    R.drawable.s_play_voice);
            textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        // currentPlayer is not cleared here, so it still refers to the last player.
        isPlaying = false;
    }

    public void play(String audioPath) {
        AudioManager audioManager = (AudioManager) activity
                .getSystemService(Context.AUDIO_SERVICE);
        mediaPlayer = new MediaPlayer();
        // Speaker mode uses MODE_NORMAL and STREAM_RING; earpiece mode uses MODE_IN_CALL and
        // STREAM_VOICE_CALL. The stream type is set before prepare.
        if (EMChatManager.getInstance().getChatOptions().getUseSpeaker()) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(true);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
        } else {
            audioManager.setSpeakerphoneOn(false);// 关闭扬声器
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            // 把声音设定成Earpiece（听筒）出来，设定为正在通话中
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
        }

        try {
            mediaPlayer.setDataSource(audioPath);
            // prepare blocks the calling thread until the file is ready. A failure jumps to the
            // catch, leaving isPlaying false and the icon unchanged.
            mediaPlayer.prepare();
            // 为音频播放结束事件添加处理任务
            mediaPlayer
                    .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // Setting the field to null before calling stop makes stop skip
                            // stopping and releasing the player that was just released.
                            mediaPlayer.release();
                            mediaPlayer = null;
                            stop();
                        }
                    });
            // The state is set before start, so a click during playback goes to stop.
            isPlaying = true;
            currentPlayer = this;
            mediaPlayer.start();
            if (imageView != null) {
                imageView.setImageResource(R.drawable.s_stop);
            }
            if (textView != null) {
                // 设置左侧停止图标
                Drawable drawable = ContextCompat.getDrawable(activity,
                        R.drawable.s_stop);
                textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // If message A is playing, a click on message B only stops A, and a second click on B is
        // needed to start it.
        if (VoicePlayer.isPlaying) {
            VoicePlayer.currentPlayer.stop();
        } else {
            play(audioPath);
        }
    }
}
