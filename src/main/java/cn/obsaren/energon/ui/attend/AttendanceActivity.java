/*
 * Drives an attendance screen with two tabs: one records the day's sign-in and sign-out at the
 * device's location, the other submits an outside-work entry with address, time range, remark and
 * optional photos. Network and database work runs through numbered tasks: run(int) does the
 * blocking work for an id and returns a string, and handleAction applies that string under the
 * same id. Location fixes arrive in locationListener, which reads signState to decide whether to
 * submit a sign-in or a sign-out, or only to show the address. The displayed sign state always
 * comes from the local database: server replies are saved there, task 3 reloads them, and
 * refreshSignState redraws the tab.
 */
package cn.obsaren.energon.ui.attend;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obsaren.core.CoreApp;
import cn.obsaren.energon.R;
import cn.obsaren.energon.adapter.ShareImageAdapter;
import cn.obsaren.energon.api.AttendanceApi;
import cn.obsaren.energon.api.FileRequest;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.helper.EnergonDao;
import cn.obsaren.energon.model.AttendanceBackInfo;
import cn.obsaren.energon.model.AttendanceBaseInfo;
import cn.obsaren.energon.model.AttendanceRecord;
import cn.obsaren.energon.model.OutsideSignModel;
import cn.obsaren.energon.model.PointItem;
import cn.obsaren.energon.model.ShareImage;
import cn.obsaren.energon.model.SignModel;
import cn.obsaren.energon.model.attend.AttendanceImage;
import cn.obsaren.energon.model.attend.OutAttendanceBaseInfo;
import cn.obsaren.energon.model.attend.OutAttendanceRecord;
import cn.obsaren.energon.ui.base.BaseActivity;
import cn.obsaren.energon.ui.common.ChoiseGalleryActivity;
import cn.obsaren.energon.ui.common.PositionActivity;
import cn.obsaren.energon.view.SelectionDialog;
import cn.obsaren.energon.view.SignTipDialog;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.google.gson.Gson;
import com.talvevo.lib.net.ApiResponse;
import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.DateUtil;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;
import com.talvevo.lib.widget.wheelview.DateTimeWheelPicker;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements NetTask so each id passed to startThread selects a branch in both run and
 * handleAction: 0 sign-in, 1 sign-out, 2 outside-work submit, 3 local reload, 4 and 5 monthly
 * server sync, 6 photo upload.
 */
