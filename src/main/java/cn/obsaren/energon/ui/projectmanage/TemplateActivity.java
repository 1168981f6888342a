/*
 * Shows the template library as an expandable list of template classes, each holding its project
 * templates, and opens a detail screen for a chosen template. Once the views exist, task code 1 is
 * started. run fetches the class list, and handleAction parses it and builds the adapter, so
 * templateClasses stays null until that parse succeeds. Typing a template's exact type name into
 * the search box opens that template. A confirmed choice comes back from the detail screen under
 * request code 10 and is passed on to this screen's caller before it closes.
 */
package cn.obsaren.energon.ui.projectmanage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.adapter.TemplateClassAdapter;
import cn.obsaren.energon.api.ProjectGroupRequest;
import cn.obsaren.energon.model.ProjectTemplates;
import cn.obsaren.energon.model.TemplateClassInfo;
import cn.obsaren.energon.ui.base.BaseActivity;

import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.UiHelper;
import com.talvevo.lib.widget.mylistener.SimpleTextWatcher;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TemplateActivity extends BaseActivity implements NetTask {
	
	@ViewInject(R.id.head_left_btn) private ImageView headLeftBtn;
	@ViewInject(R.id.head_title) private TextView headTitle;
	@ViewInject(R.id.head_right_btn) private ImageView headRightBtn;
	@ViewInject(R.id.expand_listview) private ExpandableListView expandListView;
	@ViewInject(R.id.chat_search_et) private EditText searchEditText;
	@ViewInject(R.id.chat_search_notice) private TextView searchNotice;
	
	private List<TemplateClassInfo> templateClasses;
	private TemplateClassAdapter adapter;
	
	private String templateId;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_template;
	}
	
	@Override
	protected void initData() {
		templateId = getIntent().getStringExtra("templateId");
	}
	
	@Override
	protected void initView() {
		headTitle.setText("模板库");
		headLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		headRightBtn.setVisibility(View.GONE);
		
		searchEditText.setOnFocusChangeListener(focusListener);
		searchEditText.addTextChangedListener(searchWatcher);
		
	}

	@Override
	protected void afterViewInit() {
		startThread(this, 1);
	}

	@Override
	public String run(int what) {
		// Only task code 1 makes a request; any other code returns null.
		String result = null;
		switch (what) {
		case 1:
			result = ProjectGroupRequest.getInstance().queryProjectTemplates();
			break;
		default:
			break;
		}
		return result;
	}

	@Override
	public void handleAction(Message msg) {
		// msg.what carries the task code given to startThread, and msg.obj carries the response
		// string that run returned for it.
		String result = (String) msg.obj;
		
		switch (msg.what) {
		case 1:
			try {
				JSONObject jsonObj = new JSONObject(result);
				// The class list sits under Data.pTemplateClassInfo. A missing key or malformed
				// JSON throws into the catch below, so nothing is shown and templateClasses keeps
				// its previous value.
				JSONObject dataObj = jsonObj.getJSONObject("Data");
				JSONArray jsonArr = dataObj.getJSONArray("pTemplateClassInfo");
				templateClasses = JsonUtil.parseList(jsonArr.toString(), TemplateClassInfo.class);
				// A null or empty parse result is replaced by an empty list, so the adapter and
				// the size check below never get null.
				if(CollectionUtil.isEmpty(templateClasses)) templateClasses = new ArrayList<TemplateClassInfo>();
				adapter = new TemplateClassAdapter(this, templateClasses);
				expandListView.setAdapter(adapter);
				// Only the first class starts expanded, and only when at least one class exists.
				if(templateClasses.size() > 0) expandListView.expandGroup(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			break;
		default:
			break;
		}
	}
	
	private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// The hint over the search box is shown only while the box does not have focus.
			if(hasFocus) {
				searchNotice.setVisibility(View.GONE);
			} else {
				searchNotice.setVisibility(View.VISIBLE);
			}
		}
	};
	
	// Opens the first template whose type name matches the search text exactly
	private TextWatcher searchWatcher = new SimpleTextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			super.afterTextChanged(s);
			// templateClasses is null until the list has been parsed, so text typed before then
			// matches nothing.
			if(templateClasses != null) {
				outer:for(TemplateClassInfo classInfo : templateClasses) {
					List<ProjectTemplates> templates = classInfo.getProjectTemplatesInfo();
					if(templates == null) {
						continue;
					}
					for(ProjectTemplates template : templates) {
						// This runs on every edit, so typing "Sales" checks "S", then "Sa", and so
						// on. The detail opens only when the whole text equals a type name, and
						// the labelled break stops at the first match, so one edit opens at most
						// one screen.
						if(template.getTypeName().equals(s.toString())) {
							openTemplateDetail(template);
							break outer;
						}
					}
				}
			}
			
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 10 is the request code used by openTemplateDetail. A confirmed result is forwarded
		// with its data to this screen's caller, so the choice passes up through the list screen.
		if(resultCode == RESULT_OK && requestCode == 10) {
			setResult(RESULT_OK, data);
			terminate(headLeftBtn);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		templateClasses = null;
		adapter = null;
	}
	
	public void openTemplateDetail(ProjectTemplates template) {
		Bundle bundle = new Bundle();
		// The whole template is sent as a Serializable extra under "template", which is the key
		// TemplateDetailActivity reads back.
		bundle.putSerializable("template", template);
		UiHelper.startActivityForResultWithBundle(this, TemplateDetailActivity.class, bundle, 10);
	}
}
