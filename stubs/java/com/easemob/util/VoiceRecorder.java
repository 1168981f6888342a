// Stands in for the EaseMob chat SDK (no registry serves it): its voice recorder, an AMR file
// recorded with android.media.MediaRecorder into PathUtil's voice folder.
package com.easemob.util;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;

public class VoiceRecorder {

    /** What stopRecoding returns when no usable file was recorded (e.g. no permission to record). */
    public static final int FILE_INVALID = -1011;

    private MediaRecorder recorder;
    private boolean isRecording = false;
    private long startTime;
    private String voiceFilePath;
    private File file;
    // Gets the volume level (0 to 13) as Message.what every 100 ms while recording; may be null.
    private Handler handler;

    public VoiceRecorder(Handler handler) {
        this.handler = handler;
    }

    /** Starts recording into a new file and returns its path. */
    public String startRecording(String appKey, String toChatUsername, Context context) {
        discardRecording();
        file = new File(PathUtil.getInstance().getVoicePath(), "voice" + System.currentTimeMillis() + ".amr");
        voiceFilePath = file.getAbsolutePath();
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setAudioChannels(1);
        recorder.setAudioSamplingRate(8000);
        recorder.setAudioEncodingBitRate(64);
        recorder.setOutputFile(voiceFilePath);
        try {
            recorder.prepare();
        } catch (IOException e) {
            EMLog.e("voice", "prepare() failed: " + e);
            throw new IllegalStateException(e);
        }
        recorder.start();
        isRecording = true;
        startTime = System.currentTimeMillis();
        if (handler != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (isRecording) {
                        try {
                            handler.sendEmptyMessage(recorder.getMaxAmplitude() * 13 / 0x7FFF);
                        } catch (Exception e) {
                            EMLog.e("voice", e.toString());
                            return;
                        }
                        SystemClock.sleep(100);
                    }
                }
            }).start();
        }
        return voiceFilePath;
    }

    /** Stops recording and deletes the file. */
    public void discardRecording() {
        if (recorder != null) {
            isRecording = false;
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // stop() right after start() throws: there is nothing recorded to keep
            }
            recorder.release();
            recorder = null;
            if (file != null && file.exists()) {
                file.delete();
            }
        }
    }

    /** Stops recording and returns its length in seconds, or FILE_INVALID when no file was written. */
    public int stopRecoding() {
        if (recorder == null) {
            return 0;
        }
        isRecording = false;
        recorder.stop();
        recorder.release();
        recorder = null;
        if (!file.isFile() || file.length() == 0) {
            file.delete();
            return FILE_INVALID;
        }
        return (int) (System.currentTimeMillis() - startTime) / 1000;
    }

    public String getVoiceFilePath() {
        return voiceFilePath;
    }
}
