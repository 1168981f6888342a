/*
 * Shows one agenda entry with its comments, lets the user change its executor, participants,
 * times, reminder, repeat rule and location, and saves it, deletes it or adds a comment through
 * background network calls. The entry comes either as a serialized object in the intent or as a
 * bare id; with only the id, afterViewInit fetches it with ACTION_DETAIL before anything is bound.
 * Each action code passed to startThread reaches run, which returns the raw JSON reply, and
 * handleAction switches on msg.what against the same codes to rebind views or update the local
 * store through persistAgenda. Edits only change the shared agenda object and its views until save
 * sends the whole object.
 */
package cn.obsaren.energon.ui.agenda;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.adapter.CommentAdapter;
import cn.obsaren.energon.api.AgendaApi;
import cn.obsaren.energon.api.FileRequest;
import cn.obsaren.energon.helper.EnergonDao;
import cn.obsaren.energon.helper.ExpressionPanel;
import cn.obsaren.energon.helper.VoicePlayer;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.CommentBean;
import cn.obsaren.energon.model.Contact;
import cn.obsaren.energon.model.GroupUser;
import cn.obsaren.energon.model.GroupUsers;
import cn.obsaren.energon.model.Option;
import cn.obsaren.energon.model.PointItem;
import cn.obsaren.energon.model.agenda.AgendaInfo;
import cn.obsaren.energon.model.agenda.RemindTimeType;
import cn.obsaren.energon.model.agenda.Review;
import cn.obsaren.energon.model.agenda.Voice;
import cn.obsaren.energon.reslib.widget.ninegrid.NineGridImageInfo;
import cn.obsaren.energon.reslib.widget.ninegrid.NineGridView;
import cn.obsaren.energon.reslib.widget.ninegrid.preview.NineGridPreviewAdapter;
import cn.obsaren.energon.ui.base.BaseActivity;
import cn.obsaren.energon.ui.chat.MultiSelectOwnerActivity;
import cn.obsaren.energon.ui.common.PositionActivity;
import cn.obsaren.energon.ui.crm.OptionActivity;
import cn.obsaren.energon.ui.crm.SelectOwnerActivity;
import cn.obsaren.energon.view.SelectionDialog;
import cn.obsaren.energon.widget.MyTextView;

import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.DateUtil;
import com.talvevo.lib.util.GlideImageLoader2;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;
import com.talvevo.lib.widget.wheelview.DateTimeWheelView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own NetTask, so run builds the request for each action code and handleAction
 * consumes the reply for it.
 */
public class AgendaDetailActivity extends BaseActivity implements View.OnClickListener, NetTask {

    // Handler Action
    private static final int ACTION_UPDATE = 0;
    /**
     * These codes are also the values handleAction compares msg.what against, so each one must
     * stay distinct.
     */
    private static final int ACTION_DELETE = 1;
    private static final int ACTION_REVIEW = 2;
    private static final int ACTION_DETAIL = 3;

    // View Injection
    @ViewInject(R.id.iv_back)
    private ImageView backButton;
    @ViewInject(R.id.tv_delete)
    private TextView deleteButton;
    @ViewInject(R.id.tv_save)
    private TextView saveButton;
    // 评论相关
    @ViewInject(R.id.btn_showEmoticons)
    private ImageButton showEmoticonsButton;
    @ViewInject(R.id.btn_hideEmoticons)
    private ImageButton hideEmoticonsButton;
    @ViewInject(R.id.btn_send)
    private Button sendButton;
    @ViewInject(R.id.et_comment)
    private EditText commentInput;
    @ViewInject(R.id.vp_emoticons)
    private ViewPager emoticonPager;

