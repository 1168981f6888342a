/*
 * Loads one project template by the id in the launching intent and previews its milestones and
 * their subtasks as an expanded two-level list. A header button returns the template to the
 * caller. Task code 1 is started once the views exist. run fetches the template; handleAction
 * parses it, keeps templateInfo and the milestone list, and only then builds the adapter. Until
 * then templateInfo is null and the return button does nothing. The result carries the template's
 * id and name as extras under RESULT_OK.
 */
package cn.obsaren.energon.ui.projectmanage;

import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.api.ProjectGroupRequest;
import cn.obsaren.energon.global.GlobalDefaults;
import cn.obsaren.energon.model.MileStoneSubtask;
import cn.obsaren.energon.model.MilestoneInfo;
import cn.obsaren.energon.model.TemplateInfo;
import cn.obsaren.energon.ui.base.SwipBaseActivity;
import cn.obsaren.energon.view.MessageDialog;

import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.JsonUtil;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TemplatePreviewActivity extends SwipBaseActivity implements View.OnClickListener, NetTask {

	@ViewInject(R.id.head_left_btn) private ImageView headLeftBtn;
	@ViewInject(R.id.head_right_btn) private TextView headRightBtn;
	@ViewInject(R.id.listview) private ExpandableListView expandListView;
	
	private String templateId;
	
	private TemplateInfo templateInfo;
	
	private List<MilestoneInfo> milestones;
	private BaseExpandableListAdapter adapter;
	
	/**
	 * Set in initView and read by every row the preview adapter inflates.
	 */
	LayoutInflater inflater;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_template_preview;
	}

	@Override
	protected void initData() {
		templateId = getIntent().getStringExtra("templateId");
	}

	@Override
	protected void initView() {
		headLeftBtn.setOnClickListener(this);
		headRightBtn.setOnClickListener(this);
		inflater = this.getLayoutInflater();
	}

	@Override
	protected void afterViewInit() {
		startThread(this, 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_left_btn:
			terminate(headLeftBtn);
			break;
		case R.id.head_right_btn:
			// When templatePickerOpen is set, replacing the template needs confirmation. The left dialog
			// button confirms; the right one only dismisses.
			if(GlobalDefaults.templatePickerOpen) {
				final MessageDialog dialog = new MessageDialog(this, "提示", "确定替换模版？");
				dialog.setRightClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.setLeftClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						returnTemplate();
						dialog.dismiss();
					}
				});
				dialog.show();
				
			} else {
				returnTemplate();
			}
			break;
		default:
			break;
		}
	}
	
	private void returnTemplate() {
		Intent intent = new Intent();
		// While the template is not loaded, or its response failed to parse, nothing is returned
		// and the screen stays open.
		if (templateInfo == null) return;
		// The caller gets the id and the display name under the keys "templateId" and
		// "templateName".
		intent.putExtra("templateId", templateInfo.getTemplateId());
		intent.putExtra("templateName", templateInfo.getTemplateName());
		setResult(RESULT_OK, intent);
		terminate(headLeftBtn);
	}

	@Override
	public String run(int what) {
		String result = null;
		switch (what) {
		case 1:
			result = ProjectGroupRequest.getInstance().queryProjectTemplateById(templateId);
			break;
		default:
			break;
		}
		return result;
	}

	@Override
	public void handleAction(Message msg) {
		String result = (String) msg.obj;
		
		switch (msg.what) {
		case 1:
			try {
				JSONObject jsonObj = new JSONObject(result);
				JSONObject dataObj = jsonObj.getJSONObject("Data");
				// The template record sits under Data.pCrmBusinessProcessTemplateInfo. A missing
				// key or malformed JSON throws into the catch, and no list is shown.
				JSONObject templateObj = dataObj.getJSONObject("pCrmBusinessProcessTemplateInfo");
				templateInfo = JsonUtil.parseObject(templateObj.toString(), TemplateInfo.class);
				
				// The milestones are not in the response object itself but in a JSON string held
				// by the template, so that string is parsed a second time to read its
				// MilestoneList array. If this inner parse fails, templateInfo is already set, so
				// the return button still works even though no milestones are shown.
				String json = templateInfo.getTemplateJson();
				JSONObject objTempl = new JSONObject(json);
				JSONArray arrMilestones = objTempl.getJSONArray("MilestoneList");
				milestones = JsonUtil.parseList(arrMilestones.toString(), MilestoneInfo.class);
				
				setupAdapter();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		templateInfo = null;
		milestones = null;
		adapter = null;
	}
	
	void setupAdapter() {
		adapter = new BaseExpandableListAdapter() {
			@Override
			public Object getChild(int groupPosition, int childPosition) {
				return getSubtask(groupPosition, childPosition);
			}

			@Override
			public long getChildId(int groupPosition, int childPosition) {
				// Every id is 0; hasStableIds returns false, which tells the list that these ids
				// are not stable.
				return 0;
			}

			@Override
			public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
					ViewGroup parent) {
				// Rows are inflated without a parent and reused through convertView; only the text
				// is reset for each position.
				if(convertView == null) convertView = inflater.inflate(R.layout.item_milestone_subtask_preview, null);
				TextView textView = (TextView) convertView.findViewById(R.id.tv_subtask_name);
				MileStoneSubtask subtask = getMilestone(groupPosition).getSubtaskList().get(childPosition);
				// The label joins the index and the name with a dot, so index 2 with the name
				// "Sign contract" reads "2.Sign contract".
				textView.setText(subtask.getSubtaskIndex() + "." + subtask.getSubtaskName());
				return convertView;
			}

			@Override
			public int getChildrenCount(int groupPosition) {
				return milestones.get(groupPosition).getSubtaskList().size();
			}

			@Override
			public Object getGroup(int groupPosition) {
				return getMilestone(groupPosition);
			}

			@Override
			public long getGroupId(int groupPosition) {
				return 0;
			}

			@Override
			public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
				if(convertView == null) convertView = inflater.inflate(R.layout.item_milestone_preview, null);
				TextView textView = (TextView) convertView.findViewById(R.id.tv_milestone_name);
				textView.setText(getMilestone(groupPosition).getMilestoneName());
				// A clickable row takes the touch itself, so a tap on a milestone does not reach
				// the list's group-click handling that would collapse it.
				convertView.setClickable(true);
				return convertView;
			}

			@Override
			public int getGroupCount() {
				return milestones.size();
			}

			public MilestoneInfo getMilestone(int groupPos) {
				return milestones.get(groupPos);
			}
			
			public MileStoneSubtask getSubtask(int groupPos, int childPos) {
				return milestones.get(groupPos).getSubtaskList().get(childPos);
			}
			
			@Override
			public boolean hasStableIds() {
				return false;
			}

			@Override
			public boolean isChildSelectable(int groupPosition, int childPosition) {
				// Subtask rows do not respond to taps; the preview is read-only.
				return false;
			}
		};
		
		expandListView.setAdapter(adapter);
		// Every milestone is expanded at once, and because group rows take their own clicks, they
		// stay open.
		for(int i = 0; i < milestones.size(); i++) {
			expandListView.expandGroup(i);
		}
	}

}
