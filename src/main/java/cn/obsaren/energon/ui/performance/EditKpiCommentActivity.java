/*
 * Collects a free-text KPI comment and posts it to the server, then returns the new comment's id
 * and text to the caller. initData reads the editType, kpiId and commenterId extras, and
 * afterViewInit picks the title and hint from editType. submit calls startThread(this, 0), which
 * leads to run(0) calling KpiRequests.addKpiComment; handleAction then parses the JSON reply and
 * matches msg.what against that same index. On success the activity closes with RESULT_OK, and on
 * a failure reply the server's message is shown as a toast.
 */
package cn.obsaren.energon.ui.performance;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.api.KpiRequests;
import cn.obsaren.energon.ui.base.BaseActivity;

import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.UiHelper;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class EditKpiCommentActivity extends BaseActivity implements View.OnClickListener, NetTask {

    @ViewInject(R.id.iv_back)
    private ImageView backButton;
    @ViewInject(R.id.tv_title)
    private TextView titleView;
    @ViewInject(R.id.et_content)
    private EditText contentEdit;
    @ViewInject(R.id.btn_submit)
    private Button submitButton;

    // 0: self assessment, 1: superior assessment
    private int editType;

    /**
     * Both values are passed unchanged to addKpiComment and are null if the caller did not supply
     * the extras.
     */
    private String kpiId;
    private String commenterId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_kpi_comment;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        editType = intent.getIntExtra("editType", 0);

        kpiId = intent.getStringExtra("kpiId");
        commenterId = intent.getStringExtra("commenterId");
    }

    @Override
    protected void initView() {
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void afterViewInit() {
        // Any other editType leaves the layout's default title and hint.
        switch (editType) {
            case 0:
                titleView.setText("自我点评");
                contentEdit.setHint("请对您的绩效进行自我点评");
                break;
            case 1:
                titleView.setText("上级点评");
                contentEdit.setHint("您可以从以下几方面进行点评：\n1.绩效完成情况\n2.平常工作\n3.人品、专长、潜力给您的感受或体会");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                terminate(v);
                break;
            case R.id.btn_submit:
                UiHelper.hideKeyboard(v);
                submit();
                break;
        }
    }

    private void submit() {
        // Only an empty field is rejected; whitespace-only text passes and is sent.
        if (TextUtils.isEmpty(contentEdit.getText()))
            UiHelper.showShortToast(this, "请填写内容");
        else {
            // Both comment types send the same request, so editType only changes the labels; any
            // other value sends nothing.
            switch (editType){
                case 0:
                case 1:
                    startThread(this, 0);
                    break;
            }
        }
    }

    @Override
    public String run(int index) {
        String result = null;
        switch (index) {
            case 0:
                // The text is read again at send time, and handleAction reads it once more for the
                // result.
                result = KpiRequests.getInstance().addKpiComment(kpiId, contentEdit.getText().toString(),commenterId);
                break;
        }
        return result;
    }

    @Override
    public void handleAction(Message msg) {
        String json = (String) msg.obj;
        try {
            JSONObject jsonObject = new JSONObject(json);
            boolean isSuccess = jsonObject.optBoolean("IsSuccess");
            int resultCode = jsonObject.optInt("ResultCode");
            String message = jsonObject.optString("Message");
            // Both IsSuccess and a ResultCode of 0 are required; if Data is missing, nothing is
            // shown and the screen stays open.
            if (isSuccess && resultCode == 0) {
                JSONObject data = jsonObject.optJSONObject("Data");
                if (data != null) {
                    Intent intent = new Intent();

                    switch (msg.what) {
                        case 0:
                            // commentId comes from the server's KpiCommentID; content is the text
                            // as it was submitted.
                            intent.putExtra("commentId", data.optString("KpiCommentID"));
                            intent.putExtra("content", contentEdit.getText().toString());
                            break;
                    }
                    setResult(Activity.RESULT_OK, intent);
                    terminate(contentEdit);

                }
            } else
                UiHelper.showShortToast(this, message);
        } catch (JSONException e) {
            // A malformed reply is only logged, and the screen stays open without a message.
            e.printStackTrace();
        }
    }
}