    // 日程信息 bindAgendaViews
    @ViewInject(R.id.iv_posterAvatar)
    private ImageView posterAvatar;
    @ViewInject(R.id.tv_posterName)
    private TextView posterName;
    @ViewInject(R.id.iv_voiceIcon)
    private ImageView voiceIcon;
    @ViewInject(R.id.tv_voiceLength)
    private TextView voiceLengthText;
    @ViewInject(R.id.tv_postTime)
    private TextView postTimeText;
    @ViewInject(R.id.tv_content)
    private MyTextView contentText;
    @ViewInject(R.id.ngv_images)
    private NineGridView imageGrid;
    @ViewInject(R.id.tv_executor)
    private TextView executorText;
    @ViewInject(R.id.tv_participant)
    private TextView participantText;
    @ViewInject(R.id.tv_startTime)
    private TextView startTimeText;
    @ViewInject(R.id.tv_endTime)
    private TextView endTimeText;
    @ViewInject(R.id.tv_remindTime)
    private TextView remindTimeText;
    @ViewInject(R.id.tv_repeatCycle)
    private TextView repeatCycleText;
    @ViewInject(R.id.tv_repeatEndTime)
    private TextView repeatEndText;
    @ViewInject(R.id.tv_location)
    private TextView locationText;
    // 评论信息 bindCommentViews
    @ViewInject(R.id.lv_comments)
    private ListView commentList;
    /**
     * The popup is built on the first date pick and then reused, and pickerAnchor records which
     * text view the current pick belongs to, because the OK handler created on that first call
     * reads this field rather than any view it captured.
     */
    private PopupWindow popupWindow;
    private View pickerAnchor;

    /**
     * Taken from the serialized agenda when there is one, otherwise from the agendaId extra, and
     * used by the detail, delete and review requests and by the local delete.
     */
    private String agendaId;
    private String currentUserId;