public class AttendanceActivity extends BaseActivity implements
		View.OnClickListener, NetTask {

	/** 0:未签到;1:签入;2:签退 */
	private int signState = 0;

	/**
	 * Holds the place picked for the outside-work entry; request 103 fills it, and the submit
	 * button copies its latitude and longitude into the request.
	 */
	private OutsideSignModel outsideSignModel;

	/**
	 * Today's sign-in from the local database, the first row found for the date, or null when none
	 * exists. Task 3 writes it; refreshSignState, the location callback and the work-time ticker
	 * read it.
	 */
	private SignModel signInRecord;
	/**
	 * Today's sign-out, taken from the last row found for the date, so a later sign-out replaces
	 * an earlier one on screen.
	 */
	private SignModel signOutRecord;

	/**
	 * Read from the launching intent; when true, the outside-work tab is selected once the views
	 * are ready.
	 */
	private boolean isOutside = false;

	/**
	 * Entries of the photo grid; besides real photos it holds one entry flagged as the add icon,
	 * appended by addAddIcon.
	 */
	private ArrayList<ShareImage> selectedImages;
	/**
	 * Target file of the camera capture. It is set before the camera opens and read back when
	 * request 101 returns, because the path is not taken from the result intent.
	 */
	private String cameraImagePath;

	private ShareImageAdapter imageAdapter;

	private SelectionDialog imageChoiceDialog;
	/**
	 * Server file ids of the uploaded photos, deduplicated in handleAction case 6 and attached to
	 * the outside-work request by run case 2.
	 */
	private List<String> uploadedFileIds;
	private Dialog exitDialog;
	private String userId;
	/**
	 * The outside-work request built on submit, kept in a field so task 2 can send it and
	 * handleAction case 2 can copy it into the saved local record.
	 */
	private OutAttendanceBaseInfo outAttendanceInfo;
	private PopupWindow datePopup;
	/**
	 * Year and one-based month of the shown day, used by the monthly server queries.
	 */
	private int year;
	private int month;
	private Calendar calendar;
	/**
	 * The shown moment split into date, time and weekday, in that order, from the pattern
	 * yyyy-MM-dd HH:mm:ss E.
	 */
	private String[] dateParts;

	@ViewInject(R.id.iv_back)
	private ImageView backButton;
	@ViewInject(R.id.rg_switchTab)
	private RadioGroup switchTabGroup;
	@ViewInject(R.id.ll_signLayout)
	private LinearLayout signLayout;
	// 签到成功提示
	private SignTipDialog signSuccessDialog;

	// 签到

	@ViewInject(R.id.rl_signIn)
	private RelativeLayout signInLayout;
	@ViewInject(R.id.btn_signIn)
	private Button signInButton;
	@ViewInject(R.id.tv_signInTime)
	private TextView signInTimeText;
	@ViewInject(R.id.tv_signInAddress)
	private TextView signInAddressText;
	@ViewInject(R.id.tv_signInDate)
	private TextView signInDateText;

	// 签退
	@ViewInject(R.id.rl_signOut)
	private RelativeLayout signOutLayout;
	@ViewInject(R.id.btn_signOut)
	private Button signOutButton;
	@ViewInject(R.id.tv_signOutTime)
	private TextView signOutTimeText;
	@ViewInject(R.id.tv_signOutAddress)
	private TextView signOutAddressText;
	@ViewInject(R.id.tv_signOutDate)
	private TextView signOutDateText;

	@ViewInject(R.id.tv_workTime)
	private TextView workTimeText;
	@ViewInject(R.id.tv_signRecord)
	private TextView signRecordText;

	// 外勤签到
	@ViewInject(R.id.ll_outSignLayout)
	private LinearLayout outSignLayout;
	@ViewInject(R.id.rl_outSignBeginTime)
	private RelativeLayout outSignBeginLayout;
	@ViewInject(R.id.rl_outSignEndTime)
	private RelativeLayout outSignEndLayout;
	@ViewInject(R.id.rl_outSignAddress)
	private RelativeLayout outSignAddressLayout;
	@ViewInject(R.id.btn_outSign)
	private Button outSignButton;

	@ViewInject(R.id.tv_outSignBeginTime)
	private TextView outSignBeginTimeText;
	@ViewInject(R.id.tv_outSignEndTime)
	private TextView outSignEndTimeText;
	@ViewInject(R.id.tv_outSignAddress)
	private TextView outSignAddressText;
	@ViewInject(R.id.et_outSignRemark)
	private EditText outSignRemarkEdit;
	@ViewInject(R.id.gv_outSignImages)
	public GridView outSignGrid;

	private DateTimeWheelPicker datePicker;
	/**
	 * A single listener shared by every opening of the time picker; its flag is reset on each
	 * opening to say which field receives the value.
	 */
	private TimeConfirmListener timeConfirmListener;
	/**
	 * Posts the per-second work-time updates; onDestroy sets it to null so those posts stop.
	 */
	private Handler handler = new Handler();
	/**
	 * Latest location fix. It supplies the coordinates of sign-in and sign-out requests and of the
	 * locally saved sign rows.
	 */
	private AMapLocation lastLocation;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_attendance;
	}

	@Override
	protected void initData() {
		// A calendar passed by the caller picks the day to show; otherwise the current moment is
		// used.
		Intent intent = getIntent();
		if (intent.hasExtra("calendar")) {
			calendar = (Calendar) intent.getSerializableExtra("calendar");
		} else {
			calendar = Calendar.getInstance();
		}

		isOutside = intent.getBooleanExtra("isOutside", false);
		dateParts = DateUtil.format(calendar, "yyyy-MM-dd HH:mm:ss E")
				.split(" ");
		year = calendar.get(Calendar.YEAR);
		// Calendar months count from zero, so one is added to get the month number the queries
		// take; January gives 0 + 1 = 1.
		month = calendar.get(Calendar.MONTH) + 1;
		// Captured once and used as the owner for every local database read and write on this
		// screen.
		userId = MyApplication.getInstance().getUserInfo().getUserID();
		outsideSignModel = new OutsideSignModel();
	}

	@Override
	protected void initView() {

		// Index 1 is the time part; refreshSignState later replaces it with the server time once a
		// record exists.
		signInTimeText.setText(dateParts[1]);
		// Characters 5 to 9 of yyyy-MM-dd are MM-dd, so the label reads month-day followed by the
		// weekday.
		signInDateText.setText(String.format("%s %s",
				dateParts[0].substring(5, 10), dateParts[2]));

		signOutTimeText.setText(dateParts[1]);
		signOutDateText.setText(String.format("%s %s",
				dateParts[0].substring(5, 10), dateParts[2]));

		// Both ends of the outside-work range start at the shown moment; the time picker changes
		// them.
		outSignBeginTimeText.setText(DateUtil.format(calendar));
		outSignEndTimeText.setText(outSignBeginTimeText.getText().toString());

		// 考勤和外勤切换
		switchTabGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == R.id.attend_btn) {
							signLayout.setVisibility(View.VISIBLE);
							outSignLayout.setVisibility(View.GONE);

						} else if (checkedId == R.id.attend_outside_btn) {
							outSignLayout.setVisibility(View.VISIBLE);
							signLayout.setVisibility(View.GONE);
						}
					}
				});
		// Checking the attendance tab here also fires the listener above, so both layouts get the
		// right visibility from the start.
		switchTabGroup.check(R.id.attend_btn);

		backButton.setOnClickListener(this);
		signRecordText.setOnClickListener(this);
		signInButton.setOnClickListener(this);
		signOutButton.setOnClickListener(this);

		outSignButton.setOnClickListener(this);
		outSignBeginLayout.setOnClickListener(this);
		outSignEndLayout.setOnClickListener(this);
		outSignAddressLayout.setOnClickListener(this);

		// When nothing is selected yet, the grid starts with only the add-icon entry.
		if (CollectionUtil.isEmpty(selectedImages)) {
			selectedImages = new ArrayList<ShareImage>();
			addAddIcon();
		}

		imageAdapter = new ShareImageAdapter(this, selectedImages);
		outSignGrid.setAdapter(imageAdapter);

		datePicker = new DateTimeWheelPicker(this);
	}

	@Override
	protected void afterViewInit() {
		super.afterViewInit();
		// Local records are loaded first so the screen fills from the database. The server sync
		// then saves fresh data, and task 4 triggers another local reload when it finishes.
		loadLocalRecords();
		loadRecords();
		if (isOutside) {
			switchTabGroup.check(R.id.attend_outside_btn);
		}
	}

	@Override
	public void onClick(View view) {

		Bundle bundle;
		switch (view.getId()) {
		case R.id.iv_back:
			// Leaving from the outside-work tab goes through a confirmation dialog; from the
			// attendance tab the screen closes at once.
			if (switchTabGroup.getCheckedRadioButtonId() == R.id.attend_outside_btn) {
				showExitDialog();
			} else {
				terminate(view);
			}
			break;
		case R.id.tv_signRecord:// 打开签到记录
			bundle = new Bundle();
			bundle.putString("userId", MyApplication.getInstance()
					.getUserInfo().getUserID());
			UiHelper.startActivityWithBundle(this, AttendanceRecordActivity.class, bundle);
			break;
		case R.id.btn_signIn:// 签入
			// signState tells the location callback to submit a sign-in once a fix arrives; the
			// request itself is sent from there, not here.
			signState = 1;
			UiHelper.showDialog(this, "", getString(R.string.signing),
					Boolean.valueOf(true));
			startLocating();
			break;
		case R.id.btn_signOut:
			// Same flow as sign-in, but with signState 2, which the callback turns into task 1.
			signState = 2;
			UiHelper.showDialog(this, "", getString(R.string.signouting),
					Boolean.valueOf(true));
			startLocating();
			break;
		case R.id.rl_outSignBeginTime:// 外勤签到开始时间
			showTimePicker(true);
			break;
		case R.id.rl_outSignEndTime:// 外勤签到结束时间
			showTimePicker(false);
			break;
		case R.id.rl_outSignAddress:// 外勤签到地址选择
			bundle = new Bundle();
			bundle.putBoolean("isJustCheck", false);// 是否只查看
			bundle.putBoolean("isChangePos", true);// 是否可更改位置
			// Request code 103 is matched in onActivityResult, which copies the chosen address and
			// coordinates.
			UiHelper.startActivityForResultWithBundle(this, PositionActivity.class, bundle, 103);
			break;
		case R.id.btn_outSign:// 提交外勤签到
			// The request is rebuilt from the form on each press, so edits made after a failed
			// submit are picked up.
			outAttendanceInfo = new OutAttendanceBaseInfo();
			outAttendanceInfo.setAddress(outSignAddressText.getText()
					.toString());
			outAttendanceInfo.setBeginTime(outSignBeginTimeText.getText()
					.toString());
			outAttendanceInfo
					.setEndTime(outSignEndTimeText.getText().toString());
			outAttendanceInfo.setLatitude(outsideSignModel.getLat());
			outAttendanceInfo.setLongitude(outsideSignModel.getLng());
			outAttendanceInfo.setReason(outSignRemarkEdit.getText().toString());
			outAttendanceInfo
					.setCustomerId(CoreApp.getInstance().getLoginCustomerID());
			outAttendanceInfo.setUserId(MyApplication.getInstance()
					.getUserInfo().getUserID());

			// The address is checked before the remark, so only the first missing field is
			// reported.
			if (StringUtils.isBlank(outAttendanceInfo.getAddress())) {
				UiHelper.showToast(this, "请选择地点");
			} else if (StringUtils.isBlank(outAttendanceInfo.getReason())) {
				UiHelper.showToast(this, "请输入备注信息");
			} else {
				// With photos, the upload runs first as task 6, and its handler then submits the
				// entry; without photos, task 2 runs directly.
				if (!CollectionUtil.isEmpty(selectedImages)) {
					UiHelper.showDialog(this, "", "图片上传中…", Boolean.valueOf(false));
					startThread(this, 6);
				} else {
					submitOutSign();
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public String run(int id) {
		// Ids that no branch handles, and task 6 with no selected images, return null.
		String result = null;
		AttendanceApi api = AttendanceApi.getInstance();
		switch (id) {
		case 0:// 异步签到
			AttendanceBaseInfo signInInfo = new AttendanceBaseInfo();
			// Record type 0 marks a sign-in and 1 a sign-out. The address sent is whatever the
			// location callback wrote into the label.
			signInInfo.setRecordType(0);
			signInInfo.setAddress(signInAddressText.getText().toString());
			// Coordinates are sent only when a fix exists; otherwise the request carries none.
			if (lastLocation != null) {
				signInInfo.setLatitude(lastLocation.getLatitude());
				signInInfo.setLongitude(lastLocation.getLongitude());
			}
			signInInfo.setCustomerId(CoreApp.getInstance().getLoginCustomerID());
			signInInfo.setUserId(MyApplication.getInstance().getUserInfo()
					.getUserID());
			result = api.createAttendance(signInInfo);
			break;
		case 1:// 异步签退
			AttendanceBaseInfo info = new AttendanceBaseInfo();
			info.setRecordType(1);
			info.setAddress(signOutAddressText.getText().toString());
			if (lastLocation != null) {
				info.setLatitude(lastLocation.getLatitude());
				info.setLongitude(lastLocation.getLongitude());
			}
			info.setCustomerId(CoreApp.getInstance().getLoginCustomerID());
			info.setUserId(MyApplication.getInstance().getUserInfo()
					.getUserID());
			result = api.createAttendance(info);
			break;
		case 2:
			// Each uploaded file id becomes one image entry. The list is attached only when it has
			// entries, so an entry without photos is sent with no image list.
			ArrayList<AttendanceImage> list = new ArrayList<AttendanceImage>();
			if(!CollectionUtil.isEmpty(uploadedFileIds)){
				for(int i = 0;i< uploadedFileIds.size();i++){
					String  fileId = uploadedFileIds.get(i);
					AttendanceImage image = new AttendanceImage();
					image.setImageId(fileId);
					list.add(image);
				}
				if(list.size() > 0){
					outAttendanceInfo.setImageList(list);
				}
			}
			result = api.createOutAttendance(outAttendanceInfo);
			break;
		case 3:// 查询本地记录
			// Both records are cleared first, so a day with no rows shows nothing instead of older
			// records.
			signInRecord = null;
			signOutRecord = null;
			List list1 = EnergonDao.getInstance().findSigns(
					dateParts[0], String.valueOf(0),
					"0", userId);
			if (!CollectionUtil.isEmpty(list1)) {
				// The first sign-in row of the day is kept, so repeated sign-ins do not move the
				// start time.
				signInRecord = (SignModel) list1.get(0);
			}
			List list2 = EnergonDao.getInstance().findSigns(
					dateParts[0], String.valueOf(1),
					"0", userId);
			if (!CollectionUtil.isEmpty(list2)) {
				// The last sign-out row is kept, so the most recent sign-out is the one shown.
				signOutRecord = (SignModel) list2.get(list2.size() - 1);
			}
			// A fixed marker rather than a server reply; handleAction case 3 ignores the content
			// and only redraws.
			result = "query_local_attendance_record";
			break;

		case 4:// 查询考勤记录
			result = AttendanceApi.getInstance().queryAttendance(
					CoreApp.getInstance().getLoginCustomerID(),
					MyApplication.getInstance().getUserInfo().getUserID(),
					year, month);
			break;
		case 5:// 查询外勤记录
			result = AttendanceApi.getInstance().queryOutAttendanceByMonth(
					MyApplication.getInstance().getUserInfo().getUserID(),
					year + "", month + "");
			break;
		case 6:// 上传外勤记录图片
			if (!CollectionUtil.isEmpty(selectedImages)) {
				List<Object> resultImages = new ArrayList<Object>();
				for (int i = 0; i < selectedImages.size(); i++) {
					// Entries with a blank path are skipped, so only files on storage are
					// uploaded, and the upload results are collected in order.
					if (!StringUtils.isBlank(selectedImages.get(i).sdcardPath)) {
						File file = new File(selectedImages.get(i).sdcardPath);
						resultImages.add(FileRequest.getInstance()
								.uploadImage(file, 0));
					}
				}
				// The results are wrapped under a Data key using the list's toString, so
				// handleAction case 6 can parse them as an array of objects carrying FileId.
				result = "{\"Data\":" + resultImages.toString() + "}";
			}
			break;
		default:
			break;
		}
		return result;
	}

	@Override
	public void handleAction(Message msg) {
		final String json = (String) msg.obj;
		ApiResponse resp;
		// Any progress dialog is dismissed before branching, whatever the task id.
		UiHelper.dismissDialog();
		switch (msg.what) {
		case 0:// 签到
			try {
				// Success is checked on the generic response first; only then is the nested
				// Data.CreateAttendanceBackInfo object read.
				resp = JsonUtil.fromJson(json, ApiResponse.class);
				if (resp.isSuccess()) {
					JSONObject jsonObj = new JSONObject(json);
					JSONObject dataObj = jsonObj.optJSONObject("Data");
					String subStr = dataObj.optJSONObject(
							"CreateAttendanceBackInfo").toString();
					AttendanceBackInfo info = JsonUtil.fromJson(subStr,
							AttendanceBackInfo.class);

					// The local row stores the server record id as both sign id and server id,
					// plus the device clock time and the server time.
					SignModel model = new SignModel();
					model.setSignId(info.getRecordId());
					if (lastLocation != null) {
						model.setLng(lastLocation.getLongitude());
						model.setLat(lastLocation.getLatitude());
						model.setLoc(signInAddressText.getText().toString());
					}
					model.setSignDate(dateParts[0]);
					model.setSignTime(DateUtil.now("yyyy-MM-dd HH:mm:ss"));
					model.setSignType(0);
					// Turns the server time into yyyy-MM-dd HH:mm:ss: a value shaped
					// yyyy-MM-ddTHH:mm:ss.fff loses the T and everything after the 19th character.
					model.setSignServerTime(info.getRecordTime()
							.replace("T", " ").substring(0, 19));
					model.setSignServerId(info.getRecordId());
					model.setCurrentUser(userId);
					EnergonDao.getInstance().saveSign(model, userId);
					// Reloading through task 3 shows the new sign-in as the day's record and
					// disables the button.
					loadLocalRecords();

					// signState is still 1 here, so showSignSuccessDialog picks the sign-in type.
					showSignSuccessDialog(model.getSignServerTime());
				} else {
					UiHelper.showToast(AttendanceActivity.this, "签到失败:"
							+ resp.getMessage());
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 1:// 签退
			try {
				// Mirrors case 0 with sign type 1 and the sign-out address label.
				resp = JsonUtil.fromJson(json, ApiResponse.class);
				if (resp.isSuccess()) {
					JSONObject jsonObj = new JSONObject(json);
					JSONObject dataObj = jsonObj.optJSONObject("Data");
					String subStr = dataObj.optJSONObject(
							"CreateAttendanceBackInfo").toString();
					AttendanceBackInfo info = JsonUtil.fromJson(subStr,
							AttendanceBackInfo.class);

					SignModel model = new SignModel();
					model.setSignId(info.getRecordId());
					if (lastLocation != null) {
						model.setLng(lastLocation.getLongitude());
						model.setLat(lastLocation.getLatitude());
						model.setLoc(signOutAddressText.getText().toString());
					}
					model.setSignDate(dateParts[0]);
					model.setSignTime(DateUtil.now("yyyy-MM-dd HH:mm:ss"));
					model.setSignType(1);
					model.setSignServerId(info.getRecordId());
					model.setSignServerTime(info.getRecordTime()
							.replace("T", " ").substring(0, 19));
					model.setCurrentUser(userId);
					EnergonDao.getInstance().saveSign(model, userId);
					loadLocalRecords();

					showSignSuccessDialog(model.getSignServerTime());
				} else {
					UiHelper.showToast(AttendanceActivity.this, "签退失败:"
							+ resp.getMessage());
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 2:// 外勤签到提交
			try {
				resp = JsonUtil.fromJson(json, ApiResponse.class);
				if (resp.isSuccess()) {

					JSONObject jsonObj = new JSONObject(json);
					// Here getJSONObject throws when a key is missing, and the broad catch below
					// then only logs.
					JSONObject dataObj = jsonObj.getJSONObject("Data");
					String subStr = dataObj.getJSONObject(
							"CreateAttendanceBackInfo").toString();
					AttendanceBackInfo info = JsonUtil.fromJson(subStr,
							AttendanceBackInfo.class);
					// 保存到本地
					OutAttendanceRecord record = new OutAttendanceRecord();
					record.setRecordID(info.getRecordId());
					record.setRecordTime(info.getRecordTime());
					record.setAddress(outAttendanceInfo.getAddress());
					// Image ids are stored as a JSON string of the request's image list.
					if(!CollectionUtil.isEmpty(outAttendanceInfo.getImageList())){
						record.setImageJSON(new Gson().toJson(outAttendanceInfo.getImageList()));
					}
					record.setReason(outAttendanceInfo.getReason());
					record.setBeginTime(outAttendanceInfo.getBeginTime());
					record.setEndTime(outAttendanceInfo.getEndTime());
					record.setLatitude(outAttendanceInfo.getLatitude());
					record.setLongitude(outAttendanceInfo.getLongitude());
					record.setCustomerId(outAttendanceInfo.getCustomerId());
					record.setUserId(outAttendanceInfo.getUserId());
					List<OutAttendanceRecord> list = new ArrayList<OutAttendanceRecord>();
					list.add(record);
					// Saved locally so the record screen opened next can show the entry right
					// away.
					EnergonDao.getInstance().saveOutAttendanceRecords(list);

					Bundle bundle = new Bundle();
					bundle.putString("date", dateParts[0]);
					bundle.putString("userId", userId);
					UiHelper.startActivityWithBundle(this, AttendanceRecordActivity.class, bundle);
					// The screen closes after opening the record list for the same date and user.
					terminate(backButton);
				} else {
					UiHelper.showToast(this, "外勤签到失败:" + resp.getMessage());
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 3:// 查询本地记录
			refreshSignState();
			break;
		case 4:// 查询考勤记录
			// Parsing and database sync run on a new thread; when they finish, refreshHandler
			// triggers a local reload.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject obj = new JSONObject(json);
						JSONObject dataObj = obj.getJSONObject("Data");
						String recordListStr = dataObj.getJSONArray(
								"AttendanceRecordList").toString();
						List<AttendanceRecord> recordsResult = JsonUtil
								.fromJsonList(recordListStr,
										AttendanceRecord.class);

						EnergonDao.getInstance().syncAttendanceRecords(
								recordsResult, userId);
						refreshHandler.sendEmptyMessage(0);

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}).start();

			break;
		case 5:// 查询外勤记录
			// Saves the month's outside-work records with no reload afterwards; the attendance tab
			// draws only sign records.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject obj = new JSONObject(json);
						JSONObject dataObj = obj.getJSONObject("Data");
						String listStr = dataObj.getJSONArray(
								"OutAttendanceRecordList").toString();
						List<OutAttendanceRecord> recordsResult = JsonUtil
								.fromJsonList(listStr,
										OutAttendanceRecord.class);

						EnergonDao.getInstance().saveOutAttendanceRecords(
								recordsResult);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}).start();
			break;
		case 6:// 上传外勤图片
			try {
				JSONObject obj = new JSONObject(json);
				JSONArray data = obj.getJSONArray("Data");
				// Duplicate file ids are dropped and first-seen order is kept; for example,
				// FileIds A, B, A give [A, B].
				uploadedFileIds = new ArrayList<String>();
				for (int i = 0; i < data.length(); i++) {
					Boolean exist = false;
					JSONObject one = data.getJSONObject(i);
					String fileId = one.getString("FileId");
					for (int j = 0; j < uploadedFileIds.size(); j++) {
						if (uploadedFileIds.get(j).equals(fileId)) {
							exist = true;
							break;
						}
					}
					if (!exist) {
						uploadedFileIds.add(fileId);
					}
				}
				// The outside-work entry is submitted only after the upload result parses; a parse
				// failure skips submission and only logs.
				submitOutSign();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results leave everything unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 103:// 选择地址
				PointItem point = (PointItem) data
						.getSerializableExtra("PointItem");
				// A point without an address is ignored, keeping the previous choice.
				if (point != null && !StringUtils.isBlank(point.getAddress())) {
					outSignAddressText.setText(point.getAddress());
					outsideSignModel.setLoc(point.getAddress());
					outsideSignModel.setLat(point.getLat());
					outsideSignModel.setLng(point.getLon());
				}
				break;
			case 101:// 拍照
				ShareImage image = new ShareImage();
				// The path comes from the field set when the camera was launched.
				image.sdcardPath = cameraImagePath;
				image.isTakePhoto = true;
				// The photo goes to the front of the grid, then a new adapter is set on the same
				// list so the grid redraws.
				imageAdapter.getImages().add(0, image);
				ArrayList<ShareImage> imgs = imageAdapter.getImages();
				imageAdapter = new ShareImageAdapter(this, imgs);
				outSignGrid.setAdapter(imageAdapter);
				break;
			case 102:// 从相册选取
				// The gallery returns its full selection, so the list is rebuilt from it rather
				// than merged.
				selectedImages = new ArrayList<ShareImage>();
				String[] fileNames = data.getStringArrayExtra("all_path");
				if (fileNames != null && fileNames.length > 0) {
					for (String fileName : fileNames) {
						ShareImage image1 = new ShareImage();
						image1.sdcardPath = fileName;
						selectedImages.add(image1);
					}
				}
				// Camera photos are not part of the gallery selection, so they are carried over
				// from the current adapter and placed after the gallery images.
				for (ShareImage i : imageAdapter.getImages()) {
					if (i.isTakePhoto) {
						ShareImage image1 = new ShareImage();
						image1.sdcardPath = i.sdcardPath;
						image1.isTakePhoto = true;
						selectedImages.add(image1);
					}
				}
				// The add icon is appended after the rebuild, so it ends up last.
				addAddIcon();
				imageAdapter = new ShareImageAdapter(this, selectedImages);
				outSignGrid.setAdapter(imageAdapter);
				break;
			default:
				break;
			}
		}
	}

	private void startThreadSignIn() {
		startThread(this, 0, false);
	}

	/**
	 * Only the outside-work submit passes true as the third startThread argument.
	 */
	private void submitOutSign() {
		startThread(this, 2, true);
	}

	private void startThreadSignOut() {
		startThread(this, 1, false);
	}

	private void loadLocalRecords() {
		startThread(this, 3, false);
	}

	/**
	 * Appends a placeholder entry flagged as the add icon to selectedImages; callers add it after
	 * the real photos.
	 */
	public void addAddIcon() {
		ShareImage image = new ShareImage();
		image.isAddIcon = true;
		selectedImages.add(image);
	}

	/** 打开图片选择对话框 */
	public void showImageChooser() {
		// The dialog is built once and reused; position 0 opens the camera, position 1 the
		// gallery.
		if (imageChoiceDialog == null) {
			imageChoiceDialog = new SelectionDialog(this);
			imageChoiceDialog.setTitleText("添加图片");
			imageChoiceDialog.addItems(new String[] { "拍照" });
			imageChoiceDialog.addItems(new String[] { "从相册选取" });
			imageChoiceDialog
					.setListener(new SelectionDialog.OnItemChosenListener() {
						@Override
						public void onItemChosen(View v, int position) {
							Intent intent;
							switch (position) {
							case 0:
								intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								// The capture goes to a jpg named with a timestamp on external
								// storage, and its path is kept for request 101.
								File path = Environment
										.getExternalStorageDirectory();
								File file = new File(path,
										"cus_" + DateUtil.now("yyyyMMddHHmmss")
												+ ".jpg");
								cameraImagePath = file.getAbsolutePath();
								intent.putExtra(MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(file));
								mActivity.startActivityForResult(intent, 101);
								break;
							case 1:
								Bundle bundle = new Bundle();
								bundle.putStringArray("sel_gallery",
										imageAdapter.getSdcardPaths());
								UiHelper.startActivityForResultWithBundle(
										mActivity,
										ChoiseGalleryActivity.class,
										bundle,
										102);
								break;
							}
							imageChoiceDialog.dismiss();
						}
					});
		}
		imageChoiceDialog.show();
	}

	/** 地图定位 */
	private void startLocating() {
		// Fixes are delivered to locationListener, whose handling depends on signState at the
		// moment each fix arrives.
		LocationManagerProxy instance = LocationManagerProxy.getInstance(this);
		instance.setGpsEnable(true);
		instance.requestLocationData("lbs", -1,
				10f, locationListener);
	}

	@SuppressLint("SetTextI18n")
	private void refreshSignState() {
		// The grey clock and location icons are prepared once and shared by the time and address
		// labels of both rows.
		Drawable left = ContextCompat.getDrawable(this, R.drawable.sign_clock_g);
		left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
		Drawable left1 = ContextCompat.getDrawable(this, R.drawable.sign_local_g);
		left1.setBounds(0, 0, left1.getMinimumWidth(), left1.getMinimumHeight());
		// A recorded sign-in disables its button and turns the row grey, showing the server time.
		if (signInRecord != null) {
			signInButton.setEnabled(false);
			signInButton.setText("已签到");
			signInLayout.setBackgroundResource(R.drawable.shape_stroke_round_gray);
			// substring(11) skips yyyy-MM-dd and the space, leaving HH:mm:ss.
			signInTimeText.setText(signInRecord.getSignServerTime().substring(
					11));
			signInAddressText.setText(signInRecord.getLoc());

			signInTimeText.setTextColor(ContextCompat.getColor(this, R.color.gray));
			signInDateText.setTextColor(ContextCompat.getColor(this, R.color.gray));
			signInAddressText.setTextColor(ContextCompat.getColor(this, R.color.gray));

			signInTimeText.setCompoundDrawables(left, null, null, null);
			signInAddressText.setCompoundDrawables(left1, null, null, null);

			// Starts the once-a-second work-time ticker; workTimeUpdater stops itself once a
			// sign-out exists.
			if (handler != null) {
				// 每秒钟更新一次工作时间
				handler.postDelayed(workTimeUpdater, 1000);
			}

		}
		if (signOutRecord != null) {
			signOutButton
					.setBackgroundResource(R.drawable.shape_oval_sign_btn);
			signOutButton.setText("已签退");
			signOutLayout.setBackgroundResource(R.drawable.shape_stroke_round_gray);
			signOutTimeText.setText(signOutRecord.getSignServerTime()
					.substring(11));
			signOutAddressText.setText(signOutRecord.getLoc());

			signOutTimeText.setTextColor(ContextCompat.getColor(this, R.color.gray));
			signOutDateText.setTextColor(ContextCompat.getColor(this, R.color.gray));
			signOutAddressText.setTextColor(ContextCompat.getColor(this, R.color.gray));

			signOutTimeText.setCompoundDrawables(left, null, null, null);
			signOutAddressText.setCompoundDrawables(left1, null, null, null);

			// With both records, the worked time is the gap between the server times; for example,
			// 09:00:00 in and 17:30:00 out give 30,600,000 ms for formatDuration. A blank result
			// shows as 0.
			if (signInRecord != null) {
				// 计算工作时间
				Date signInTime = DateUtil.parse(
						signInRecord.getSignServerTime(), "yyyy-MM-dd HH:mm:ss");
				Date signOutTime = DateUtil.parse(
						signOutRecord.getSignServerTime(),
						"yyyy-MM-dd HH:mm:ss");
				String duration = DateUtil
						.formatDuration(Long.valueOf(signOutTime.getTime()
								- signInTime.getTime()));
				if (StringUtils.isBlank(duration)) {
					duration = "0";
				}
				workTimeText.setText("工作时间：" + duration);
			}
		}
		// Unless both records exist, signState returns to 0 and a fix is requested only to fill
		// the address labels of rows still without a record.
		if (signInRecord == null && signOutRecord == null) {// 显示定位中。。。

			signState = 0;
			startLocating();
		} else if (signInRecord == null) {// 定位中。。。

			signState = 0;
			startLocating();
		} else if (signOutRecord == null) {
			// 定位中。。。
			signState = 0;
			startLocating();
		}
	}

	private void showExitDialog() {
		// Built once; the left button closes the screen, and the right one only dismisses the
		// dialog.
		if (exitDialog == null) {
			exitDialog = new Dialog(this, R.style.share_dialog);
			exitDialog.setCanceledOnTouchOutside(true);
			Window window = exitDialog.getWindow();
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			params.x = 0;
			params.y = 0;
			window.setAttributes(params);
			exitDialog.setContentView(R.layout.dialog_custom);

			exitDialog.findViewById(R.id.btn_left).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							terminate(backButton);
							exitDialog.dismiss();
						}
					});

			exitDialog.findViewById(R.id.btn_right).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							exitDialog.dismiss();
						}
					});
		}
		exitDialog.show();
	}

	/**
	 * Only the AMapLocation overload acts; the plain Location callbacks are empty.
	 */
	private AMapLocationListener locationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(Location location) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onLocationChanged(AMapLocation amapLocation) {
			if (amapLocation != null) {
				lastLocation = amapLocation;
				// The address text comes from the fix's extras under desc; a blank value shows a
				// network hint instead.
				String desc = amapLocation.getExtras() != null
					? amapLocation.getExtras().getString("desc") : "";
				if (StringUtils.isBlank(desc)) {
					desc = "定位失败,请检测网络";
				}
				// In states 1 and 2 a button press is waiting: the label is set first because run
				// reads the address from it, then the matching task starts.
				if (signState == 1) {// 签入
					signInAddressText.setText(desc);
					startThreadSignIn();
				} else if (signState == 2) {// 签退
					signOutAddressText.setText(desc);
					startThreadSignOut();
				} else if (signState == 0) {// 未签到
					if (signInRecord == null) {
						signInAddressText.setText(desc);
					}
					if (signOutRecord == null) {
						signOutAddressText.setText(desc);
					}
				}
			}
		}
	};

	/**
	 * Created with the activity, so its messages run on the main thread; each one starts task 3 to
	 * reload local records.
	 */
	private Handler refreshHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			loadLocalRecords();
			return false;
		}
	});

	/**
	 * Reschedules itself every second while signed in and not yet signed out; a sign-out or a null
	 * handler ends the chain.
	 */
	private Runnable workTimeUpdater = new Runnable() {
		@Override
		public void run() {
			if (signInRecord != null && signOutRecord == null) {
				updateWorkTime();
				if (handler != null) {
					// 每秒钟更新一次工作时间
					handler.postDelayed(this, 1000);
				}

			}
		}
	};

	/** 更新工作时间 */
	@SuppressLint("SetTextI18n")
	private void updateWorkTime() {
		if (signInRecord != null
				&& !StringUtils.isBlank(signInRecord.getSignServerTime())) {
			Date signInTime = DateUtil.parse(signInRecord.getSignServerTime(),
					"yyyy-MM-dd HH:mm:ss");
			// The current time is formatted and parsed back, so both ends have whole seconds and
			// the difference is a multiple of 1000 ms.
			Date signOutTime = DateUtil.parse(DateUtil.now("yyyy-MM-dd HH:mm:ss"),
					"yyyy-MM-dd HH:mm:ss");
			String duration = DateUtil.formatDuration(Long.valueOf(signOutTime
					.getTime() - signInTime.getTime()));
			workTimeText.setText(String.format("工作时间：%s", duration));
		}
	}

	private void showTimePicker(final boolean isBeginTime) {
		// The popup and its picker view are built once; later calls reuse them.
		if (datePopup == null) {
			View p_Map = View.inflate(this,
					R.layout.popup_wheel_date_time_picker_container, null);
			LinearLayout lineContainer = (LinearLayout) p_Map
					.findViewById(R.id.line_container);
			lineContainer.addView(datePicker.getView());
			p_Map.findViewById(R.id.btn_cancel).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							datePopup.dismiss();
						}
					});
			p_Map.findViewById(R.id.btn_ok).setOnClickListener(
					timeConfirmListener = new TimeConfirmListener());
			datePopup = new PopupWindow(p_Map,
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
			datePopup.setOutsideTouchable(true);
			datePopup.setFocusable(true);
			datePopup.setBackgroundDrawable(new ColorDrawable());
			datePopup.setAnimationStyle(R.style.popup_window_style);
		}

		// While the popup is showing, a new request is ignored, so the target field cannot change
		// under an open picker.
		if (!datePopup.isShowing()) {
			UiHelper.hideKeyboard(backButton);
			// Sets which label the OK button writes to before the popup appears.
			timeConfirmListener.setBeginTime(isBeginTime);
			datePopup.showAtLocation((View) findViewById(R.id.ll_parent),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	/**
	 * OK handler of the time popup: it dismisses the popup and writes the picker's value plus a
	 * :00 seconds suffix into the begin or end label.
	 */
	private class TimeConfirmListener implements View.OnClickListener {

		private boolean isBeginTime;

		public void setBeginTime(boolean isBeginTime) {
			this.isBeginTime = isBeginTime;
		}

		@Override
		public void onClick(View v) {
			if (datePopup != null) {
				datePopup.dismiss();

				String dateTimeStr = datePicker.getDateTime();
				if (isBeginTime) {
					outSignBeginTimeText.setText(String.format("%s:00",
							dateTimeStr));
				} else {
					outSignEndTimeText.setText(String.format("%s:00",
							dateTimeStr));
				}
			}
		}
	}

	/**
	 * Task 5 syncs outside-work records and task 4 the sign records of the shown month.
	 */
	private void loadRecords() {
		startThread(this, 5, false);
		startThread(this, 4, false);
	}

	/**
	 * signState 1 maps to dialog type 0 and 2 to type 1; in state 0 nothing shows. The dialog is
	 * created once and reused.
	 */
	private void showSignSuccessDialog(String time) {
		switch (signState) {
		case 1:
			if (signSuccessDialog == null) {
				signSuccessDialog = new SignTipDialog(this);
			}
			signSuccessDialog.setSignType(0);
			signSuccessDialog.setSignTime(time);
			signSuccessDialog.show();
			break;
		case 2:
			if (signSuccessDialog == null) {
				signSuccessDialog = new SignTipDialog(this);
			}
			signSuccessDialog.setSignType(1);
			signSuccessDialog.setSignTime(time);
			signSuccessDialog.show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the handler stops workTimeUpdater and refreshSignState from posting again.
		handler = null;
		outsideSignModel = null;
		signInRecord = null;
		signOutRecord = null;
	}
}
