/*
 * Lets the user rate and review an online course, and fills the form with their existing comment
 * if they have one. On start it runs task 0, which fetches the current comment for the course id
 * taken from the "OnlineCourseID" extra; handleAction copies that comment into the rating bar and
 * text fields and keeps it in currentComment. The complete button checks the rating and title,
 * then runs task 1, which sends the form along with the existing comment id, if there is one. On
 * success the activity returns RESULT_OK and closes.
 */
package cn.obsaren.energon.ui.learning;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.api.OnlineCourseRequests;
import cn.obsaren.energon.model.CourseComment;
import cn.obsaren.energon.ui.base.SwipBaseActivity;

import com.talvevo.lib.net.ApiResponse;
import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONObject;

/**
 * 编辑评论
 */

public class EditCommentActivity extends SwipBaseActivity implements View.OnClickListener,NetTask{
    @ViewInject(R.id.edit_comment_back)
    private ImageView backButton;
    @ViewInject(R.id.edit_comment_complete)
    private TextView completeButton;
    @ViewInject(R.id.edit_comment_title)
    private EditText titleEdit;
    @ViewInject(R.id.edit_comment_content)
    private EditText contentEdit;
    @ViewInject(R.id.edit_comment_rating)
    private RatingBar ratingBar;
    /**
     * Filled in by task 0; its id tells task 1 whether an earlier comment exists.
     */
    private CourseComment currentComment;
    private OnlineCourseRequests commentService;
    private String onlineCourseId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_comment;
    }

    @Override
    protected void initData() {
        // Throws if the intent has no extras; both tasks need this id.
        onlineCourseId = (String) getIntent().getExtras().get("OnlineCourseID");
    }

    @Override
    protected void initView() {
        backButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);
    }

    @Override
    protected void afterViewInit() {
        super.afterViewInit();
        startThread(this,0);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.edit_comment_complete://发表评论
                // The rating is cast to an int, so 0.5 stars counts as 0 and is refused.
                if((int)ratingBar.getRating()==0){
                    UiHelper.showLongToast(mActivity,"请对本课程进行评分");
                    break;
                }
                if(StringUtils.isBlank(titleEdit.getText().toString())){
                    UiHelper.showLongToast(mActivity, "评论标题不能为空");
                    break;
                }
                startThread(this, 1);
                break;
            case R.id.edit_comment_back:
                terminate(v);
                break;
        }
    }

    @Override
    public String run(int which) {
        String data = null;
        if(commentService == null){
            commentService = OnlineCourseRequests.getInstance();
        }
        switch(which){
            case 0:
                data = commentService.getComment(onlineCourseId);
                break;
            case 1:
                // data is reused here to carry the existing comment id, or null when there is
                // none, into setComment.
                if(currentComment!=null && !StringUtils.isBlank(currentComment.getCommentId())){
                    data = currentComment.getCommentId();
                }
                String title = titleEdit.getText().toString();
                if(StringUtils.isBlank(title)){
                    UiHelper.showLongToast(mActivity, "评论标题不能为空");
                }
                String content = contentEdit.getText().toString();
                // Sent as a whole number, so 3.5 stars becomes 3.
                int star = (int) ratingBar.getRating();
                data = commentService.setComment(onlineCourseId,data,title,content,star);
                break;
        }
        return data;
    }

    @Override
    public void handleAction(Message msg) {
        String data = (String) msg.obj;
        ApiResponse res = JsonUtil.parseObject(data, ApiResponse.class);
        // A failure in either task hides the loading indicator and shows the server's message.
        if (!res.isSuccess()) {
            UiHelper.hideLoading();
            UiHelper.showToast((Context) this,res.getMessage());
        } else {
            switch (msg.what) {
                case 0:
                    try {
                        JSONObject json = new JSONObject(data);
                        // The comment is read from Data.CurrentCourseComment; any parse problem is
                        // caught below and leaves the form empty.
                        JSONObject courseJson = json.getJSONObject("Data").getJSONObject("CurrentCourseComment");
                        currentComment = JsonUtil.parseObject(courseJson.toString(), CourseComment.class);
                        if(currentComment!=null&&!StringUtils.isBlank(currentComment.getCommentId())){
                            ratingBar.setRating(currentComment.getStar());
                            titleEdit.setText(currentComment.getTitle());
                            contentEdit.setText(currentComment.getContent());
                            // Moves the cursor to the end of the filled-in content.
                            contentEdit.setSelection(currentComment.getContent().length());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    UiHelper.showLongToast(mActivity,"评论成功");
                    // RESULT_OK tells the calling screen that a comment was saved.
                    setResult(RESULT_OK);
                    terminate(contentEdit);
                    break;
            }
        }
    }
}
