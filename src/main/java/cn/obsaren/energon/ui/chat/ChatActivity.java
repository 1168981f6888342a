/*
 * Runs one chat conversation through EMChatManager. initData works out from the intent whether
 * this is a group or a one-to-one chat and which conversation id to use, MessageAdapter shows that
 * conversation's messages, and a broadcast receiver refreshes them when a message for this id
 * arrives. Text is sent straight through sendMessage, while images, voice notes and files go
 * through upload, which stores them under a numbered key; run uploads them, and handleAction sends
 * one message for each returned file id. Every send and every matching incoming message ends in
 * refreshMessages, which rebuilds the shared messages list from the conversation. Project groups
 * also get a tab with ProjectManageFragment, for which this screen geocodes addresses or locates
 * the device and stores the position in preferences.
 */
package cn.obsaren.energon.ui.chat;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.adapter.ViewHolders;
import cn.obsaren.energon.api.FileRequest;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.helper.EnergonDao;
import cn.obsaren.energon.helper.ExpressionPanel;
import cn.obsaren.energon.helper.PrefsUtil2;
import cn.obsaren.energon.helper.VoicePlayer;
import cn.obsaren.energon.model.ChatGroup;
import cn.obsaren.energon.model.Contact;
import cn.obsaren.energon.model.DownloadFileEntity;
import cn.obsaren.energon.model.ImageBean;
import cn.obsaren.energon.ui.base.SwipBaseActivity;
import cn.obsaren.energon.ui.common.ChoiseGalleryActivity;
import cn.obsaren.energon.ui.common.ShowImagePagerActivity;
import cn.obsaren.energon.ui.myfile.FilePreviewActivity;
import cn.obsaren.energon.ui.myfile.FilesActivity;
import cn.obsaren.energon.ui.projectmanage.ProjectManageFragment;
import cn.obsaren.energon.widget.easemobichat.utils.ChatMessageUtil;
import cn.obsaren.energon.widget.easemobichat.utils.SmileUtils;
import cn.obsaren.energon.widget.easemobichat.widget.PasteEditText;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.MessageBody;
import com.easemob.chat.NormalFileMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.util.PathUtil;
import com.easemob.util.VoiceRecorder;
import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.DateUtil;
import com.talvevo.lib.util.ImageLoaderUtil;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The conversation with one user or in one group. Extras: "groupId" (the group's bind id, or the
 * other user's account), "chatType" (1 one-to-one, 2 group; without it a passed or stored group
 * makes a group chat), "userId" and "chatter" (Contact) for a one-to-one chat, "group" (ChatGroup),
 * "chatChannel" ("customer_service_channel" for the customer-service chat) and "forward_msg" (the
 * id of a message to send here at once). A project group also shows its ProjectManageFragment
 * under a second tab. Images, voice notes and files are uploaded to the file server first and
 * sent with their server URLs.
 */
public class ChatActivity extends SwipBaseActivity implements View.OnClickListener, NetTask {
    /**
     * Values of chatType; an intent without that extra reads as 0, which initData resolves to one
     * of these two.
     */
    public static final int CHATTYPE_SINGLE = 1;
    public static final int CHATTYPE_GROUP = 2;
    /**
     * ProjectManageFragment starts ShareActivity from this activity with this code.
     */
    private static final int REQUEST_SHARE_BULLETIN = 3;
    /**
     * Request codes of the picker screens; onActivityResult turns their results into uploads.
     */
    private static final int REQUEST_PICK_IMAGE = 4;
    private static final int REQUEST_PICK_FILE = 5;
    /**
     * Kinds of upload; upload adds one of them to a multiple of 4, so each must stay below 4 for
     * the key modulo 4 to give the kind back.
     */
    private static final int WHAT_UPLOAD_IMAGE = 1;
    private static final int WHAT_UPLOAD_VOICE = 2;
    private static final int WHAT_UPLOAD_FILE = 3;

    /**
     * The open chat screen, or null: the chat lists skip notifying messages of this conversation.
     */
    public static ChatActivity activityInstance;
    /**
     * The same screen, for the group info screen that changes chatGroup.
     */
    public static ChatActivity instance;

    /**
     * Null for one-to-one chats, and for a group that was neither passed in nor stored; the
     * receiver renames it in place on GroupNameChange.
     */
    public ChatGroup chatGroup;

