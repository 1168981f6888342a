/*
 * Shows the items of one project template, received from the template list as a serialized extra,
 * in a plain list titled with the template's type name. The adapter is built in afterViewInit from
 * the items taken in initData. A confirmed result under request code 11 is handed back to the
 * caller, and the screen closes.
 */
package cn.obsaren.energon.ui.projectmanage;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.adapter.TemplateItemAdapter;
import cn.obsaren.energon.model.ProjectTemplates;
import cn.obsaren.energon.model.TemplateItem;
import cn.obsaren.energon.ui.base.SwipBaseActivity;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class TemplateDetailActivity extends SwipBaseActivity implements View.OnClickListener {
	
	@ViewInject(R.id.head_left_btn) private ImageView headLeftBtn;
	@ViewInject(R.id.head_title) private TextView headTitle;
	@ViewInject(R.id.head_right_btn) private ImageView headRightBtn;
	@ViewInject(R.id.listview) private ListView listView;
	
	private ProjectTemplates template;
	private List<TemplateItem> items;
	private TemplateItemAdapter adapter;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_template_detail;
	}
	
	@Override
	protected void initData() {
		template = (ProjectTemplates) getIntent().getSerializableExtra("template");
		// The list shows the template's process-template items, which are handed to the adapter
		// exactly as received.
		items = template.getProcessTemplateInfo();
	}
	
	@Override
	protected void initView() {
		if(template != null) headTitle.setText(template.getTypeName());
		headLeftBtn.setOnClickListener(this);
		headRightBtn.setVisibility(View.GONE);
	}

	@Override
	protected void afterViewInit() {
		adapter = new TemplateItemAdapter(this, items);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_left_btn:
			terminate(headLeftBtn);
			break;
		default:
			break;
		}	
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 11 is not started in this class. A RESULT_OK answer under that code is forwarded
		// with its data, and the template list, which opened this screen with code 10, passes it
		// further up.
		if(resultCode == RESULT_OK && requestCode == 11) {
			setResult(RESULT_OK, data);
			terminate(headLeftBtn);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		template = null;
		items = null;
		adapter = null;
	}
}
