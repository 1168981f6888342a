/*
 * Shows a list of Teammate records, one row each, and keeps the row's child views in a private
 * holder stored in its tag. Each bind loads the head image through GlideImageLoader2 and shows the
 * name, position and vipRemark. When a value is blank, a fixed placeholder text is shown instead,
 * so no field stays empty.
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
import cn.obsaren.energon.model.cloudbp.Teammate;

import com.talvevo.lib.util.GlideImageLoader2;
import com.talvevo.lib.util.StringUtils;

import java.util.List;

public class TeammateAdapter extends BaseAdapter {

  private Context context;
  private LayoutInflater inflater;

  private List<Teammate> teammates;

  public TeammateAdapter(Context context, List<Teammate> datas) {
    this.context = context;
    inflater = LayoutInflater.from(context);
    this.teammates = datas;
  }

  @Override public int getCount() {
    // A null list reports zero rows, so getView is never asked for one.
    return teammates != null ? teammates.size() : 0;
  }

  @Override public Object getItem(int i) {
    return getTeammate(i);
  }

  /**
   * Delegates to List.get, so an index outside the list throws IndexOutOfBoundsException.
   */
  public Teammate getTeammate(int i) {
    return teammates.get(i);
  }

  @Override public long getItemId(int i) {
    return i;
  }

  @Override public View getView(int i, View view, ViewGroup viewGroup) {
    TeammateViewHolder holder;
    if (view == null) {
      holder = new TeammateViewHolder();
      view = inflater.inflate(R.layout.item_project_teammate, viewGroup, false);
      holder.avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
      holder.nameView = (TextView) view.findViewById(R.id.tv_name);
      holder.positionView = (TextView) view.findViewById(R.id.tv_position);
      holder.profileView = (TextView) view.findViewById(R.id.tv_profile);
      view.setTag(holder);
    } else {
      holder = (TeammateViewHolder) view.getTag();
    }
    // Every text and the image are set on each bind, so a recycled row never keeps the previous
    // teammate's values.
    Teammate teammate = getTeammate(i);
    GlideImageLoader2.load(context, holder.avatarView, teammate.getHeadImgUrl());
    String name = teammate.getName();
    holder.nameView.setText(StringUtils.isBlank(name) ? "姓名不详" : name);
    String position = teammate.getPosition();
    holder.positionView.setText(StringUtils.isBlank(position) ? "职位不详" : position);
    String profile = teammate.getVipRemark();
    holder.profileView.setText(StringUtils.isBlank(profile) ? "暂无介绍" : profile);

    return view;
  }

  private static class TeammateViewHolder {

    ImageView avatarView;
    TextView nameView;
    TextView positionView;
    TextView profileView;
  }
}