    @ViewInject(R.id.head_title)
    private TextView titleText;
    @ViewInject(R.id.head_left_btn)
    private ImageView backButton;
    @ViewInject(R.id.head_right_btn)
    private ImageView infoButton;
    @ViewInject(R.id.chat_tab_bar)
    private LinearLayout tabBar;
    @ViewInject(R.id.chat_tab_message)
    private TextView messageTab;
    @ViewInject(R.id.chat_tab_project)
    private TextView projectTab;
    @ViewInject(R.id.chat_message_pane)
    private LinearLayout messagePane;
    @ViewInject(R.id.chat_project_container)
    private View projectContainer;
    @ViewInject(R.id.chat_message_list)
    private ListView messageList;
    @ViewInject(R.id.chat_emoticon_btn)
    private ImageView emoticonButton;
    @ViewInject(R.id.chat_input)
    private PasteEditText inputEdit;
    @ViewInject(R.id.chat_send)
    private Button sendButton;
    @ViewInject(R.id.chat_emoticon_pager)
    private ViewPager emoticonPager;
    @ViewInject(R.id.chat_image_btn)
    private Button imageButton;
    @ViewInject(R.id.chat_voice_btn)
    private Button voiceButton;
    @ViewInject(R.id.chat_file_btn)
    private Button fileButton;

    /**
     * CHATTYPE_SINGLE or CHATTYPE_GROUP once initData has run, never 0 afterwards.
     */
    private int chatType;
    /**
     * Conversation id: the lower-cased account in a one-to-one chat, the groupId as passed in a
     * group chat; every sent message is addressed to it and the receiver matches incoming messages
     * against it.
     */
    private String toChatUsername;
    private Contact chatter;
    /**
     * True only for the customer-service channel; it marks every sent message and changes the
     * fallback title.
     */
    private boolean customerService;
    /**
     * Id of a message to send once on opening; blank or null means there is none.
     */
    private String forwardMsgId;

    private EMConversation conversation;
    /**
     * Copy of the conversation's messages, rebuilt by refreshMessages; the rows and both list
     * click listeners index it directly by row position.
     */
    private final List<EMMessage> messages = new ArrayList<>();
    private MessageAdapter adapter;
    /**
     * Set once the expression panel has been built, so toggleExpressions builds it only on the
     * first opening.
     */
    private boolean expressionsReady = false;

    private VoiceRecorder voiceRecorder = new VoiceRecorder(null);
    /**
     * Tells toggleRecording whether the next press of the voice button stops a recording rather
     * than starting one.
     */
    private boolean recording = false;
    /**
     * Length reported by the last stopped recording; run passes it to the audio upload and
     * handleAction passes it to the voice message body.
     */
    private int voiceLength;
    /**
     * The files of each running upload, by its key, sent in this order when their ids come back.
     */
    private final Map<Integer, List<File>> uploads = new ConcurrentHashMap<>();
    /**
     * Only ever increases; with the kind added, it makes every upload key distinct.
     */
    private int uploadSeq;

    /**
     * Created on the first switch to the project tab and kept afterwards.
     */
    private ProjectManageFragment projectFragment;
    /**
     * Created on the first geocodeAddress call.
     */
    private GeocodeSearch geocodeSearch;

