package com.baidu.voicerecognition.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Stand-in for the Baidu voice recognition SDK's dialog. There is no speech recognizer here: the
 * dialog takes the words typed into it as what was heard, and on "说完了" hands them to the
 * listener as the recognizer would, ending with a full stop.
 */
public class BaiduASRDigitalDialog extends Dialog {

    private final Bundle params;
    private DialogRecognitionListener listener;
    private EditText etSpeech;

    public BaiduASRDigitalDialog(Activity context, Bundle params) {
        super(context);
        // The params are only stored and never read in this stub, whereas the Baidu dialog takes
        // its api key, language and other recognition settings from them.
        this.params = params;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        etSpeech = new EditText(context);
        Button btnDone = new Button(context);
        btnDone.setText("说完了");
        btnDone.setOnClickListener(v -> finishSpeech());
        layout.addView(etSpeech);
        layout.addView(btnDone);
        setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** The settings the dialog was made with; changes made to it apply to the next show. */
    public Bundle getParams() {
        return params;
    }

    public void setDialogRecognitionListener(DialogRecognitionListener listener) {
        this.listener = listener;
    }

    private void finishSpeech() {
        String heard = etSpeech.getText().toString().trim();
        etSpeech.setText("");
        dismiss();
        if (listener != null && !heard.isEmpty()) {
            ArrayList<String> results = new ArrayList<>();
            results.add(heard + "。");
            Bundle bundle = new Bundle();
            bundle.putStringArrayList(DialogRecognitionListener.RESULTS_RECOGNITION, results);
            listener.onResults(bundle);
        }
    }
}
