/*
 * Collects a new agenda entry on one form (text with emoji and @ mentions, images, one voice clip,
 * executor, participants, times, reminder, repeat and location) and sends it to the server.
 * Pickers are either activities started for result with request codes 0 to 6 or in-screen dialogs,
 * and each writes its choice into the shared agenda object and the matching text view. submit
 * checks the form and starts task 1 when there are images or a recording, and task 0 otherwise.
 * run does the network calls for those ids; handleAction turns a successful task 1 into task 0,
 * and after task 0 stores the agenda locally and closes with RESULT_OK. Picked images are
 * compressed on worker threads into scaledImages, and handler message 17 draws them once every
 * path has an entry.
 */
package cn.obsaren.energon.ui.agenda;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.obsaren.core.widget.dialog.LoadingDialog;
import cn.obsaren.energon.R;
import cn.obsaren.energon.api.AgendaApi;
import cn.obsaren.energon.api.FileRequest;
import cn.obsaren.energon.helper.EnergonDao;
import cn.obsaren.energon.helper.ExpressionPanel;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.Contact;
import cn.obsaren.energon.model.GroupUser;
import cn.obsaren.energon.model.GroupUsers;
import cn.obsaren.energon.model.Option;
import cn.obsaren.energon.model.PointItem;
import cn.obsaren.energon.model.UserInfo;
import cn.obsaren.energon.model.agenda.AgendaInfo;
import cn.obsaren.energon.model.agenda.RemindTimeType;
import cn.obsaren.energon.model.agenda.Voice;
import cn.obsaren.energon.ui.base.BaseActivity;
import cn.obsaren.energon.ui.chat.MultiSelectOwnerActivity;
import cn.obsaren.energon.ui.common.ChoiseGalleryActivity;
import cn.obsaren.energon.ui.common.PositionActivity;
import cn.obsaren.energon.ui.crm.OptionActivity;
import cn.obsaren.energon.ui.crm.SelectOwnerActivity;
import cn.obsaren.energon.view.SelectionDialog;
import cn.obsaren.energon.widget.easemobichat.adapter.ChatHelper;
import cn.obsaren.energon.widget.easemobichat.utils.ChatMessageUtil;

import com.easemob.util.VoiceRecorder;
import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.DateUtil;
import com.talvevo.lib.util.DensityUtil2;
import com.talvevo.lib.util.GlideImageLoader2;
import com.talvevo.lib.util.QixinLog;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;
import com.talvevo.lib.widget.wheelview.WheelDateTimePicker;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.bither.util.NativeUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 新增日程
 * AddAgendaActivity
 */
public class AddAgendaActivity extends BaseActivity implements View.OnClickListener,NetTask{
	
	@ViewInject(R.id.iv_back)
	private ImageView backButton;
	@ViewInject(R.id.tv_submit)
	private TextView submitButton;
	
	/*键盘面板*/
	@ViewInject(R.id.ll_face_container)
	private LinearLayout faceContainer;
	@ViewInject(R.id.ll_voice_container)
	private LinearLayout voiceContainer;
	@ViewInject(R.id.vPager)
	private ViewPager facePager;
	
	
	/*输入区*/
	@ViewInject(R.id.et_content)
	private EditText contentEdit;
	@ViewInject(R.id.iv_tab_face)
	private ImageView faceTab;
	@ViewInject(R.id.iv_tab_camera)
	private ImageView cameraTab;
	@ViewInject(R.id.iv_tab_voice)
	private ImageView voiceTab;
	@ViewInject(R.id.iv_tab_at)
	private ImageView atTab;
	
	
	@ViewInject(R.id.frame_voice_recorder)
	private FrameLayout voiceRecorderFrame;
	private VoiceRecorder voiceRecorder;
	private PowerManager.WakeLock wakeLock;
	@ViewInject(R.id.tv_voice_state)
	private TextView voiceStateText;
	@ViewInject(R.id.vw_voice_delete)
	private View voiceDeleteView;
	
	
	@ViewInject(R.id.gl_images)
	private GridLayout imagesGrid;
	@ViewInject(R.id.btn_addImage)
	private ImageButton addImageButton;
	@ViewInject(R.id.horizScrollView)
	private HorizontalScrollView imageScroll;
	
	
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
	private TextView repeatEndTimeText;
	@ViewInject(R.id.tv_location)
	private TextView locationText;
	
	@ViewInject(R.id.ll_minutes)
	private LinearLayout minutesContainer;
	@ViewInject(R.id.tv_minutes)
	private TextView minutesText;
	
	/**
	 * The agenda being built; every picker callback writes into it, and run sends it as it stands
	 * when a task starts.
	 */
	private AgendaInfo agenda;
	
