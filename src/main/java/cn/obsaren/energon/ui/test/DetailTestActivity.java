/*
 * Runs one test or survey screen: it loads the test's details, its questions and the user's
 * previous answer sheet over the network, shows the questions one at a time and submits the
 * collected answers. Each request goes through startThread with a request code; run makes the call
 * for that code and returns the raw response, and handleAction gets that response as msg.obj under
 * the same code and updates the screen. Answers are kept in answerMap keyed by question id, filled
 * from the last sheet and by each press of the next button, and code 2 sends its values. The
 * question list and the previous sheet can arrive in either order, so both handlers redraw a
 * question once their data is there.
 */
package cn.obsaren.energon.ui.test;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.adapter.CheckOptionAdapter;
import cn.obsaren.energon.adapter.RadioOptionAdapter;
import cn.obsaren.energon.api.SurveyRequest;
import cn.obsaren.energon.model.AnswerItem;
import cn.obsaren.energon.model.AnswerResultItem;
import cn.obsaren.energon.model.Question;
import cn.obsaren.energon.model.QuestionOption;
import cn.obsaren.energon.model.Test;
import cn.obsaren.energon.ui.base.SwipBaseActivity;
import cn.obsaren.energon.widget.chat.MyListView;

import com.talvevo.lib.net.ApiResponse;
import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.DensityUtil2;
import com.talvevo.lib.util.ImageLoadUtil;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;
import com.talvevo.lib.widget.HorizontalProgressBar;
import com.talvevo.lib.widget.OverScrollView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener for the buttons on the screen and in the submit dialog, and
 * NetTask so that background calls come back through run and handleAction.
 */
public class DetailTestActivity extends SwipBaseActivity implements View.OnClickListener, NetTask {

    @ViewInject(R.id.head_left_btn)
    private ImageView backButton;
    @ViewInject(R.id.head_title)
    private TextView titleView;

    @ViewInject(R.id.detai_test_pb)
    private HorizontalProgressBar progressBar;

    @ViewInject(R.id.detail_test_pre)
    private Button preButton;
    @ViewInject(R.id.detail_test_next)
    private Button nextButton;

    @ViewInject(R.id.question_title)
    private TextView questionTitle;
    @ViewInject(R.id.question_title_img)
    private ImageView questionImage;

    @ViewInject(R.id.radio_question_options)
    private MyListView radioOptions;
    @ViewInject(R.id.check_question_options)
    private MyListView checkOptions;

    @ViewInject(R.id.question_et)
    private EditText answerEdit;

    @ViewInject(R.id.detail_test_scrollview)
    private OverScrollView scrollView;

    // 测验结果
    @ViewInject(R.id.detail_test_result_layout)
    private View resultLayout;
    @ViewInject(R.id.detail_test_result_rate)
    private TextView rateText;
    @ViewInject(R.id.detail_test_result_notice)
    private TextView noticeText;
    @ViewInject(R.id.detail_test_result_face)
    private ImageView faceImage;

    @ViewInject(R.id.detail_test_try_layout)
    private View tryLayout;
    @ViewInject(R.id.detail_test_retry_now)
    private Button retryNowButton;
    @ViewInject(R.id.detail_test_retry_later)
    private Button retryLaterButton;

    @ViewInject(R.id.detail_test_right)
    private ImageView rightIcon;

    // 服务接口
    private SurveyRequest testService;

    /**
     * Test being shown: either passed in as a serializable extra or parsed from the code 0
     * response, and read again by showFailResult.
     */
    private Test test;
    /**
     * Questions in display order; null until the code 1 response arrives, so handlers check it
     * before drawing.
     */
    private List<Question> questions;
    private String testId;
    /**
     * True when the test's type is 1; it chooses between pass/fail results with a score and the
     * survey thank-you view, picks the broadcast, and sets the dialog text.
     */
    private boolean isExam = false;
    /**
     * Set when status is -1 or redoable is 0; it is passed to both option adapters, gates the
     * submit dialog on the last question, and turns off the right/wrong icon.
     */
    private boolean cannotRetry = false;
    /**
     * Answers keyed by question id, so answering the same question twice keeps only the latest
     * entry; written by code 3 and by the next button.
     */
    private Map<String, AnswerItem> answerMap;
    /**
     * Answer sheet from the last attempt, kept for the right/wrong icons; clearing answerMap on
     * retry leaves it as it is.
     */
    private List<AnswerResultItem> resultList;