    /**
     * Stays null until the intent or a successful detail reply supplies it, while the click
     * handlers, setPickedTime and onActivityResult dereference it and edit it in place until save.
     */
    private AgendaInfo agenda;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_agenda_detail;
    }

    @Override
    protected boolean isNotCheckNetwork() {
        return true;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // A serialized agenda takes priority over the agendaId extra.
        agenda = (AgendaInfo)intent.getSerializableExtra("agenda");
        if (agenda != null) {
            agendaId = agenda.getAgendaId();
        }
        else
            agendaId = intent.getStringExtra("agendaId");
        // 当前user编号
        currentUserId =
            MyApplication.getInstance().getCachedUserId();
        // 绑定评论栏表情主键盘与键盘切换
        new ExpressionPanel(this, commentInput, emoticonPager).show();
    }

    @Override
    protected void initView() {
        // click event
        backButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        showEmoticonsButton.setOnClickListener(this);
        hideEmoticonsButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        // Tapping the input switches back from the emoticon pager to the soft keyboard.
        commentInput.setOnClickListener(this);
        executorText.setOnClickListener(this);
        participantText.setOnClickListener(this);
        startTimeText.setOnClickListener(this);
        endTimeText.setOnClickListener(this);
        remindTimeText.setOnClickListener(this);
        repeatCycleText.setOnClickListener(this);
        repeatEndText.setOnClickListener(this);
        locationText.setOnClickListener(this);
    }

    @Override
    protected void afterViewInit() {
        // Without an agenda the views stay unbound until the ACTION_DETAIL reply arrives, and
        // handleAction then binds both parts.
        if (agenda != null) {
            bindAgendaViews();
            bindCommentViews();
        }
        else {
            startThread(this, ACTION_DETAIL);
        }
    }

    /**
     * Copies the agenda into every view, both on start and after a detail fetch. Poster and
     * executor names and the avatar come from the application's contact cache, looked up by the
     * creator and owner user ids rather than read from the agenda.
     */
    private void bindAgendaViews() {
        // 删除:如果创建者是自已可以删除
        deleteButton.setVisibility(currentUserId.equals(agenda.getCreateBy()) ? View.VISIBLE
            : View.GONE);
        // 编辑:保存
        saveButton.setVisibility(View.VISIBLE);
        // 日程信息
        Contact poster =
            MyApplication.getInstance().findContact(agenda.getCreateBy());
        GlideImageLoader2
            .loadWithPlaceholderAndError(this, posterAvatar,
                poster.getHighImageUrl(), 0, R.drawable.sample_avatar, R.drawable.sample_avatar);
        posterName.setText(poster.getUser_name());
        // The post time line shows the agenda's start time.
        postTimeText.setText(agenda.getStartTime());
        // Only the first voice clip is shown, and a length of 12 is printed as 12 followed by a
        // double quote mark.
        if (!agenda.getVoiceList().isEmpty()) {
            Voice voice = agenda.getVoiceList().get(0);
            voiceIcon.setVisibility(View.VISIBLE);
            voiceLengthText.setVisibility(View.VISIBLE);
            voiceLengthText.setText(String.format("%s\"", voice.getVoiceLength()));
            voiceIcon.setOnClickListener(new VoicePlayer(FileRequest.getInstance().buildAudioUrl(
                voice.getVoiceId()), voiceIcon, this));
        }
        else {
            voiceIcon.setVisibility(View.GONE);
            voiceLengthText.setVisibility(View.GONE);
        }
        contentText.setSmiledText(agenda.getAgendaTitle());
        // Each image path gives a thumbnail url built with size 140 and a large url built with
        // size argument 0, and the preview grid uses both. An empty list hides the grid.
        if (!agenda.getImageList().isEmpty()) {
            ArrayList<NineGridImageInfo> imageList = new ArrayList<>();
            for (String picUrl : agenda.getImageList()) {
                NineGridImageInfo item = new NineGridImageInfo();
                item.setThumbnailUrl(FileRequest.getInstance().buildImageUrl(picUrl, 140));
                item.setBigImageUrl(FileRequest.getInstance().buildImageUrl(picUrl, 0));
                imageList.add(item);
            }
            imageGrid.setAdapter(new NineGridPreviewAdapter(this, imageList));
        }
        else {
            imageGrid.setVisibility(View.GONE);
        }
        // 日程信息:编辑选项
        Contact executor =
            MyApplication.getInstance().findContact(agenda.getOwner());
        executorText.setText(executor.getUser_name());
        // The count is the size of the partner list, which after a participant pick also includes
        // the creator.
        participantText.setText(String.format("%s位参与者", agenda.getPartnerList().size()));
        startTimeText.setText(agenda.getStartTime());
        endTimeText.setText(agenda.getEndTime());
        remindTimeText.setText(RemindTimeType.getValue(agenda.getRemindTimeCode()));
        // Type codes 1 to 4 map to the labels in the same order as the repeat cycle dialog's
        // array, and any other value gets the type 0 label, so a dialog position can be stored
        // straight as the type.
        int repeatType = agenda.getRepeatType();
        repeatCycleText
            .setText(repeatType == 4 ? "每年"
                : repeatType == 3 ? "每月"
                    : repeatType == 2 ? "每周" : repeatType == 1 ? "每天" : "永不");
        ((ViewGroup)repeatEndText.getParent())
            .setVisibility(repeatType == 0 ? View.GONE : View.VISIBLE);
        // 重复完成日期是日期,还是永不
        String repeatEnd = agenda.getRepeatEnd();
        // The sentinel 0001-01-01 00:00:00 means no end date and shows the same label as repeat
        // type 0. The end row's parent is hidden whenever the type is 0.
        repeatEndText.setText("0001-01-01 00:00:00".equals(repeatEnd) ? "永不" : repeatEnd);
        locationText.setText(agenda.getLocation());
    }

    /**
     * Rebuilds the whole comment list from the agenda's reviews, copying reviewer, post time and
     * content into a CommentBean, and sets a new adapter on each call. The agenda must carry a
     * non-null review list.
     */
    private void bindCommentViews() {
        List<Review> reivewList = agenda.getReivewList();
        List<CommentBean> list = new ArrayList<>();
        for (Review item : reivewList) {
            CommentBean bean = new CommentBean();
            bean.setReviewer(item.getReviewer());
            bean.setCreateTime(item.getPostTime());
            bean.setContent(item.getContent());
            list.add(bean);
        }
        commentList.setAdapter(new CommentAdapter(this, list));
    }

    /**
     * The request codes passed to the picker activities here are the ones onActivityResult
     * switches on: 0 is executor, 1 participants, 2 reminder and 3 location.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_back:
            terminate(v);
            break;
        // 选择执行人
        case R.id.tv_executor:
            Bundle executorBundle = new Bundle();
            executorBundle.putString("title", "执行者");
            executorBundle.putBoolean("isContainsUser", true);
            // The current owner id and its displayed name are passed along only when an owner is
            // set.
            if (agenda.getOwner() != null) {
                executorBundle.putString("contactId", agenda.getOwner());
                executorBundle.putString("contactName", executorText.getText()
                    .toString());
            }
            UiHelper.startActivityForResultWithBundle(this, SelectOwnerActivity.class,
                executorBundle, 0);
            break;
        // 参与人
        case R.id.tv_participant:
            Bundle participantBundle = new Bundle();
            // Participants go to the multi-select screen as GroupUsers that carry only user ids.
            participantBundle.putSerializable("users",
                toGroupUsers(agenda.getPartnerList()));
            participantBundle.putString("title", "日程参与者");
            participantBundle.putBoolean("isContainsUser", true);
            UiHelper.startActivityForResultWithBundle(this,
                MultiSelectOwnerActivity.class, participantBundle, 1);
            break;
        case R.id.tv_startTime:
        // Start and end share one picker, and setPickedTime decides which field to fill from
        // pickerAnchor.
        case R.id.tv_endTime:
            showDateTimePicker(v);
            break;
        // 提醒时间
        case R.id.tv_remindTime:
            Bundle remindTimeBundle = new Bundle();
            remindTimeBundle.putString("title", "提醒时间");
            remindTimeBundle.putSerializable("options",
                RemindTimeType.ConvertOptions());
            UiHelper.startActivityForResultWithBundle(this,
                OptionActivity.class, remindTimeBundle, 2);
            break;
        // 重复周期
        case R.id.tv_repeatCycle:
            SelectionDialog dialog = new SelectionDialog(this);
            dialog.setTitleText("重复周期");
            // The array index is saved directly as the repeat type, so this order must match the
            // labels in bindAgendaViews.
            final String[] repeatCycles = { "永不", "每天", "每周", "每月", "每年" };
            dialog.addItems(repeatCycles);
            dialog.setListener(new SelectionDialog.OnItemChosenListener() {

                @Override
                public void onItemChosen(View v, int position) {
                    dialog.dismiss();
                    repeatCycleText.setText(repeatCycles[position]);
                    ((ViewGroup)repeatEndText.getParent())
                        .setVisibility(position == 0 ? View.GONE : View.VISIBLE);
                    agenda.setRepeatType(position);
                    // Position 0 resets the end to the sentinel and clears any error on the end
                    // text. Any other position writes back the stored end, or the sentinel date
                    // when it is blank, cut to 16 characters because setPickedTime appends seconds
                    // again: yyyy-MM-dd HH:mm:ss becomes yyyy-MM-dd HH:mm and is stored as
                    // yyyy-MM-dd HH:mm:ss. That call also reruns the start and end check.
                    if (position == 0) {
                        agenda.setRepeatEnd("0001-01-01 00:00:00");
                        repeatEndText.setError(null);
                    }
                    else {
                        String repeatEnd = agenda.getRepeatEnd();
                        setPickedTime(
                            repeatEndText,
                            StringUtils.isBlank(repeatEnd) ? "0001-01-01 00:00"
                                : repeatEnd.length() > 16 ? repeatEnd.substring(0, 16) : repeatEnd);
                    }
                }
            });
            dialog.show();
            break;
        // 重复结束日期
        case R.id.tv_repeatEndTime:
            SelectionDialog dialog2 = new SelectionDialog(this);
            dialog2.setTitleText("重复结束日期");
            // Position 0 clears the end to the sentinel. Position 1 opens the picker anchored on
            // repeatEndText, so the picked time is stored as the repeat end.
            dialog2.addItems("永不", "于日期");
            dialog2.setListener(new SelectionDialog.OnItemChosenListener() {

                @Override
                public void onItemChosen(View v, int position) {
                    dialog2.dismiss();
                    if (position == 0) {
                        repeatEndText.setText("永不");
                        agenda.setRepeatEnd("0001-01-01 00:00:00");
                        repeatEndText.setError(null);
                    }
                    else
                        showDateTimePicker(repeatEndText);
                }
            });
            dialog2.show();
            break;
        // 选择位置
        case R.id.tv_location:
            Bundle locationBundle = new Bundle();
            locationBundle.putBoolean("isJustCheck", false);
            locationBundle.putBoolean("isChangePos", true);
            locationBundle.putString("address", locationText.getText().toString());
            UiHelper.startActivityForResultWithBundle(this, PositionActivity.class,
                locationBundle, 3);
            break;
        // 删除
        case R.id.tv_delete:
            // The local row is removed and the screen closed only after a successful reply, inside
            // persistAgenda.
            startThread(this, ACTION_DELETE);
            break;
        // 保存
        case R.id.tv_save:
            // Save is refused while setPickedTime has marked the end time with an error, which
            // happens when the time comparison gives zero or less.
            if (endTimeText.getError() != null) {
                UiHelper.showShortToast(this, "结束时间不可大于开始时间");
                return;
            }
            startThread(this, ACTION_UPDATE);
            break;
        // 聚焦文字后
        case R.id.et_comment:
            hideEmoticons();
            UiHelper.showKeyboard(v);
            break;
        // 聚焦表情包后
        case R.id.btn_showEmoticons:
            showEmoticons();
            UiHelper.hideKeyboard(v);
            break;
        // 取消聚焦表情包后
        case R.id.btn_hideEmoticons:
            hideEmoticons();
            UiHelper.hideKeyboard(v);
            break;
        // 评论
        case R.id.btn_send:
            // Whitespace-only text is not sent. run reads the input again on the worker and
            // handleAction reads it once more to build the local review, so the text must stay in
            // the box until the reply is handled, where it is cleared.
            if (!commentInput.getText().toString().trim().isEmpty())
                startThread(this, ACTION_REVIEW);
            break;
        default:
            break;
        }
    }

    /**
     * Runs on the worker that startThread starts and returns the server's raw JSON, or null for an
     * unknown code. An update sends the whole edited agenda through createAgenda.
     */
    @Override
    public String run(int action) {
        String result = null;
        switch (action) {
        case ACTION_DETAIL:
            result = AgendaApi.getInstance().queryAgendaDetail(agendaId);
            break;
        case ACTION_DELETE:
            result = AgendaApi.getInstance().removeAgenda(agendaId);
            break;
        case ACTION_UPDATE:
            result = AgendaApi.getInstance().createAgenda(agenda);
            break;
        case ACTION_REVIEW:
            result =
                AgendaApi.getInstance().createAgendaReview(agendaId, commentInput.getText().toString());
        }
        return result;
    }

    @Override
    public void handleAction(Message msg) {
        // A null reply is parsed as an empty object, whose missing IsSuccess reads as false, so it
        // ends in the retry toast.
        String response = "{}";
        if (msg.obj != null)
            response = (String)msg.obj;
        try {
            JSONObject object = new JSONObject(response);
            boolean IsSuccess = object.optBoolean("IsSuccess");
            int ResultCode = object.optInt("ResultCode");
            String Message = object.optString("Message");
            // Success needs IsSuccess true and ResultCode 0, and optInt gives 0 when the key is
            // absent. If the Data object is missing, nothing happens at all.
            if (IsSuccess && ResultCode == 0) {
                JSONObject data = object.optJSONObject("Data");
                if (data != null) {
                    switch (msg.what) {
                    case ACTION_DETAIL:
                        // If AgendaInfo does not parse to an object, agenda stays null and the
                        // views stay unbound.
                        agenda =
                            JsonUtil.fromJson(data.optString("AgendaInfo"), AgendaInfo.class);
                        if (agenda != null) {
                            bindAgendaViews();
                            bindCommentViews();
                        }
                        break;
                    case ACTION_DELETE:
                        persistAgenda(ACTION_DELETE);
                        break;
                    case ACTION_UPDATE:
                        // The local copy is written only when the current user is the creator, the
                        // owner or in the partner list. Otherwise the server reply is accepted but
                        // nothing is stored locally.
                        if (agenda.getCreateBy().equals(currentUserId)
                            || currentUserId.equals(agenda.getOwner())
                            || agenda.getPartnerList().contains(currentUserId)) {
                            persistAgenda(ACTION_UPDATE);
                        }
                        break;
                    case ACTION_REVIEW:
                        // The new review is built locally from the returned ReviewId, the current
                        // user, the text still in the input and the current time. It is appended
                        // and shown, and only after that is the input cleared and the agenda
                        // saved.
                        JSONObject review = data.optJSONObject("CreateReviewBackInfo");
                        if (review != null) {
                            String reviewId = review.optString("ReviewId");
                            Review bean = new Review();
                            bean.setAgendaId(agendaId);
                            bean.setReviewer(currentUserId);
                            bean.setContent(commentInput.getText().toString());
                            bean.setPostTime(DateUtil.formatDate(new Date()));
                            bean.setAgendaReviewId(reviewId);
                            List<Review> reivewList = agenda.getReivewList();
                            reivewList.add(bean);
                            agenda.setReivewList(reivewList);
                            bindCommentViews();
                            commentInput.setText(null);
                            persistAgenda(ACTION_REVIEW);
                        }
                        else {
                            UiHelper.showShortToast(this, "回复失败");
                        }
                        break;
                    }
                }
            }
            else {
                // An empty server message falls back to a generic retry text.
                UiHelper.showShortToast(this, Message.isEmpty() ? "请重试!" : Message);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
            UiHelper.showShortToast(mActivity, "数据异常");
        }
    }

    /**
     * Only RESULT_OK replies are applied. Each branch updates both the view and the matching
     * agenda field, so the next save sends the choice.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 0:
                Contact contact = (Contact)data.getSerializableExtra("contact");
                if (contact != null) {
                    executorText.setText(contact.getUser_name());
                    agenda.setOwner(contact.getUser_id());
                }
                break;
            case 1:
                // The creator is added when missing: picking two other people gives a count of
                // three, and picking the creator plus one other gives two.
                List<Contact> contacts = getContactsFromIntent(data);
                List<String> userIdList = new ArrayList<>();
                for (Contact contact0 : contacts) {
                    userIdList.add(contact0.getUser_id());
                }
                if (!userIdList.contains(agenda.getCreateBy()))
                    userIdList.add(agenda.getCreateBy());
                agenda.setPartnerList(userIdList);
                participantText.setText(String.format("%s位参与者", userIdList.size()));
                break;
            case 2:
                Option option = (Option)data.getSerializableExtra("option");
                remindTimeText.setText(option.getName());
                agenda.setRemindTimeCode(option.getId());
                break;
            case 3:
                PointItem pointItem = (PointItem)data.getSerializableExtra("PointItem");
                // A missing or blank address keeps the previous location.
                if (pointItem != null && !StringUtils.isBlank(pointItem.getAddress())) {
                    locationText.setText(pointItem.getAddress());
                    agenda.setLocation(pointItem.getAddress());
                }
                break;
            }
        }
    }

    /**
     * The two emoticon buttons swap visibility, so only one of them shows, together with the state
     * of the pager.
     */
    private void showEmoticons() {
        showEmoticonsButton.setVisibility(View.GONE);
        hideEmoticonsButton.setVisibility(View.VISIBLE);
        emoticonPager.setVisibility(View.VISIBLE);
    }

    private void hideEmoticons() {
        hideEmoticonsButton.setVisibility(View.GONE);
        showEmoticonsButton.setVisibility(View.VISIBLE);
        emoticonPager.setVisibility(View.GONE);
    }

    /**
     * Builds the popup with its wheel and buttons once and then only moves pickerAnchor on later
     * calls. The popup is focusable and closes on an outside touch.
     */
    private void showDateTimePicker(View v) {
        pickerAnchor = v;
        if (popupWindow == null) {
            View container =
                View.inflate(this, R.layout.popup_wheel_date_time_picker_container, null);
            final DateTimeWheelView wheelView = new DateTimeWheelView(this);
            ((LinearLayout)container.findViewById(R.id.line_container)).addView(wheelView.getView());
            container.findViewById(R.id.btn_cancel)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });
            container.findViewById(R.id.btn_ok)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        // setPickedTime appends seconds to the time returned by the wheel.
                        setPickedTime(pickerAnchor, wheelView.getSelectedTime());
                    }
                });
            popupWindow =
                new PopupWindow(container, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setAnimationStyle(R.style.popup_window_style);
        }
        UiHelper.hideKeyboard(v);
        // The popup is shown at the bottom of the window's decor view, after the keyboard is
        // hidden.
        popupWindow.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Appends :00 and writes the value to whichever of the three fields v is, matched by identity;
     * any other view writes nothing. It then compares start and end whenever both are set: a
     * compareTime result of zero or less marks endTimeText with an error that blocks save, and a
     * positive result clears it. The check also runs after repeat-end picks.
     */
    private void setPickedTime(View v, String time) {
        final String value = time + ":00";
        if (v == startTimeText) {
            startTimeText.setText(value);
            agenda.setStartTime(value);
        }
        else if (v == endTimeText) {
            endTimeText.setText(value);
            agenda.setEndTime(value);
        }
        else if (v == repeatEndText) {
            repeatEndText.setText(value);
            agenda.setRepeatEnd(value);
        }
        // 时间对比
        String startTime = agenda.getStartTime();
        String endTime = agenda.getEndTime();
        if (startTime != null && endTime != null) {
            float deltaTime = DateUtil.compareTime(startTime, endTime);
            endTimeText.setError(deltaTime <= 0 ? "错误" : null);
        }
    }

    /**
     * A null or empty id list gives an empty GroupUsers rather than null.
     */
    private GroupUsers toGroupUsers(List<String> userIds) {
        List<GroupUser> users = new ArrayList<>();
        if (!CollectionUtil.isEmpty(userIds)) {
            for (String userId : userIds) {
                GroupUser user = new GroupUser();
                user.setUserID(userId);
                users.add(user);
            }
        }
        return new GroupUsers(users);
    }

    @SuppressWarnings("unchecked")
    private List<Contact> getContactsFromIntent(Intent data) {
        List<Contact> contacts =
            (List<Contact>)data.getSerializableExtra("contacts");
        return contacts == null ? new ArrayList<Contact>() : contacts;
    }

    /**
     * Delete removes the local row by id, sets RESULT_OK and closes the screen. Update and review
     * replace agenda with the copy that normalizeAgenda returns, save that copy, and set RESULT_OK
     * while the screen stays open.
     */
    private void persistAgenda(int action) {
        switch (action) {
        case ACTION_DELETE:
            EnergonDao.getInstance().deleteAgenda(agendaId);
            setResult(RESULT_OK);
            finish();
            break;
        case ACTION_REVIEW:
        case ACTION_UPDATE:
            agenda = EnergonDao.getInstance().normalizeAgenda(agenda);
            EnergonDao.getInstance().saveAgenda(agenda);
            setResult(RESULT_OK);
            break;
        }
    }

}
