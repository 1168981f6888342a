package com.baidu.voicerecognition.android.ui;

import android.os.Bundle;

/**
 * Stand-in for the Baidu voice recognition SDK's DialogRecognitionListener: the candidates
 * arrive under "results_recognition", best first.
 */
public interface DialogRecognitionListener {

    String RESULTS_RECOGNITION = "results_recognition";

    void onResults(Bundle results);
}
