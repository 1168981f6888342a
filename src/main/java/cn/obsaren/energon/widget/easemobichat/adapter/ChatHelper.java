/*
 * Each row has its own helper that holds its voice file path. The static fields mean only one
 * MediaPlayer plays at a time across all rows. onClick stops whatever is playing and then starts
 * this row's file, unless the tap was on the playing row. The end of playback, or stopPlaying,
 * releases the player and clears all shared state.
 */
package cn.obsaren.energon.widget.easemobichat.adapter;

import android.media.MediaPlayer;
import android.view.View;

/**
 * Plays the voice message of a chat row when the row is tapped; a tap while a voice message
 * plays stops it instead. The playing state is static, so screens that record voice can stop
 * chat playback first: isPlaying / isPlayingVoice, the MediaPlayer (player) and the helper that
 * started it (currentPlayer / voicePlayer).
 */
public class ChatHelper implements View.OnClickListener {

    public static boolean isPlaying = false;
    public static boolean isPlayingVoice = false;
    public static MediaPlayer player = null;
    public static ChatHelper currentPlayer = null;
    public static ChatHelper voicePlayer = null;

    private String voicePath;

    public ChatHelper(String voicePath) {
        this.voicePath = voicePath;
    }

    public void playVoice(String filePath) {
        player = new MediaPlayer();
        try {
            // If setting the source or preparing throws, the flags stay unset and nothing starts;
            // only the stack trace is printed.
            player.setDataSource(filePath);
            player.prepare();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlayVoice();
                }
            });
            // State is set before start, so a tap during playback finds this helper as
            // currentPlayer.
            isPlaying = true;
            isPlayingVoice = true;
            currentPlayer = this;
            voicePlayer = this;
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopPlayVoice() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        // The flags are cleared even when there is no player, so a second call only clears them
        // again.
        isPlaying = false;
        isPlayingVoice = false;
        currentPlayer = null;
        voicePlayer = null;
    }

    public void stopPlaying() {
        stopPlayVoice();
    }

    @Override
    public void onClick(View v) {
        if (isPlaying) {
            // The identity check must be read before stopping, because stopPlayVoice sets
            // currentPlayer to null.
            boolean same = currentPlayer == this;
            currentPlayer.stopPlayVoice();
            // a tap on the playing row only stops it
            if (same) {
                return;
            }
        }
        playVoice(voicePath);
    }
}
