/*
 * Shows Test entries in item_test rows, caching child views through ViewHolders.findView in the
 * row tag. Each row shows the name, the participant count, the date part of the end time and an
 * image chosen by status.
 */
package cn.obsaren.energon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.model.Test;

import java.util.List;

public class TestAdapter extends BaseAdapter {

  private LayoutInflater inflater;
  private List<Test> tests;

  public TestAdapter(Context context, List<Test> datas) {
    inflater = LayoutInflater.from(context);
    this.tests = datas;
  }

  @Override public int getCount() {
    return tests.size();
  }

  @Override public Object getItem(int i) {
    // Returns the boxed position, not the Test record.
    return i;
  }

  @Override public long getItemId(int i) {
    return i;
  }

  @Override public View getView(int i, View view, ViewGroup viewGroup) {
    if (view == null) {
      view = inflater.inflate(R.layout.item_test, viewGroup, false);
    }
    ImageView participateImg = ViewHolders.findView(view, R.id.item_test_participate);
    TextView nameTv = ViewHolders.findView(view, R.id.item_test_name);
    TextView joinTv = ViewHolders.findView(view, R.id.item_test_join_num);
    TextView endTimeTv = ViewHolders.findView(view, R.id.item_test_end_time);

    Test t = tests.get(i);
    nameTv.setText(t.getName());
    joinTv.setText("参加人数：" + t.getJoinNum());
    // keep only the date part of the end time
    endTimeTv.setText(
        "结束时间：" + t.getEndTime().substring(0, t.getEndTime().indexOf("T")));
    // Status -1, 0 or 1 picks an icon. Any other value leaves the image the recycled row already
    // had.
    switch (t.getStatus()) {
      case -1:
        participateImg.setImageResource(R.drawable.test_participate);
        break;
      case 0:
        participateImg.setImageResource(R.drawable.test_failure);
        break;
      case 1:
        participateImg.setImageResource(R.drawable.test_pass);
        break;
    }
    return view;
  }
}
