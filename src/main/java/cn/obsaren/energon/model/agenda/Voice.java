/*
 * Describes one voice recording of an agenda by id and length; AgendaInfo stores lists of these in
 * its VoiceJson text.
 */
package cn.obsaren.energon.model.agenda;

import java.io.Serializable;

/**
 * 日程语音
 */
public class Voice implements Serializable {
    private String VoiceId;
    /**
     * An int, so it reads 0 when never set.
     */
    private int VoiceLength;


    public String getVoiceId() {
        return VoiceId;
    }

    public void setVoiceId(String voiceId) {
        VoiceId = voiceId;
    }

    public int getVoiceLength() {
        return VoiceLength;
    }

    public void setVoiceLength(int voiceLength) {
        VoiceLength = voiceLength;
    }

    @Override
    public String toString() {
        return "Voice{" +
                "VoiceId='" + VoiceId + '\'' +
                ", VoiceLength=" + VoiceLength +
                '}';
    }
}