	/**
	 * Built on first use in showImagePicker and reused after that.
	 */
	private Dialog headDialog;
	/**
	 * Set by the take-photo button just before the camera starts, and read back when request code
	 * 0 returns.
	 */
	private String photoPath;
	/**
	 * Paths of the images now shown, in the same order as the grid children in front of the add
	 * button; removeImage depends on that match between list index and child index.
	 */
	private List<String> imagePaths;
	/**
	 * Length returned by the last successful stopRecoding; 0 means no recording, which submit and
	 * run both check.
	 */
	private int voiceLength;
	// The file of the recording that voiceLength belongs to; a later, discarded recording does not
	// replace it.
	private String voiceFilePath;
	
	/**
	 * Compressed files keyed by their position in the paths array given to compressImages, so they
	 * can be shown in that order.
	 */
	private Map<Integer, File> scaledImages = new HashMap<Integer, File>();
	
	/**
	 * Created with the activity, so handleMessage runs on the main thread; the compression threads
	 * post 17 here so that views are touched only on that thread.
	 */
	private Handler 		handler = new Handler() {
		
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case 17:{
					showImageViews();
				}
				break;

			default:
				break;
			}
		}
	};
	@Override
	protected int getLayoutId() {
		return R.layout.activity_add_agenda;
	}

	@Override
	protected void initData() {
		// mActivity is used by the toasts and dialogs below, so it must be set before any of them
		// run.
		mActivity = this;
		UserInfo userinfo = MyApplication.getInstance().getUserInfo();
		String startTime = getIntent().getStringExtra("startTime");
		// The chat quick action opens this screen without a day; it then starts today.
		if (startTime == null) {
			startTime = DateUtil.formatNow("yyyy-MM-dd");
		}
		
		// Defaults: the current user is creator, owner and the only participant, the start is
		// 09:00:00 on the given day, and the repeat end holds the same value that the "never"
		// choice writes.
		agenda = new AgendaInfo();
		agenda.setCustomerId(MyApplication.getInstance().getCustomerID());
		agenda.setCreateBy(userinfo.getUserID());
		agenda.setOwner(userinfo.getUserID());
		List<String> participants = new ArrayList<String>();
		participants.add(userinfo.getUserID());
		agenda.setPartnerList(participants);
		// For example, a startTime extra of "yyyy-MM-dd" becomes "yyyy-MM-dd 09:00:00". No end
		// time is set, so submit refuses until one is picked.
		agenda.setStartTime(startTime + " 09:00:00");
		agenda.setRepeatEnd("0001-01-01 00:00:00");
		
		executorText.setText(userinfo.getUserName());
		startTimeText.setText(agenda.getStartTime());
		remindTimeText.setText("发生时");
		repeatCycleText.setText("永不");
		repeatEndTimeText.setText("永不");
		
		imagePaths = new ArrayList<String>();
	}

	@Override
	protected void initView() {
		backButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		addImageButton.setOnClickListener(this);
		executorText.setOnClickListener(this);
		participantText.setOnClickListener(this);
		startTimeText.setOnClickListener(this);
		endTimeText.setOnClickListener(this);
		remindTimeText.setOnClickListener(this);
		repeatCycleText.setOnClickListener(this);
		repeatEndTimeText.setOnClickListener(this);
		locationText.setOnClickListener(this);
		// Tapping the text field closes both panels, so only the keyboard is left over the form.
		contentEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				faceContainer.setVisibility(View.GONE);
				voiceContainer.setVisibility(View.GONE);
			}
		});
		
		new ExpressionPanel(AddAgendaActivity.this, contentEdit, facePager).setupPages(35);
		voiceRecorder = new VoiceRecorder(null);
		faceTab.setOnClickListener(this);
		cameraTab.setOnClickListener(this);
		voiceTab.setOnClickListener(this);
		atTab.setOnClickListener(this);
		
		// A screen-dim wake lock, acquired by VoiceTouchListener while a recording runs and
		// released when it ends.
		wakeLock = ((PowerManager)getSystemService(Context.POWER_SERVICE)).newWakeLock(
				PowerManager.SCREEN_DIM_WAKE_LOCK, "demo");
		// Holding, dragging and releasing on this frame drives recording through
		// VoiceTouchListener.
		voiceRecorderFrame.setOnTouchListener(new VoiceTouchListener());
	}
	
	@Override
	public void onClick(View v) {
		// Each request code started here (2 to 6), and code 1 from the image picker, is read back
		// by the matching case in onActivityResult.
		switch (v.getId()) {
		case R.id.iv_back:{
			//退出
			terminate(backButton);
		}
			break;
		case R.id.tv_submit: {
			submit();
		} break;
		case R.id.iv_tab_face: {
			switchTab(faceTab);
		} break;
		case R.id.iv_tab_camera:{
			//摄像头
			showImagePicker();
		} break;
		case R.id.iv_tab_voice: {
			switchTab(voiceTab);
		} break;
		case R.id.iv_tab_at: {
			Bundle bundle = new Bundle();
			bundle.putString("title", "@对象");
			// Request code 2 adds the chosen people as @ mentions to the text; it does not change
			// the participants.
			UiHelper.startActivityForResultWithBundle(AddAgendaActivity.this, MultiSelectOwnerActivity.class, bundle, 2);
		} break;
		case R.id.btn_addImage: {
			//添加图片
			showImagePicker();
		} break;
		case R.id.tv_executor: {
			Bundle bundle = new Bundle();
			bundle.putString("title", "执行者");
			// The current owner's id and name are passed so the picker can show the current
			// choice.
			bundle.putBoolean("isContainsUser", true);
			if (agenda.getOwner() != null) {
				bundle.putString("contactId", agenda.getOwner());
				bundle.putString("contactName", executorText.getText().toString());
			}
			UiHelper.startActivityForResultWithBundle(AddAgendaActivity.this, SelectOwnerActivity.class, bundle, 3);
		} break;
		case R.id.tv_participant: {
			Bundle bundle = new Bundle();
			// The current participant ids go to the picker as GroupUsers that hold only a user id.
			bundle.putSerializable("users", toGroupUsers(agenda.getPartnerList()));
			bundle.putString("title", "日程参与者");
			bundle.putBoolean("isContainsUser", true);
			UiHelper.startActivityForResultWithBundle(AddAgendaActivity.this, MultiSelectOwnerActivity.class, bundle, 4);
		} break;
		case R.id.tv_startTime: {
			showDatePicker(startTimeText);
		} break;
		case R.id.tv_endTime: {
			showDatePicker(endTimeText);
		} break;
		case R.id.tv_remindTime: {
			Bundle bundle = new Bundle();
			bundle.putString("title", "提醒时间");
			bundle.putSerializable("options", RemindTimeType.ConvertOptions());
			UiHelper.startActivityForResultWithBundle(AddAgendaActivity.this, OptionActivity.class, bundle, 5);
		} break;
		case R.id.tv_repeatCycle: {
			final SelectionDialog dialog = new SelectionDialog(this);
			dialog.setTitleText("重复周期");
			// The chosen index is stored as the repeat type, so 0 means never, 1 daily, 2 weekly,
			// 3 monthly and 4 yearly.
			final String[] cycleOptions = {"永不","每天","每周","每月","每年"};
			dialog.addItems(cycleOptions);
			dialog.setListener(new SelectionDialog.OnItemChosenListener() {
				
				@Override
				public void onItemChosen(View view, int position) {
					dialog.dismiss();
					repeatCycleText.setText(cycleOptions[position]);
					((ViewGroup)repeatEndTimeText.getParent()).setVisibility(position==0? View.GONE:View.VISIBLE);
					agenda.setRepeatType(position);
				}
			});
			dialog.show();
		} break;
		case R.id.tv_repeatEndTime: {
			final SelectionDialog dialog = new SelectionDialog(this);
			dialog.setTitleText("重复结束日期");
			// "Never" writes the "never" value straight back; "on date" opens the date picker, and
			// applyPickedTime then writes repeatEnd.
			dialog.addItems("永不","于日期");
			dialog.setListener(new SelectionDialog.OnItemChosenListener() {
				
				@Override
				public void onItemChosen(View view, int position) {
					dialog.dismiss();
					if (position==0) {
						repeatEndTimeText.setText("永不");
						agenda.setRepeatEnd("0001-01-01 00:00:00");
					} else {
						showDatePicker(repeatEndTimeText);
					}
				}
			});
			dialog.show();
		} break;
		case R.id.tv_location: {
			Bundle bundle = new Bundle();
			bundle.putBoolean("isJustCheck", false);
			bundle.putBoolean("isChangePos", true);
			UiHelper.startActivityForResultWithBundle(
					AddAgendaActivity.this, PositionActivity.class,
					bundle, 6);
		} break;

		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A cancelled or failed sub-screen leaves the form as it was.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0: {
				//从摄像头获取的图片
				if (imagePaths.size() == 9) {
					UiHelper.showShortToast(mActivity, "最多选取9张图片");
					break;
				}
				String[] path = {photoPath};
				addImages(path);
			} break;
			case 1: {
				//从相册获取的图片
				if (imagePaths.size() == 9) {
					UiHelper.showShortToast(mActivity, "最多选取9张图片");
					break;
				}
				// The gallery received the current selection through "sel_gallery" and returns the
				// full new set, so every image child is removed and the path list cleared. For
				// example, a grid of 2 images plus the add button gives removeViews(0, 2), which
				// keeps the button.
				String[] path = data.getStringArrayExtra("all_path");
				imagesGrid.removeViews(0, imagesGrid.getChildCount()-1);
				imagePaths.clear();
				addImages(path);
			} break;
			case 2: {
				//@某人
				ArrayList<String> ids = data.getStringArrayListExtra("ids");
				ArrayList<String> names = data.getStringArrayListExtra("names");
				if (!CollectionUtil.isEmpty(ids)) {
					// Builds "@name " per chosen person, e.g. names A and B give "@A @B ", and
					// appends it in blue; names is read with the same indexes as ids.
					String selectedName = "";
					for (int i = 0; i < ids.size(); i++) {
						selectedName += "@" + names.get(i) + " ";
					}
					Spannable span = new SpannableString(selectedName);
					span.setSpan(new ForegroundColorSpan(Color.BLUE), 0, selectedName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					contentEdit.append(span);
				}
			} break;
			case 3: {
				Contact executor = (Contact) data.getSerializableExtra("contact");
				if (executor != null) {
					executorText.setText(executor.getUser_name());
					agenda.setOwner(executor.getUser_id());
				}
			} break;
			case 4: {
				// The picker's contacts replace the participant list, and the creator is added
				// back if left out, so picking two other people gives "3位参与者".
				List<Contact> partners = getContactsFromIntent(data);
				List<String> partnerList = new ArrayList<String>();
				for (Contact contact : partners) {
					partnerList.add(contact.getUser_id());
				}
				// Keeps the creator in the list even when deselected in the picker.
				if (!partnerList.contains(agenda.getCreateBy())) {
					partnerList.add(agenda.getCreateBy());
				}
				agenda.setPartnerList(partnerList);
				participantText.setText(String.format("%s位参与者", partnerList.size()));
			} break;
			case 5: {
				Option remindTime = (Option) data.getSerializableExtra("option");
				// The option's name is shown and its id is stored as the reminder code.
				remindTimeText.setText(remindTime.getName());
				agenda.setRemindTimeCode(remindTime.getId());
			} break;
			case 6: {
				PointItem pointItem = (PointItem) data
						.getSerializableExtra("PointItem");
				// A location with no address is ignored, so the previous location stays.
				if (pointItem != null && !StringUtils.isEmpty(pointItem.getAddress())) {
					locationText.setText(pointItem.getAddress());
					agenda.setLocation(pointItem.getAddress());
				}
			} break;
			default: {
				
			} break;
			}
		}
	}
	
	@Override
	public String run(int idAsyncTaskType) {
		// Returns the server's response body, or null when a step fails; handleAction treats null
		// as "{}", which fails its IsSuccess check.
		String result = null;
		switch (idAsyncTaskType) {
		// Task 0 sends the agenda as it now stands, including any file ids that task 1 set.
		case 0: {
			//create agenda
			result = AgendaApi.getInstance().createAgenda(agenda);
		} break;
		case 1: {
			//upload images and voice
			// Every file is uploaded again on each submit, so ids from an earlier, failed submit
			// are dropped first.
			agenda.setImageList(new ArrayList<String>());
			agenda.setVoiceList(new ArrayList<Voice>());
			for (String string : imagePaths) {
				File image = new File(string);
				try {
					result = FileRequest.getInstance().uploadImage(image, 0);
					// A null response is treated as "{}", so FileId comes back empty and the
					// upload ends with no result, which is shown as a failed connection.
					result = result==null? "{}":result;
					JSONObject json = new JSONObject(result);
					String fileId = json.optString("FileId");
					// An empty FileId ends the whole upload with null, so no agenda is created;
					// handleAction then shows "请重试!" because "{}" has no Message.
					if (fileId.isEmpty()) return null;
					List<String> imageList = agenda.getImageList();
					imageList.add(fileId);
					agenda.setImageList(imageList);
				} catch (JSONException e) {
					e.printStackTrace();
					return null;
				}
				
			}

			// Only the one kept recording is uploaded, along with its length, and stored as the
			// only entry in voiceList.
			if (voiceLength > 0) {
				try {
					File voiceFile = new File(voiceFilePath);
					result = FileRequest.getInstance().uploadAudio(voiceFile, voiceLength);
					JSONObject json = new JSONObject(result==null? "{}":result);
					String voiceId = json.optString("FileId");
					if (voiceId.isEmpty()) return null;
					Voice voice = new Voice();
					voice.setVoiceId(voiceId);
					voice.setVoiceLength(voiceLength);
					List<Voice> voiceList = agenda.getVoiceList();
					voiceList.add(voice);
					agenda.setVoiceList(voiceList);
				} catch (JSONException e) {
					e.printStackTrace();
					return null;
				}
			}
			
			// Once every upload has returned a file id, the last upload response is replaced with
			// a fixed success body that has a Data object, so handleAction case 1 passes its checks
			// and starts task 0, which creates the agenda with the uploaded ids.
			result = "{\"ResultCode\":0,\"Message\":\"Success\",\"IsSuccess\":true,\"Data\":{\"Result\":\"Upload Success\"}}";
		} break;
		default:
			break;
		}
		return result;
	}
	@Override
	public void handleAction(Message msg) {
		// msg.obj holds the string returned by run, and msg.what holds the task id that the switch
		// below tests.
		String resultStr = msg.obj != null ? (String) msg.obj : "{}";
		try {
			JSONObject json = new JSONObject(resultStr);
			boolean isSuccess = json.optBoolean("IsSuccess");
			// optInt gives 0 when ResultCode is missing, so a body with IsSuccess true and no
			// ResultCode still counts as success.
			int resultCode = json.optInt("ResultCode");
			String message = json.optString("Message");
			
			if (isSuccess&&resultCode==0) {
				JSONObject jsonData = json.optJSONObject("Data");
				// A successful body with no Data object ends here with no toast and no next step.
				if (jsonData==null) {
					return;
				}
				switch (msg.what) {
				case 0: {
					JSONObject backInfo = jsonData.optJSONObject("CreateAgendaBackInfo");
					if (backInfo != null) {
						// The server's id is stored on the agenda before saveAgenda keeps a local
						// copy.
						String agendaId = backInfo.optString("AgendaId");
						agenda.setAgendaId(agendaId);
						saveAgenda();
					} else {
						UiHelper.showShortToast(AddAgendaActivity.this, "创建失败");
					}
				} break;
				case 1: {
					// Uploads succeeded and their ids are on the agenda, so the agenda itself is
					// created next.
					startThread(AddAgendaActivity.this, 0);
				} break;
				default:
					break;
				}
			} else {
				// Shows the server's Message, or "请重试!" when it is empty.
				UiHelper.showShortToast(AddAgendaActivity.this,
						message.isEmpty() ? "请重试!" : message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			UiHelper.showShortToast(mActivity, "数据异常");
		}
	}
	
	private void submit() {
		agenda.setAgendaTitle(contentEdit.getText().toString());
		// Title, owner, start and end must all be set; the end time starts out null, so it must be
		// picked first.
		if (StringUtils.isEmpty(agenda.getAgendaTitle())
				|| agenda.getOwner() == null || agenda.getStartTime() == null
				|| agenda.getEndTime() == null) {
			UiHelper.showToast(this, "请完善日程信息");
			return;
		}
		// applyPickedTime puts an error on the end-time view when the end is not after the start.
		if (endTimeText.getError() != null) {
			UiHelper.showToast(this, "结束时间不可小于开始时间");
			return;
		}
		// Files must be uploaded first so that their ids can be sent with the agenda; with nothing
		// to upload, the agenda is created at once.
		if (imagePaths.isEmpty() && voiceLength <= 0) {
			startThread(AddAgendaActivity.this, 0);
		} else {
			startThread(AddAgendaActivity.this, 1);
		}
		
	}
	
	public void showImagePicker(){
		// The dialog and its listeners are built once; later calls only show it again.
		if(null == headDialog){
			headDialog = new Dialog(mActivity, R.style.share_dialog);
			headDialog.setCanceledOnTouchOutside(true); 
			Window window = headDialog.getWindow();
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();   
			lp.width = WindowManager.LayoutParams.MATCH_PARENT; 
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;        
			lp.x = 0;
			lp.y = 0;
			window.setAttributes(lp);
			window.setWindowAnimations(R.style.chose_locamenu_anim_style);
			headDialog.setContentView(R.layout.dialog_edit_head);
			
			Button takePhoto	=	(Button)headDialog.findViewById(R.id.head_by_taking_photo);
			Button pickPhoto	= 	(Button)headDialog.findViewById(R.id.head_by_gallery);
			Button cancel		=	(Button)headDialog.findViewById(R.id.head_cancel);
			
			takePhoto.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);   
	    			File dir = Environment.getExternalStorageDirectory();
	    			// The name holds the current time to the second, so a new photo does not reuse
	    			// an earlier file.
	    			File file = new File(dir,"cus_"+DateUtil.getCurrentTime("yyyyMMddHHmmss")+".jpg");
					// Saved before the camera starts so that onActivityResult case 0 knows which
					// file to add.
					photoPath = file.getAbsolutePath();
	    			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
	    			mActivity.startActivityForResult(intent, 0);
	    			headDialog.dismiss();
				}
			});
			
			pickPhoto.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Bundle bundle=new Bundle();
					// Sends the current paths so the gallery can preselect them; its result
					// replaces the whole set.
					bundle.putStringArray("sel_gallery", imagePaths.toArray(new String[imagePaths.size()]));
					UiHelper.startActivityForResultWithBundle(mActivity, ChoiseGalleryActivity.class, bundle, 1);
					headDialog.dismiss();
				}
			});
			
			cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					headDialog.dismiss();
				}
			});
			
			headDialog.findViewById(R.id.register_blank).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					headDialog.dismiss();
				}
			});
		}
		headDialog.show();
	}
	
	private void switchTab(View tab) {
		// The keyboard is hidden first so the chosen panel is not covered; the face and voice
		// panels are never shown together.
		UiHelper.hideKeyboard(tab);
		
		switch (tab.getId()) {
		case R.id.iv_tab_face: {
			faceContainer.setVisibility(View.VISIBLE);
			voiceContainer.setVisibility(View.GONE);
		} break;
		case R.id.iv_tab_voice: {
			voiceContainer.setVisibility(View.VISIBLE);
			faceContainer.setVisibility(View.GONE);
		} break;
		default:
			break;
		}
	}
	
	private PopupWindow datePopup;
	private View pickedTimeView;
	private void showDatePicker(View pickedTime) {
		// Set on every call, so OK applies the time to whichever field opened the popup last.
		pickedTimeView = pickedTime;
		// The popup and its picker are built once and reused for the start, end and repeat-end
		// fields.
		if (datePopup == null) {
			View pickerView = View.inflate(this, R.layout.popup_wheel_date_time_picker_container, null);
			// The picker gets the raw startTime extra, not the defaulted day from initData, so it
			// may be null when the screen was opened without one.
			final WheelDateTimePicker picker = new WheelDateTimePicker(this, getIntent().getStringExtra("startTime"));
			((LinearLayout)pickerView.findViewById(R.id.line_container)).addView(picker.getView());
			pickerView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					datePopup.dismiss();
				}
			});
			// Dismisses first, then hands the picker's value to applyPickedTime along with the
			// field that opened the popup.
			pickerView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					datePopup.dismiss();
					applyPickedTime(pickedTimeView, picker.getSelectedTime());
				}
			});
			datePopup = new PopupWindow(pickerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			datePopup.setOutsideTouchable(true);
			datePopup.setAnimationStyle(R.style.popup_window_style);
		}
		// The keyboard is hidden so the popup, shown at the bottom of the window, is not covered.
		UiHelper.hideKeyboard(contentEdit);
		datePopup.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * 
	* applyPickedTime(应用选择的时间)
	* 
	* @param view
	* @param pickedTime
	 */
	private void applyPickedTime(View view, String pickedTime) {
		// Appends a seconds field before the value is shown and stored.
		pickedTime += ":00";
		if (view == startTimeText) {
			startTimeText.setText(pickedTime);
			agenda.setStartTime(pickedTime);
		} else if (view == endTimeText) {
			endTimeText.setText(pickedTime);
			agenda.setEndTime(pickedTime);
		} else if (view == repeatEndTimeText){
			repeatEndTimeText.setText(pickedTime);
			agenda.setRepeatEnd(pickedTime);
		}
		String startTime = agenda.getStartTime();
		String endTime = agenda.getEndTime();
		if (startTime != null && endTime != null) {
			// Checked only once both times are set: a difference of zero or less sets the error
			// that submit tests, and any later valid pick clears it.
			endTimeText.setError(DateUtil.getTimeDifference(startTime, endTime) <= 0 ? "错误":null);
		}
	}

	/*Utils method*/
	private GroupUsers toGroupUsers(List<String> ids) {
		// Null or empty ids give an empty GroupUsers.
		List<GroupUser> users = new ArrayList<GroupUser>();
		if (!CollectionUtil.isEmpty(ids)) {
			for (String id : ids) {
				GroupUser user = new GroupUser();
				user.setUserID(id);
				users.add(user);
			}
		}
		return new GroupUsers(users);
	}
	private List<Contact> getContactsFromIntent(Intent data) {
		@SuppressWarnings("unchecked")
		List<Contact> contacts = (List<Contact>) data
				.getSerializableExtra("contacts");
		// A missing "contacts" extra becomes an empty list, so a result with no contacts leaves
		// only the creator as participant.
		if (contacts == null) {
			contacts = new ArrayList<Contact>();
		}
		return contacts;
	}
	
	/**
	 *添加图片<br>
	 * addImages(添加图片)
	 * @param paths
	 */
	private void addImages(String...paths){
		// Adding goes through compression; paths reach the grid and imagePaths only after message
		// 17.
		compressImages(paths);
	}
	private void removeImage(String path){
		// The view is removed by the path's list index before the path leaves the list, since the
		// two share indexes.
		imagesGrid.removeViewAt(imagePaths.indexOf(path));
		imagePaths.remove(path);
		// The add button is hidden once no images remain.
		addImageButton.setVisibility(imagePaths.isEmpty() ? View.GONE:View.VISIBLE);
	}
	
	@Override
	public void onBackPressed() {
		//先隐藏表情和语音面板
		if (faceContainer.isShown()) {
			// Back first closes an open panel; only with both closed does it leave the screen.
			faceContainer.setVisibility(View.GONE);
		} else if (voiceContainer.isShown()) {
			voiceContainer.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}
	
	private void saveAgenda() {
		// The stored copy is the normalized agenda, which also replaces the field.
		agenda = EnergonDao.getInstance().normalizeAgenda(agenda);
		EnergonDao.getInstance().save(agenda);
		setResult(RESULT_OK);
		finish();
	}
	
	
	/**
	 *获取字符串在字符串数组中的下标
	 * indexOfString(取得对应的下标)
	 * @param s
	 * @param ss
	 * @return
	 */
	private int indexOfString(String s,String[] ss){
		// Returns the first matching index, or 0 when s is absent.
		for (int i = 0; i <ss.length; i++) {
			if (s.equals(ss[i])) {
				return i;
			}
		}
		// With distinct paths each thread gets its own key, so the map reaches paths.length only
		// after all have finished.
		return 0;
	}
	
	/**根据字符串数组生成最大为字符串数组大小的图片数组，一次性
	 * compressImages(批量压缩图片)
	 * @param paths
	 */
	private void compressImages(final String[] paths){
		// Each path is compressed on its own thread and stored under that path's index in paths,
		// as null when compression fails. Message 17 is sent and the loading dialog closed by the
		// thread whose entry brings the map to one entry per path.
		scaledImages.clear();
		// Shown before any thread starts, so the thread that completes the set can close it.
		LoadingDialog.showDialogForLoading(this, "压缩中...", true);
		for (final String path:paths){
			new Thread(){
				public void run() {
					File imageFile = new File(path);
					File scaledImage = null;
					try {
						scaledImage = NativeUtil.compressImage(AddAgendaActivity.this,imageFile);
					} catch (IOException e) { 
						e.printStackTrace();
					}
					// Put and size check run under one lock, so only one thread sees the map reach
					// full size and sends 17.
					synchronized (scaledImages) {
						scaledImages.put(indexOfString(path,paths), scaledImage);
						if(scaledImages.size()==paths.length){
							handler.sendEmptyMessage(17);
							LoadingDialog.cancelDialogForLoading();
						}
					}
				};
			}.start();
		}
	}
	
	/**
	 *将键为整型的键值对进行排序
	 * sortedCopy(用于排序的键值对)
	 * @param intStringMap
	 * @return
	 */
	private Map<Integer, File> sortedCopy(Map<Integer, File> intStringMap){
		// An empty or null map gives null.
		if(null==intStringMap||intStringMap.isEmpty()){
			return null;
		}
		// A TreeMap keyed by index gives the images in the order of paths, though the threads
		// finish in any order.
		TreeMap<Integer, File> sortedMap=new TreeMap<Integer, File>(new IntegerKeyComparator());
		sortedMap.putAll(intStringMap);
		return sortedMap;
	}
	
	/**
	 * 用于将缩放后的图片显示到界面
	 * showImageViews(显示图片)
	 * 
	 */
	private void showImageViews(){
		// scaledImages is read after message 17, when every thread has stored its entry.
		Map<Integer, File> sortedMap = sortedCopy(scaledImages);
		for(Map.Entry<Integer, File> entry : sortedMap.entrySet()){
			// A failed compression leaves a null entry, which is skipped, so that image is
			// dropped.
			if (entry.getValue() == null) continue;
			final View view 			 = 	  View.inflate(this, R.layout.item_share_image, null);
			// a is 10dp in pixels, so each tile is 90dp wide and 80dp high with a 10dp gap to its
			// right.
			int a = DensityUtil2.dip2px(this, 10);
			view.setLayoutParams(new ViewGroup.LayoutParams(a*9, a*8));
			view.setPadding(0, 0, a, 0);
			final ImageView customerImage=(ImageView) view.findViewById(R.id.iv_customer_image);
			final ImageView imgDelete	 =(ImageView) view.findViewById(R.id.iv_delete_image);
			imgDelete.setTag(entry.getValue().getAbsolutePath());
			customerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			GlideImageLoader2.loadFromFile(mActivity, customerImage, entry.getValue().getPath(), 0, R.drawable.load_img, R.drawable.load_img, null);
			imgDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					removeImage(imgDelete.getTag().toString());
				}
			});
			// Each tile goes in front of the last child, so the add button stays at the end.
			imagesGrid.addView(view,imagesGrid.getChildCount()-1);
			// The compressed file's path is recorded, not the picked source path, and it is this
			// path that is uploaded.
			imagePaths.add(entry.getValue().getPath());
			// The scroll waits 500 ms so the new tiles are laid out before it moves to the end.
			imageScroll.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					imageScroll.fullScroll(View.FOCUS_RIGHT);// 图片列表滚动到最后
				}
			}, 500L);
		}
		// Shown when at least one image made it through compression.
		addImageButton.setVisibility(imagePaths.isEmpty() ? View.GONE:View.VISIBLE);
	}
	/**
	 * Orders Integer keys ascending by their natural order.
	 */
	class IntegerKeyComparator implements  Comparator{
	    public int compareKeys( Integer key1,  Integer key2 )
	    {
	        return key1.compareTo(key2);
	    }
		@Override
		public int compare(Object lhs, Object rhs ) {
			return compareKeys((Integer)lhs, (Integer)rhs);
		}
	}
	/**
	 * Hold to record, drag up to cancel, release to keep or discard.
	 */
	private class VoiceTouchListener implements View.OnTouchListener{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Stays false unless a step below sets it; the SD-card check and a failed start return
			// false.
			boolean result = false;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				voiceDeleteView.setVisibility(View.GONE);
				// Without an SD card a toast is shown and nothing records.
				if (!ChatMessageUtil.isSdCardAvailable()) {
					String st4 = getResources().getString(
							R.string.Send_voice_need_sdcard_support);
					UiHelper.showToast(mActivity, st4);
					break;
				}
				try {
					v.setPressed(true);
					// The wake lock is held only while recording and is released on release, on a
					// cancel or on a failed start.
					wakeLock.acquire();
					// Any voice that is playing is stopped before recording starts.
					if (ChatHelper.isPlayingVoice)
						ChatHelper.voicePlayer.stopPlaying();
					voiceRecorderFrame
							.setBackgroundResource(R.drawable.round_voice_pressed);
					voiceStateText.setText(getString(R.string.pressed_to_speak));
					// The frame now shows the pressed state; the clip is kept or discarded on
					// release.
					voiceRecorder.startRecording(null, null, getApplicationContext());
					
					result = true;
				} catch (Exception e) {
					e.printStackTrace();
					v.setPressed(false);
					if (wakeLock.isHeld())
						wakeLock.release();
					if (voiceRecorder != null)
						voiceRecorder.discardRecording();

					voiceRecorderFrame
							.setBackgroundResource(R.drawable.round_voice_normal);
					Toast.makeText(mActivity, R.string.recoding_fail,
							Toast.LENGTH_SHORT).show();
				}
				return result;
			}

			// Release ends the recording: it is discarded when the last move put the delete view
			// up, and kept otherwise.
			case MotionEvent.ACTION_UP:
				v.setPressed(false);
				voiceRecorderFrame
						.setBackgroundResource(R.drawable.round_voice_normal);
				if (wakeLock.isHeld())
					wakeLock.release();
				// The delete view is visible only when the last MOVE was above the frame's top.
				if (voiceDeleteView.getVisibility() == View.VISIBLE) {// 说明要删除录音

					voiceRecorder.discardRecording();
				} else {
					String st1 = getResources().getString(
							R.string.Recording_without_permission);
					String st2 = getResources().getString(
							R.string.The_recording_time_is_too_short);
					String st3 = getResources().getString(
							R.string.send_failure_please);
					try {
	
						// A positive length replaces any earlier kept clip; -1011 means no record
						// permission, and any other value is too short.
						int length = voiceRecorder.stopRecoding();
						if (length > 0) {
							minutesText.setText(String.format("%s''", length));
							minutesContainer.setVisibility(View.VISIBLE);
							voiceLength = length;
							voiceFilePath = voiceRecorder.getVoiceFilePath();
						} else if (length == -1011) {
							// 没有录音权限
							Toast.makeText(getApplicationContext(), st1,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(), st2,
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(mActivity, st3, Toast.LENGTH_SHORT).show();
					}
	
				}
				voiceStateText.setText(getString(R.string.pressed_to_speak));
				voiceDeleteView.setVisibility(View.GONE);
				result = true;
				return result;

			case MotionEvent.ACTION_MOVE: {
				QixinLog.error("ACTION_MOVE", "x:"+event.getX()+",y:"+event.getY());
				// Y is relative to the frame, so a negative value means the finger is above its
				// top edge; this shows the delete view and the cancel hint.
				if (event.getY() < 0) {
					voiceStateText.setText(getString(R.string.leave_cancle));
					voiceDeleteView.setVisibility(View.VISIBLE);
				} else {
					voiceDeleteView.setVisibility(View.GONE);
					voiceStateText.setText(getString(R.string.pressed_to_speak));
				}
				result = true;
				break;
			}
			// Any other action, such as a cancel, resets the views, releases the wake lock and
			// discards the recording.
			default:
				// Any other action undoes the press, releases the wake lock, resets the views and
				// discards the current recording.
				v.setPressed(false);
				if (wakeLock.isHeld())
					wakeLock.release();
				voiceStateText.setText(getString(R.string.pressed_to_speak));
				voiceDeleteView.setVisibility(View.GONE);
				voiceRecorderFrame
						.setBackgroundResource(R.drawable.round_voice_normal);
	
				if (voiceRecorder != null)
					voiceRecorder.discardRecording();
				return result;
			}
		
			return result;
		}
	}
}