    /**
     * One-based position of the shown question, so questions.get(currentIndex - 1) is the shown
     * one; with 10 questions the last has currentIndex 10.
     */
    int currentIndex = 1;

    /**
     * Main-thread handler used to post the delayed scroll after a question is drawn.
     */
    private Handler handler = new Handler();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_detail_test;
    }

    /**
     * Reads the extras: a full Test object lets the title and flags be set at once, so only the
     * questions are fetched, while a bare testId needs code 0 for the details as well as code 1.
     * With neither key no request is started.
     */
    @Override
    protected void initData() {
        super.initData();

        Bundle bundle = getIntent().getExtras();

        if (bundle.containsKey("test")) {
            // 从调查和问卷进来的
            test = (Test) bundle.getSerializable("test");
            isExam = (test.getType() == 1);
            if (test.getStatus() == -1 ||
                    test.getRedoable() == 0) {
                cannotRetry = true;
            }

            testId = test.getTestId();

            // 得到试卷试题
            startThread(this, 1);
            // With only an id the title is set later, when code 0 returns.
            titleView.setText(test.getName());
        } else if (bundle.containsKey("testId")) {
            testId = bundle.getString("testId");

            // 获取问卷信息
            startThread(this, 0);
            // 获取问卷试题
            startThread(this, 1, false);
        }

        answerMap = new HashMap<>();
    }

    /**
     * Wires the buttons to onClick and asks for the previous answer sheet (code 3), whose entries
     * preload answerMap.
     */
    @Override
    protected void initView() {
        super.initView();

        findViewById(R.id.head_right_btn).setVisibility(View.GONE);
        backButton.setOnClickListener(this);
        preButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        resultLayout.setOnClickListener(this);
        retryLaterButton.setOnClickListener(this);
        retryNowButton.setOnClickListener(this);

        // 获取上次的答题记录
        startThread(this, 3, false);
    }

    /**
     * Makes the network call for a request code and returns the raw response string for
     * handleAction; an unknown code returns null. The service instance is fetched on first use and
     * then reused.
     */
    @Override
    public String run(int what) {
        if (testService == null) {
            testService = SurveyRequest.getInstance();
        }

        String response = null;
        switch (what) {
            case 0:
                // 获取试卷详情
                response = testService.getSurveyTestDetail(testId);
                break;

            case 1:
                // 考生获取试卷试题
                response = testService.getTestPaper(testId);
                break;

            case 2:
                // 提交答案
                List<AnswerItem> answerItems = new ArrayList<>();

                for (Map.Entry<String, AnswerItem> entry : answerMap.entrySet()) {
                    answerItems.add(entry.getValue());
                }

                response = testService.submitSurveyTest(testId, answerItems);
                break;
            case 3:
                response = testService.getLastAnswerSheet(testId);
                break;
            default:
                break;
        }

        return response;
    }

    /**
     * Parses the common response wrapper first; on failure it dismisses any progress dialog, shows
     * the server message and skips all per-code handling. On success it parses the raw string
     * again as JSON and reads what each code needs under Data.
     */
    @Override
    public void handleAction(Message msg) {
        String response = (String) msg.obj;
        ApiResponse apiResponse = JsonUtil.parseObject(response, ApiResponse.class);

        if (!apiResponse.isSuccess()) {
            UiHelper.dismissDialog();
            UiHelper.showToast((Context) this, apiResponse.getMessage());
        } else {
            JSONObject data;

            switch (msg.what) {
                case 0:
                    // 获取问卷信息
                    try {
                        // Details sit under Data.SurveyTestInfo; the flags are worked out the same
                        // way as in initData.
                        data = new JSONObject(response).getJSONObject("Data").getJSONObject("SurveyTestInfo");
                        test = JsonUtil.parseObject(data.toString(), Test.class);

                        titleView.setText(test.getName());

                        if (test.getStatus() == -1 || test.getRedoable() == 0) {
                            cannotRetry = true;
                        }

                        isExam = (test.getType() == 1);
                        // The toast appears when cannotRetry is false, that is when status is not
                        // -1 and redoable is not 0.
                        if (!cannotRetry) {
                            UiHelper.showToast(mActivity, "本次不能重复参加，您已经参加过了。");
                        }
                        // The questions (code 1) may have come first and were drawn without these
                        // flags; draw the shown one again with them.
                        if (!CollectionUtil.isEmpty(questions)) {
                            showQuestion(currentIndex - 1);
                        }
                    } catch (JSONException e) {
                        // A malformed body only logs the stack trace; the screen stays as it was.
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    // 获取试题
                    try {
                        data = new JSONObject(response).getJSONObject("Data");
                        JSONArray array = data.getJSONArray("QuesQuestionList");
                        questions = JsonUtil.parseList(array.toString(), Question.class);

                        // With no questions the screen closes itself one second after the toast.
                        if (CollectionUtil.isEmpty(questions)) {
                            UiHelper.showToast(mActivity, "暂无试题，敬请期待");
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    terminate(null);
                                }
                            }, 1000);
                        } else {
                            // Questions may arrive after the previous sheet, so drawing the first
                            // one here picks up any preloaded answers.
                            showQuestion(0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;

                case 2:
                    // 提交答案
                    try {
                        // IsPassed and Score are read from Data; the cast truncates the score
                        // toward zero, so 87.6 becomes 87.
                        int isPased = new JSONObject(response).getJSONObject("Data").getInt("IsPassed");
                        double rate = new JSONObject(response).getJSONObject("Data").getDouble("Score");
                        int score = (int) rate;

                        // In an exam, IsPassed 0 shows the fail view and 1 the pass view; any
                        // other value shows neither, but the completion broadcast is still sent.
                        if (isExam) {
                            if (isPased == 0) {
                                showFailResult(score);
                            } else if (isPased == 1) {
                                showPassResult(score);
                            }

                            // 发送测验完成的广播
                            Intent intent = new Intent("cn.jit.test_complete");
                            // Exams send the test_complete action; surveys send survey_complete
                            // below.
                            sendBroadcast(intent);
                        } else {
                            showSubmitSuccess();

                            Intent intent = new Intent("cn.jit.survey_complete");
                            sendBroadcast(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;

                case 3:
                    // 上次的答题记录
                    try {
                        data = new JSONObject(response).getJSONObject("Data");
                        JSONArray array = data.getJSONArray("AnswerList");
                        resultList = JsonUtil.parseList(array.toString(), AnswerResultItem.class);

                        if (!CollectionUtil.isEmpty(resultList)) {
                            // 根据结果加载数据
                            for (AnswerResultItem item : resultList) {
                                // Each previous answer becomes an AnswerItem under its question
                                // id, so a later duplicate id overwrites an earlier one.
                                AnswerItem answerItem = new AnswerItem();
                                answerItem.setAnswer(item.getAnswer());
                                answerItem.setQuestionId(item.getQuestionId());

                                answerMap.put(item.getQuestionId(), answerItem);
                            }
                        }

                        // Redraws from the first question only if the questions are loaded;
                        // otherwise code 1 does so when they arrive.
                        if (!CollectionUtil.isEmpty(questions)) {
                            showQuestion(0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Survey outcome: reuses the result panel with the rate line hidden and no retry choices.
     */
    private void showSubmitSuccess() {
        resultLayout.setVisibility(View.VISIBLE);
        rateText.setVisibility(View.GONE);
        faceImage.setImageResource(R.drawable.test_smile);
        noticeText.setText("提交成功，感谢您参加本次问卷");
        tryLayout.setVisibility(View.GONE);
    }

    /**
     * 显示通过结果
     *
     * @param score
     */
    private void showPassResult(int score) {
        resultLayout.setVisibility(View.VISIBLE);
        // score is already a whole percentage here, so 87 shows as 答题正确率：87%.
        rateText.setText("答题正确率：" + score + "%");
        faceImage.setImageResource(R.drawable.test_smile);
        noticeText.setText("恭喜您通过了本次考试");
        tryLayout.setVisibility(View.GONE);
    }

    /**
     * 显示未通过结果
     *
     * @param score
     */
    private void showFailResult(int score) {
        resultLayout.setVisibility(View.VISIBLE);
        rateText.setText("答题正确率：" + score + "%");
        faceImage.setImageResource(R.drawable.test_failure);
        noticeText.setText("抱歉，您没有通过本次考试");

        // 是否可以重新尝试
        if (test.getRedoable() == 0) {
            tryLayout.setVisibility(View.VISIBLE);
        } else {
            tryLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 显示问题
     *
     * @param index
     */
    private void showQuestion(int index) {
        // 是否可以提交
        if (index == questions.size() - 1) {
            nextButton.setText("提交");
        } else {
            nextButton.setText("下一题");
        }

        // index is zero-based while currentIndex and the progress bar are one-based: index 0 shows
        // as 1 and sets progress to 1.
        currentIndex = index + 1;
        progressBar.setProgress(currentIndex);

        Question question = questions.get(index);
        // A saved answer, from the last sheet or an earlier next press, is put back into the
        // widgets below; null means the question has no answer yet.
        AnswerItem answerItem = answerMap.get(question.getId());

        questionTitle.setText(currentIndex + "." + question.getDesc());

        // 显示题干的图片
        if (!StringUtils.isBlank(question.getMedia()) && question.getMediaType() == 1) {
            questionImage.setVisibility(View.VISIBLE);
            ImageLoadUtil.load(this.mActivity, questionImage, question.getMedia());
        } else {
            questionImage.setVisibility(View.GONE);
        }

        // Hidden first, so the icon shows only when one of the result checks below turns it on.
        rightIcon.setVisibility(View.GONE);
        if (question.getType() == 1) {
            // 单选题
            radioOptions.setVisibility(View.VISIBLE);
            checkOptions.setVisibility(View.GONE);
            answerEdit.setVisibility(View.GONE);

            // A new adapter on each draw drops any unsaved selection; only what is in answerMap
            // comes back.
            RadioOptionAdapter adapter = new RadioOptionAdapter(mActivity, question.getOptionList(), cannotRetry);
            radioOptions.setAdapter(adapter);

            // 更新答案
            if (answerItem != null) {
                // Single answers are stored as an option letter; subtracting 65, the code of 'A',
                // maps "A" to 0 and "C" to 2. Only the first character is used.
                adapter.setSelectedIndex((int) answerItem.getAnswer().charAt(0) - 65);
                adapter.notifyDataSetChanged();
            }

            // 判断对错
            if (!cannotRetry && isExam && !CollectionUtil.isEmpty(resultList)) {
                // The question counts as right if any item in the previous sheet has its id and
                // IsCorrect 1; with no such item the wrong icon is shown.
                boolean isRight = false;
                for (AnswerResultItem item : resultList) {
                    if (item.getQuestionId().equals(question.getId()) && item.getIsCorrect() == 1) {
                        isRight = true;
                    }
                }
                rightIcon.setVisibility(View.VISIBLE);
                if (isRight) {
                    rightIcon.setImageResource(R.drawable.correct_icon);
                } else {
                    rightIcon.setImageResource(R.drawable.wrong_icon);
                }
            }
        } else if (question.getType() == 2 || question.getType() == 3) {
            // 多选题
            radioOptions.setVisibility(View.GONE);
            checkOptions.setVisibility(View.VISIBLE);
            answerEdit.setVisibility(View.GONE);
            CheckOptionAdapter adapter = new CheckOptionAdapter(mActivity, question.getOptionList(), cannotRetry);
            checkOptions.setAdapter(adapter);

            // 更新答案
            if (answerItem != null) {
                // Multi answers are comma-separated letters, so "A,C" becomes positions 0 and 2.
                String[] selected = answerItem.getAnswer().split(",");
                List<Integer> positions = new ArrayList<>();
                for (String s : selected) {
                    positions.add((int) s.charAt(0) - 65);
                }

                adapter.setSelected(positions);
                adapter.notifyDataSetChanged();
            }

            // 显示结果
            if (question.getType() == 2 && !cannotRetry && isExam && !CollectionUtil.isEmpty(resultList)) {
                // Only type 2 gets the icon; type 3 uses the same check-box list but shows no
                // right/wrong mark.
                boolean isRight = false;
                for (AnswerResultItem item : resultList) {
                    if (item.getQuestionId().equals(question.getId()) && item.getIsCorrect() == 1) {
                        isRight = true;
                    }
                }
                rightIcon.setVisibility(View.VISIBLE);
                if (isRight) {
                    rightIcon.setImageResource(R.drawable.correct_icon);
                } else {
                    rightIcon.setImageResource(R.drawable.wrong_icon);
                }
            }
        } else if (question.getType() == 4) {
            // 简答题目
            radioOptions.setVisibility(View.GONE);
            checkOptions.setVisibility(View.GONE);
            answerEdit.setVisibility(View.VISIBLE);
            // Without a saved answer the field keeps whatever text it already holds.
            if (answerItem != null) {
                answerEdit.setText(answerItem.getAnswer());
            }
        } else if (question.getType() == 5) {
            // 满意度
            List<QuestionOption> options = new ArrayList<>();
            // Satisfaction uses five fixed options lettered A to E with labels 1 to 5, not the
            // question's own option list.
            for (int i = 0; i < 5; i++) {
                QuestionOption option = new QuestionOption();
                option.setIndex(String.valueOf((char) (i + 65)));
                option.setText(String.valueOf(i + 1));
                options.add(option);
            }

            radioOptions.setVisibility(View.VISIBLE);
            checkOptions.setVisibility(View.GONE);
            answerEdit.setVisibility(View.GONE);

            RadioOptionAdapter adapter = new RadioOptionAdapter(mActivity, options, cannotRetry);
            radioOptions.setAdapter(adapter);

            if (answerItem != null) {
                // 更新结果
                int selected = Integer.parseInt(answerItem.getAnswer());
                adapter.setSelectedIndex(selected - 1);
                adapter.notifyDataSetChanged();
            }
        }

        // 滚动试题区域到顶部
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 到达目标位置
                int offset = DensityUtil2.dip2px(mActivity, 15);
                scrollView.scrollTo(questionTitle.getLeft(), questionTitle.getTop() - offset);
            }
        }, 100);
    }

    /**
     * Handles the back button, paging, the retry choices and the submit dialog's buttons;
     * resultLayout is registered too but has no case, so a tap on it does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left_btn:
                terminate(v);
                break;

            case R.id.detail_test_pre:
                // 前一题
                if (currentIndex > 1) {
                    // currentIndex - 2 is the zero-based index of the previous question; going
                    // back does not save the current widgets, since only the next button writes
                    // answerMap.
                    showQuestion(currentIndex - 2);
                }
                break;

            case R.id.detail_test_next:
                // Builds an answer for the shown question from its widgets; a missing selection or
                // blank text shows a toast and returns before anything is saved or the page
                // changes.
                Question question = questions.get(currentIndex - 1);
                AnswerItem answerItem = new AnswerItem();
                answerItem.setQuestionId(question.getId());

                switch (question.getType()) {
                    case 1:
                        RadioOptionAdapter radioOptionAdapter = (RadioOptionAdapter) radioOptions.getAdapter();
                        int selected = radioOptionAdapter.getSelectedIndex();
                        if (selected == -1) {
                            UiHelper.showLongToast(mActivity, "请选择");
                            return;
                        } else {
                            // Stores the option's own index string, not its position.
                            answerItem.setAnswer(question.getOptionList().get(selected).getIndex());
                        }
                        break;

                    case 2:
                    case 3:
                        CheckOptionAdapter checkOptionAdapter = (CheckOptionAdapter) checkOptions.getAdapter();
                        List<Integer> indexs = checkOptionAdapter.getSelected();
                        if (indexs.size() == 0) {
                            UiHelper.showLongToast(mActivity, "请选择");
                            return;
                        } else {
                            StringBuffer stringBuffer = new StringBuffer();
                            for (Integer integer : indexs) {
                                // Letters follow the adapter's order and the trailing comma is
                                // dropped, so positions [0, 2] over options A, B, C give "A,C".
                                stringBuffer.append(question.getOptionList().get(integer).getIndex());
                                stringBuffer.append(",");
                            }
                            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                            answerItem.setAnswer(stringBuffer.toString());
                        }
                        break;

                    case 4:
                        // 简答题目
                        String answer = answerEdit.getText().toString();
                        if (StringUtils.isBlank(answer)) {
                            UiHelper.showLongToast(mActivity, "请填写");
                            return;
                        } else {
                            answerItem.setAnswer(answer);
                            // Cleared so the next text question starts empty unless it has a saved
                            // answer.
                            answerEdit.setText("");
                        }
                        break;

                    case 5:
                        // 满意度题
                        radioOptionAdapter = (RadioOptionAdapter) radioOptions.getAdapter();
                        selected = radioOptionAdapter.getSelectedIndex();
                        if (selected == -1) {
                            UiHelper.showLongToast(mActivity, "请选择");
                            return;
                        } else {
                            // Position 2 is stored as "3", matching the 1 to 5 labels.
                            answerItem.setAnswer(String.valueOf(selected + 1));
                        }

                        break;
                }

                // On the last question the dialog opens only when cannotRetry is true; otherwise a
                // toast is shown and nothing is sent. A type outside 1 to 5 gets no answer text
                // but is still stored.
                if (currentIndex == questions.size()) {
                    // 如果是最后一题，提交试题
                    if (cannotRetry) {
                        showSubmitDialog();
                    } else {
                        UiHelper.showToast(mActivity, "本次不能重复参加，您已经参加过了。");
                    }
                }

                // Saved after the dialog opens but before its confirm can be tapped, so the final
                // answer is included in the code 2 request.
                answerMap.put(question.getId(), answerItem);

                // Advances only when not on the last question; currentIndex is one-based, so
                // passing it shows the next one.
                if (currentIndex < questions.size()) {
                    showQuestion(currentIndex);
                }

                break;

            case R.id.detail_test_retry_now:
                // 立刻重测
                resultLayout.setVisibility(View.GONE);
                // Only the answers are cleared; resultList, and with it the right/wrong icons,
                // stays from the earlier sheet.
                answerMap.clear();

                showQuestion(0);
                break;

            case R.id.detail_test_retry_later:
                terminate(v);
                break;

            case R.id.download_cancel:
                // 取消
                submitDialog.dismiss();
                break;

            case R.id.download_confirm:
                // 确认交卷
                startThread(this, 2);
                submitDialog.dismiss();
                break;
        }
    }

    // 交卷对话框
    private Dialog submitDialog;
    private Button cancelButton;
    private Button confirmButton;

    /**
     * Builds the dialog once and reuses it, so its message comes from isExam at the first build
     * and a later change does not alter it. The window is full width, and both buttons go through
     * onClick.
     */
    public void showSubmitDialog() {
        if (null == submitDialog) {
            submitDialog = new Dialog(this, R.style.download_dialog);
            submitDialog.setCanceledOnTouchOutside(true);
            Window window = submitDialog.getWindow();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.x = 0;
            lp.y = 0;
            window.setAttributes(lp);

            submitDialog.setContentView(R.layout.dialog_download_course);
            cancelButton = (Button) submitDialog.findViewById(R.id.download_cancel);
            confirmButton = (Button) submitDialog.findViewById(R.id.download_confirm);

            cancelButton.setOnClickListener(this);
            confirmButton.setOnClickListener(this);

            if (isExam) {
                ((TextView) submitDialog.findViewById(R.id.download_notice))
                        .setText("您已经完成本次考试的所有题目，\n\n是否提交试卷完成本次考试。");
            } else {
                ((TextView) submitDialog.findViewById(R.id.download_notice))
                        .setText("您已经完成本次问卷的所有问题，\n\n是否提交本次问卷。");
            }

            // A tap on the layout around the buttons closes the dialog without submitting.
            submitDialog.findViewById(R.id.download_confirm_layout)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            submitDialog.dismiss();
                        }
                    });
        }
        submitDialog.show();
    }
}