    @Override
    protected boolean isNotCheckNetwork() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat;
    }

    @Override
    protected void initData() {
        // Extras missing from the intent come back as null, which the steps below treat as not
        // passed.
        Bundle extras = getIntent().getExtras();
        String groupId = extras.getString("groupId");
        String userId = extras.getString("userId");
        chatter = (Contact) extras.getSerializable("chatter");
        chatGroup = (ChatGroup) extras.getSerializable("group");
        customerService = "customer_service_channel".equals(extras.getString("chatChannel"));
        forwardMsgId = extras.getString("forward_msg");

        chatType = extras.getInt("chatType", 0);
        if (chatType == 0) {
            // Group callers pass the group but no type. A conversation row passes only its id: a
            // stored group, or an id with the groups' "g" prefix, is a group.
            if (chatGroup == null && !StringUtils.isBlank(groupId)) {
                chatGroup = EnergonDao.getInstance().findChatGroupByBindId(groupId);
            }
            // Example: no chatType, no group extra, and groupId "g12" with no stored group gives
            // CHATTYPE_GROUP while chatGroup stays null, so the info button stays hidden; "u12"
            // with no stored group gives CHATTYPE_SINGLE.
            chatType = chatGroup != null || (groupId != null && groupId.startsWith("g")) ? CHATTYPE_GROUP : CHATTYPE_SINGLE;
        }

        if (chatType == CHATTYPE_SINGLE) {
            // Chat accounts are the users' ids in lower case.
            toChatUsername = (StringUtils.isBlank(userId) ? groupId : userId).toLowerCase();
            // A contact that was not passed in is looked up by the lower-cased account; if none is
            // found, chatter stays null and the title falls back to the account.
            if (chatter == null) {
                chatter = MyApplication.getInstance().findContact(toChatUsername);
            }
        } else {
            toChatUsername = groupId;
            // A group that was resolved by type but not passed in is looked up by its bind id; it
            // may remain null.
            if (chatGroup == null) {
                chatGroup = EnergonDao.getInstance().findChatGroupByBindId(groupId);
            }
        }
        // Both chat types use the same lookup by id; refreshMessages repeats it every time, so a
        // conversation deleted elsewhere is fetched again.
        conversation = EMChatManager.getInstance().getConversation(toChatUsername);

        // Both statics point at this screen until onDestroy clears them, and a chat screen opened
        // later overwrites them.
        activityInstance = this;
        instance = this;
    }

    @Override
    protected void initView() {
        backButton.setOnClickListener(this);
        infoButton.setImageResource(R.drawable.contacts_icon);
        infoButton.setOnClickListener(this);
        // The info screens need the contact or the group.
        boolean hasInfo = chatType == CHATTYPE_SINGLE ? chatter != null : chatGroup != null;
        infoButton.setVisibility(hasInfo ? View.VISIBLE : View.INVISIBLE);
        messageTab.setOnClickListener(this);
        projectTab.setOnClickListener(this);
        emoticonButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        inputEdit.setOnClickListener(this);
        imageButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        fileButton.setOnClickListener(this);

        // The adapter reads messages directly, so the list stays empty until the first
        // refreshMessages in onResume fills it.
        adapter = new MessageAdapter();
        messageList.setAdapter(adapter);
        // A voice note plays (or stops playing) on a tap, a file opens, an image shows full size.
        messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position matches messages because the adapter's rows are that list in order.
                EMMessage message = messages.get(position);
                if (message.getType() == EMMessage.Type.IMAGE) {
                    showImages(message);
                } else if (message.getType() == EMMessage.Type.VOICE) {
                    // A new VoicePlayer is made for each tap; it gets only the remote URL, never
                    // the local recording, plus the row's content view.
                    new VoicePlayer(((VoiceMessageBody) message.getBody()).getRemoteUrl(),
                            view.findViewById(R.id.chat_row_content), ChatActivity.this).onClick(view);
                } else if (message.getType() == EMMessage.Type.FILE) {
                    openFile((NormalFileMessageBody) message.getBody());
                }
            }
        });
        messageList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, even for non-text messages that get no
                // menu, so it is never also handled as a tap.
                showMessageMenu(messages.get(position));
                return true;
            }
        });
    }

    @Override
    protected void afterViewInit() {
        showTitle();
        // Listens for the chat client's new-message action plus two app broadcasts: one for a
        // dismissed group and one for a renamed group.
        IntentFilter filter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
        // Ahead of the chat list, which leaves this conversation's messages to this screen.
        filter.setPriority(5);
        filter.addAction("com.talvevo.INTENT_GROUP_DISMISS");
        filter.addAction("GroupNameChange");
        registerReceiver(chatReceiver, filter);

        // The forwarded message is sent once the views and the receiver exist, through the same
        // sendText path as typed text.
        if (!StringUtils.isBlank(forwardMsgId)) {
            forwardMessage(forwardMsgId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The info screens may have switched the project pane or cleared the history.
        setupProjectTabs();
        refreshMessages();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(chatReceiver);
        // A recording that is still running is discarded, because only a second press of the voice
        // button uploads it.
        voiceRecorder.discardRecording();
        // Cleared only while it still points here: if another chat screen opened after this one,
        // it owns the statics, and clearing them would hide it from the chat lists and the group
        // info screen.
        if (activityInstance == this) {
            activityInstance = null;
        }
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * The conversation id as resolved in initData.
     */
    public String getToChatUsername() {
        return toChatUsername;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left_btn:
                terminate(v);
                break;
            case R.id.head_right_btn:
                openChatInfo();
                break;
            case R.id.chat_tab_message:
                showMessagePane();
                break;
            case R.id.chat_tab_project:
                showProjectPane();
                break;
            case R.id.chat_emoticon_btn:
                toggleExpressions();
                break;
            case R.id.chat_input:
                // Tapping the input hides the expression pager, which toggleExpressions shows in
                // place of the keyboard.
                emoticonPager.setVisibility(View.GONE);
                break;
            case R.id.chat_send:
                // Blank input is neither sent nor cleared; the field is emptied only after
                // sendText has returned.
                String content = inputEdit.getText().toString();
                if (!StringUtils.isBlank(content)) {
                    sendText(content);
                    inputEdit.setText("");
                }
                break;
            case R.id.chat_image_btn:
                startActivityForResult(new Intent(this, ChoiseGalleryActivity.class), REQUEST_PICK_IMAGE);
                break;
            case R.id.chat_voice_btn:
                toggleRecording();
                break;
            case R.id.chat_file_btn:
                Intent intent = new Intent(this, FilesActivity.class);
                // The file picker hands back its choice as the "file" extra, which
                // onActivityResult reads.
                intent.putExtra("targetType", FilesActivity.TargetType.QYY);
                startActivityForResult(intent, REQUEST_PICK_FILE);
                break;
            default:
                break;
        }
    }

    private void showTitle() {
        String title;
        // A group with a blank or missing name shows the generic group-chat string; a one-to-one
        // chat without a contact shows a fixed label in the customer-service channel and the
        // account otherwise.
        if (chatType == CHATTYPE_GROUP) {
            title = chatGroup != null && !StringUtils.isBlank(chatGroup.getGroupName())
                    ? chatGroup.getGroupName() : getString(R.string.group_chat);
        } else if (chatter != null) {
            title = chatter.getUser_name();
        } else {
            title = customerService ? "客服" : toChatUsername;
        }
        titleText.setText(title);
    }

    private void openChatInfo() {
        // Reachable only while the info button is visible, which initView ties to chatGroup or
        // chatter being non-null.
        Bundle bundle = new Bundle();
        if (chatType == CHATTYPE_GROUP) {
            bundle.putString("groupId", chatGroup.getChatGroupID());
            bundle.putSerializable("group", chatGroup);
            UiHelper.startActivityWithBundle(this, GroupChatInfoActivity.class, bundle);
        } else {
            bundle.putSerializable("chatter", chatter);
            UiHelper.startActivityWithBundle(this, SingleChatInfoActivity.class, bundle);
        }
    }

    /**
     * A group with a type, or with project management switched on, has the project pane (the same
     * rule as the switch of GroupChatInfoActivity).
     */
    private void setupProjectTabs() {
        // Example: groupType 0 with projectEnabled "1" shows the tab bar, while groupType 0 with
        // any other value hides it.
        boolean projectGroup = chatType == CHATTYPE_GROUP && chatGroup != null
                && (chatGroup.getGroupType() != 0 || "1".equals(chatGroup.getProjectEnabled()));
        tabBar.setVisibility(projectGroup ? View.VISIBLE : View.GONE);
        // The project pane stays open across a resume only while the group still qualifies;
        // otherwise the message pane is forced, so a pane hidden together with the tab bar never
        // stays on screen.
        if (!projectGroup || projectContainer.getVisibility() != View.VISIBLE) {
            showMessagePane();
        }
    }

    private void showMessagePane() {
        messagePane.setVisibility(View.VISIBLE);
        projectContainer.setVisibility(View.GONE);
        // Both pane methods set both tab colours, so exactly one tab is golden and the other grey.
        messageTab.setTextColor(ContextCompat.getColor(this, R.color.golden));
        projectTab.setTextColor(Color.parseColor("#a3a3a3"));
    }

    private void showProjectPane() {
        // The fragment is added on first show and kept, so its lists survive switching tabs.
        if (projectFragment == null) {
            projectFragment = new ProjectManageFragment();
            // commit only schedules the add; the container is made visible right below, and the
            // fragment shows once the transaction runs.
            getSupportFragmentManager().beginTransaction().add(R.id.chat_project_container, projectFragment).commit();
        }
        // The keyboard is hidden because the input row goes away with the message pane.
        UiHelper.hideKeyboard(inputEdit);
        messagePane.setVisibility(View.GONE);
        projectContainer.setVisibility(View.VISIBLE);
        projectTab.setTextColor(ContextCompat.getColor(this, R.color.golden));
        messageTab.setTextColor(Color.parseColor("#a3a3a3"));
    }

    private void toggleExpressions() {
        if (emoticonPager.getVisibility() == View.VISIBLE) {
            emoticonPager.setVisibility(View.GONE);
        } else {
            if (!expressionsReady) {
                // The panel is given the input and the pager; after the first build, later toggles
                // only change the pager's visibility.
                new ExpressionPanel(this, inputEdit, emoticonPager).show();
                expressionsReady = true;
            }
            // The keyboard is hidden so the pager takes its place.
            UiHelper.hideKeyboard(inputEdit);
            emoticonPager.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reloads the conversation (the info screen may have deleted it) and marks it read.
     */
    private void refreshMessages() {
        conversation = EMChatManager.getInstance().getConversation(toChatUsername);
        messages.clear();
        messages.addAll(conversation.getAllMessages());
        // Marking as read here means every message shown on this screen counts as read, including
        // ones that arrive while it is open.
        conversation.markAllMessagesAsRead();
        adapter.notifyDataSetChanged();
        if (!messages.isEmpty()) {
            // Scrolls to the newest message; an empty list skips this, since position -1 would be
            // out of range.
            messageList.setSelection(messages.size() - 1);
        }
    }

    /**
     * A first press starts recording, the next one stops it and uploads the voice note.
     */
    private void toggleRecording() {
        if (!recording) {
            try {
                // The recorder is given the conversation id; once it starts, the button turns into
                // a stop button.
                voiceRecorder.startRecording(null, toChatUsername, getApplicationContext());
                recording = true;
                voiceButton.setText("停止");
            } catch (Exception e) {
                e.printStackTrace();
                voiceRecorder.discardRecording();
                UiHelper.showToastRes(this, R.string.recoding_fail);
            }
            return;
        }
        recording = false;
        voiceButton.setText("语音");
        // stopRecoding returns the length: for example, 4 is kept in voiceLength and the file is
        // uploaded; FILE_INVALID shows the permission message; 0 or any other non-positive value
        // counts as too short.
        int length = voiceRecorder.stopRecoding();
        if (length > 0) {
            voiceLength = length;
            upload(WHAT_UPLOAD_VOICE, new File(voiceRecorder.getVoiceFilePath()));
        } else if (length == VoiceRecorder.FILE_INVALID) {
            UiHelper.showToastRes(this, R.string.Recording_without_permission);
        } else {
            UiHelper.showToastRes(this, R.string.The_recording_time_is_too_short);
        }
    }

    private void upload(int what, File... files) {
        // Each upload keeps its own files; the kind is the key modulo 4.
        int key = ++uploadSeq * 4 + what;
        // Example: a first upload, of images, gets key 1 * 4 + 1 = 5, and 5 % 4 = 1; a second
        // upload, a voice note, gets 2 * 4 + 2 = 10, and 10 % 4 = 2. The files stay in the map
        // until handleAction removes them.
        uploads.put(key, Arrays.asList(files));
        // run and handleAction both treat their number as this key, reading the kind and the files
        // back from it.
        startThread(this, key);
    }

    @Override
    public String run(int what) {
        // Uploads the key's files one at a time in list order, so answer i belongs to file i;
        // List.toString joins the answers into a JSON array text only because each answer is
        // itself a JSON object or null.
        List<String> results = new ArrayList<>();
        for (File file : uploads.get(what)) {
            if (what % 4 == WHAT_UPLOAD_IMAGE) {
                results.add(FileRequest.getInstance().uploadImage(file, 0));
            } else if (what % 4 == WHAT_UPLOAD_VOICE) {
                // voiceLength is read when this upload runs, not when it was started.
                results.add(FileRequest.getInstance().uploadAudio(file, voiceLength));
            } else {
                results.add(FileRequest.getInstance().uploadFile(file));
            }
        }
        // Each upload answers {"FileId":...}, or null when it failed.
        return results.toString();
    }

    @Override
    public void handleAction(Message msg) {
        try {
            // The entry is removed before parsing, so a failed upload does not stay in the map.
            List<File> files = uploads.remove(msg.what);
            JSONArray results = new JSONArray((String) msg.obj);
            for (int i = 0; i < results.length(); i++) {
                // A null answer from a failed upload makes getJSONObject throw, so later files of
                // the same upload are not sent and the failure toast shows; files before it have
                // already been sent.
                String fileId = results.getJSONObject(i).getString("FileId");
                // The index pairs each id with its file because run kept the files in order.
                File file = files.get(i);
                if (msg.what % 4 == WHAT_UPLOAD_IMAGE) {
                    // Each body gets the local file plus the server URL built from the returned
                    // id.
                    sendFile(EMMessage.Type.IMAGE, new ImageMessageBody(file), FileRequest.getInstance().buildImageUrl(fileId, 0));
                } else if (msg.what % 4 == WHAT_UPLOAD_VOICE) {
                    sendFile(EMMessage.Type.VOICE, new VoiceMessageBody(file, voiceLength), FileRequest.getInstance().buildAudioUrl(fileId));
                } else {
                    sendFile(EMMessage.Type.FILE, new NormalFileMessageBody(file), FileRequest.getInstance().buildFileUrl(fileId));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            UiHelper.showToastRes(this, R.string.send_failure_please);
        }
    }

    private void sendFile(EMMessage.Type type, FileMessageBody body, String remoteUrl) {
        // The remote URL is set before sendMessage adds the message, so rows and taps read the
        // server URL from the start.
        body.setRemoteUrl(remoteUrl);
        sendMessage(type, body);
    }

    private void sendText(String content) {
        sendMessage(EMMessage.Type.TXT, new TextMessageBody(content));
    }

    private void sendMessage(EMMessage.Type type, MessageBody body) {
        EMMessage message = EMMessage.createSendMessage(type);
        // One-to-one is the default chat type, so only group chats set it.
        if (chatType == CHATTYPE_GROUP) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
        // The chat list reopens a conversation whose last message has this mark in the
        // customer-service channel.
        if (customerService) {
            message.setAttribute("SpecialMessageType", 1);
        }
        message.addBody(body);
        // The message is addressed to the conversation id, which is the account or the group id.
        message.setReceipt(toChatUsername);
        // The message is added locally and shown at once, before the send finishes; the callbacks
        // refresh again once the send ends, and an error also shows the failure toast.
        conversation.addMessage(message);
        refreshMessages();
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
            @Override
            public void onSuccess() {
                // The callbacks may come off the UI thread, so the list is refreshed through
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshMessages();
                    }
                });
            }

            @Override
            public void onError(int code, String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UiHelper.showToastRes(ChatActivity.this, R.string.send_failure_please);
                        refreshMessages();
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    /**
     * Sends the text of the message that MsgForwardActivity was opened for.
     */
    private void forwardMessage(String msgId) {
        // A missing or non-text message is skipped without any notice.
        EMMessage source = EMChatManager.getInstance().getMessage(msgId);
        if (source != null && source.getType() == EMMessage.Type.TXT) {
            sendText(((TextMessageBody) source.getBody()).getMessage());
        }
    }

    private void showMessageMenu(final EMMessage message) {
        // Only text messages get the forward menu, matching forwardMessage, which only resends
        // text.
        if (message.getType() != EMMessage.Type.TXT) {
            return;
        }
        new AlertDialog.Builder(this)
                .setItems(new String[]{"转发"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Bundle bundle = new Bundle();
                        // MsgForwardActivity receives only the message id, which forwardMessage
                        // later reads back.
                        bundle.putString("forward_msg", message.getMsgId());
                        UiHelper.startActivityWithBundle(ChatActivity.this, MsgForwardActivity.class, bundle);
                    }
                })
                .show();
    }

    private BroadcastReceiver chatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (EMChatManager.getInstance().getNewMessageBroadcastAction().equals(action)) {
                // The broadcast carries only the message id; a message the client no longer has is
                // ignored.
                EMMessage message = EMChatManager.getInstance().getMessage(intent.getStringExtra("msgid"));
                if (message == null) {
                    return;
                }
                // A group message belongs to its group, any other to its sender.
                String id = message.getChatType() == EMMessage.ChatType.GroupChat ? message.getTo() : message.getFrom();
                // Compared ignoring case to match the lower-casing of one-to-one ids in initData;
                // messages for other conversations leave the list as it is.
                if (toChatUsername.equalsIgnoreCase(id)) {
                    refreshMessages();
                }
            } else if ("com.talvevo.INTENT_GROUP_DISMISS".equals(action)) {
                // Only a group chat whose id exactly equals the dismissed group's id closes.
                if (chatType == CHATTYPE_GROUP && toChatUsername.equals(intent.getStringExtra("groupid"))) {
                    finish();
                }
            } else if ("GroupNameChange".equals(action)) {
                // The new name is written into the shared group object, so the group info screen
                // sees it too.
                if (chatGroup != null) {
                    chatGroup.setGroupName(intent.getStringExtra("groupName"));
                    showTitle();
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The bulletin result is handled only once the project fragment exists.
        if (requestCode == REQUEST_SHARE_BULLETIN && resultCode == RESULT_OK && projectFragment != null) {
            projectFragment.reloadBulletins();
        } else if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK) {
            // The image picker returns its paths as the "all_path" string array; all the picked
            // images go into one upload, so they are sent in the order picked.
            String[] paths = data.getStringArrayExtra("all_path");
            File[] images = new File[paths.length];
            for (int i = 0; i < paths.length; i++) {
                images[i] = new File(paths[i]);
            }
            upload(WHAT_UPLOAD_IMAGE, images);
        } else if (requestCode == REQUEST_PICK_FILE && resultCode == RESULT_OK) {
            // A picked file becomes an upload of that single file.
            upload(WHAT_UPLOAD_FILE, (File) data.getSerializableExtra("file"));
        }
    }

    /**
     * Opens the file of a message when it is on this device (sent from here, or downloaded
     * before), or else downloads it into the download folder.
     */
    private void openFile(NormalFileMessageBody body) {
        // The message's local path is tried first; if that file is gone, the download folder is
        // tried under the message's file name.
        File file = new File(body.getLocalUrl());
        if (!file.exists()) {
            file = new File(MyApplication.getInstance().getDownloadDir(), body.getFileName());
        }
        // The entity carries only the remote URL, which is all the running-download check and the
        // queued download get here.
        DownloadFileEntity entity = new DownloadFileEntity();
        entity.setUrl(body.getRemoteUrl());
        // The running-download check comes first, so a file opens only when no download for its
        // URL is running.
        if (MyApplication.getInstance().isDownloading(entity)) {
            UiHelper.showShortToast(this, "请等待下载完成");
        } else if (file.exists()) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("file", file);
            UiHelper.startActivityWithBundle(this, FilePreviewActivity.class, bundle);
        } else {
            UiHelper.showShortToast(this, "下载开始");
            MyApplication.getInstance().queueDownload(body.getFileName(), entity);
        }
    }

    /**
     * Opens the image viewer over the conversation's images, at the tapped one; each image's
     * thumbnail is kept in the chat's image folder under its message id.
     */
    private void showImages(EMMessage tapped) {
        ArrayList<ImageBean> images = new ArrayList<>();
        ImageBean current = null;
        for (EMMessage message : messages) {
            if (message.getType() == EMMessage.Type.IMAGE) {
                ImageBean image = new ImageBean();
                image.localFilePath = ((ImageMessageBody) message.getBody()).getLocalUrl();
                image.remoteUrl = ((ImageMessageBody) message.getBody()).getRemoteUrl();
                // The thumbnail path is built, not read from the body: "th" plus the message id
                // inside the chat client's image folder.
                image.thumbernailPath = new File(PathUtil.getInstance().getImagePath(), "th" + message.getMsgId()).getPath();
                images.add(image);
                // An identity comparison finds the tapped message; current stays null if it is not
                // among the list's image messages.
                if (message == tapped) {
                    current = image;
                }
            }
        }
        startActivity(new Intent(this, ShowImagePagerActivity.class)
                .putParcelableArrayListExtra("selectAllMessages", images).putExtra("selectCurMsg", current));
    }

    /**
     * Resolves the customer's address for the project pane; the position found is stored where the
     * pane reads it, and the bulletins are reloaded with their distances.
     */
    public void geocodeAddress(String address) {
        // The search object and its listener are created on the first call and reused after that.
        if (geocodeSearch == null) {
            geocodeSearch = new GeocodeSearch(this);
            geocodeSearch.setOnGeocodeSearchListener(geocodeListener);
        }
        // The second query argument is empty, and the answer arrives later in geocodeListener.
        geocodeSearch.getFromLocationNameAsyn(new GeocodeQuery(address, ""));
    }

    /**
     * Locates the device for the project pane of a group that is not a customer's.
     */
    public void startLocation() {
        LocationManagerProxy locationManagerProxy = LocationManagerProxy.getInstance(this);
        locationManagerProxy.setGpsEnable(true);
        // Each location delivered to locationListener overwrites the stored position and reloads
        // the bulletins.
        locationManagerProxy.requestLocationData("lbs", -1L, 10.0F, locationListener);
    }

    private void savePosition(double latitude, double longitude) {
        // Stored as text by string concatenation, so 31.5 becomes "31.5"; these are the keys the
        // project pane reads.
        PrefsUtil2.putValue(this, "latitude", latitude + "");
        PrefsUtil2.putValue(this, "longitude", longitude + "");
        // The reload is skipped while the fragment is missing or not attached.
        if (projectFragment != null && projectFragment.isAdded()) {
            projectFragment.reloadBulletins();
        }
    }

    private GeocodeSearch.OnGeocodeSearchListener geocodeListener = new GeocodeSearch.OnGeocodeSearchListener() {
        @Override
        public void onGeocodeSearched(GeocodeResult result, int rCode) {
            // Only the first match is used; no match leaves the stored position as it was.
            if (rCode == 0 && result != null && result.getGeocodeAddressList() != null
                    && result.getGeocodeAddressList().size() > 0) {
                LatLonPoint point = result.getGeocodeAddressList().get(0).getLatLonPoint();
                savePosition(point.getLatitude(), point.getLongitude());
            }
        }

        @Override
        public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        }
    };

    private AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            // Only this AMapLocation callback saves a position; the other listener methods do
            // nothing.
            if (amapLocation != null) {
                savePosition(amapLocation.getLatitude(), amapLocation.getLongitude());
            }
        }

        @Override
        public void onLocationChanged(Location location) {
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
        }

        @Override
        public void onProviderEnabled(String s) {
        }

        @Override
        public void onProviderDisabled(String s) {
        }
    };

    /**
     * Rows of the conversation: the time above a message sent five minutes or more after the one
     * before it, the sender's name in a group, and the text with its expressions as images; an
     * image shows itself, a voice note its length (a tap plays it), a file its name (a tap opens it).
     */
    private class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only a new row is inflated; the root of row_chat_message must be a LinearLayout,
            // since it is cast to one further down.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.row_chat_message, parent, false);
            }
            TextView timeView = ViewHolders.findView(convertView, R.id.chat_row_time);
            TextView nameView = ViewHolders.findView(convertView, R.id.chat_row_name);
            TextView contentView = ViewHolders.findView(convertView, R.id.chat_row_content);
            ImageView imageView = ViewHolders.findView(convertView, R.id.chat_row_image);

            EMMessage message = messages.get(position);
            long time = message.getMsgTime();
            // Example: a gap of 299,999 ms from the previous message hides the time, while 300,000
            // ms shows it; the first row always shows it.
            if (position == 0 || time - messages.get(position - 1).getMsgTime() >= 5 * 60 * 1000) {
                timeView.setVisibility(View.VISIBLE);
                timeView.setText(DateUtil.formatDate(new Date(time), "MM-dd HH:mm"));
            } else {
                timeView.setVisibility(View.GONE);
            }

            LinearLayout row = (LinearLayout) convertView;
            // The notice attribute is checked first, so even a sent notice is centred rather than
            // placed on the right.
            if (message.getBooleanAttribute("IsNotificationMessage", false)) {
                // Group notices (a group created, members added) stand in the middle.
                row.setGravity(Gravity.CENTER_HORIZONTAL);
                nameView.setVisibility(View.GONE);
            } else if (message.direct == EMMessage.Direct.SEND) {
                row.setGravity(Gravity.RIGHT);
                nameView.setVisibility(View.GONE);
            } else {
                row.setGravity(Gravity.LEFT);
                if (chatType == CHATTYPE_GROUP) {
                    // A received group message shows its sender's contact name, or the sender's
                    // account when that name is blank.
                    String name = MyApplication.getInstance().getContactName(message.getFrom());
                    nameView.setText(StringUtils.isBlank(name) ? message.getFrom() : name);
                    nameView.setVisibility(View.VISIBLE);
                } else {
                    nameView.setVisibility(View.GONE);
                }
            }

            // A reused row may have shown another kind.
            contentView.setVisibility(View.VISIBLE);
            contentView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            imageView.setVisibility(View.GONE);
            if (message.getType() == EMMessage.Type.TXT) {
                // SmileUtils turns the expression codes in the text into images, and SPANNABLE
                // keeps those spans.
                contentView.setText(SmileUtils.getSmiledText(ChatActivity.this,
                        ((TextMessageBody) message.getBody()).getMessage()), TextView.BufferType.SPANNABLE);
            } else if (message.getType() == EMMessage.Type.IMAGE) {
                contentView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                // Images always load from the remote URL, which handleAction sets on every image
                // sent from here.
                ImageLoaderUtil.displayImage(ChatActivity.this, imageView, ((ImageMessageBody) message.getBody()).getRemoteUrl());
            } else if (message.getType() == EMMessage.Type.VOICE) {
                VoiceMessageBody voice = (VoiceMessageBody) message.getBody();
                // The length is shown with two apostrophes appended, so 7 becomes 7''.
                contentView.setText(voice.getLength() + "''");
                contentView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.s_play_voice, 0, 0, 0);
            } else if (message.getType() == EMMessage.Type.FILE) {
                contentView.setText(((NormalFileMessageBody) message.getBody()).getFileName());
            } else {
                // Any other message type gets its text from ChatMessageUtil.
                contentView.setText(ChatMessageUtil.getMessageText(message, ChatActivity.this));
            }
            return convertView;
        }
    }
}
