/*
 * Drives an expandable list in which each TemplateClassInfo group has exactly one child row: a
 * GridView of that class's ProjectTemplates. getGroupView shows the class text, the template count
 * and an arrow that follows the expanded state. It also remembers its view in lastGroupView, and
 * getChildView uses that view's height to size the grid, so a group row must be built before its
 * child row. Tapping a grid cell hands the template to TemplateActivity.openTemplateDetail.
 * Observer registration does nothing, so this adapter sends no data-change notifications.
 */
package cn.obsaren.energon.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.model.ProjectTemplates;
import cn.obsaren.energon.model.TemplateClassInfo;
import cn.obsaren.energon.ui.projectmanage.TemplateActivity;

import java.util.ArrayList;
import java.util.List;

public class TemplateClassAdapter implements ExpandableListAdapter {

  private Context context;
  private LayoutInflater inflater;
  /**
   * Holds the most recently built group row; getChildView reads its height.
   */
  private View lastGroupView;

  private List<TemplateClassInfo> classes;

  public TemplateClassAdapter(Context context, List<TemplateClassInfo> datas) {
    this.context = context;
    inflater = LayoutInflater.from(context);
    this.classes = datas;
  }

  @Override public void registerDataSetObserver(DataSetObserver dataSetObserver) {

  }

  @Override public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {

  }

  @Override public int getGroupCount() {
    return classes.size();
  }

  /**
   * Each group has a single child, the grid that holds all of its templates.
   */
  @Override public int getChildrenCount(int i) {
    return 1;
  }

  @Override public Object getGroup(int i) {
    return getClassInfo(i);
  }

  public TemplateClassInfo getClassInfo(int i) {
    return classes.get(i);
  }

  /**
   * Takes a group index and an index into that group's template list. A null list throws
   * NullPointerException here.
   */
  public ProjectTemplates getTemplate(int i, int position) {
    return classes.get(i).getProjectTemplatesInfo().get(position);
  }

  @Override public Object getChild(int i, int i1) {
    return getTemplate(i, i1);
  }

  @Override public long getGroupId(int i) {
    return i;
  }

  /**
   * With one child per group, i1 is 0 for every child row.
   */
  @Override public long getChildId(int i, int i1) {
    return i1;
  }

  @Override public boolean hasStableIds() {
    return false;
  }

  @Override
  public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
    if (view == null) {
      view = inflater.inflate(R.layout.item_template_class, null);
    }
    TextView textView = (TextView) view.findViewById(R.id.tv_template_class_name);
    TextView child_num = (TextView) view.findViewById(R.id.tv_child_num);
    ImageView imageView = (ImageView) view.findViewById(R.id.iv_expanded);
    textView.setText(getClassInfo(i).getTemplateClassText());
    // The downward arrow is set first so a recycled row that was expanded before shows the right
    // icon. The flag b switches it to the upward arrow.
    imageView.setImageResource(R.drawable.downward_g);
    if (b) {
      imageView.setImageResource(R.drawable.up_g);
    }
    int size = 0;
    // The catch turns a missing template list into a count of 0 instead of failing the row.
    try {
      size = getClassInfo(i).getProjectTemplatesInfo().size();
    } catch (Exception e) {
      size = 0;
    }
    child_num.setText(String.valueOf(size));
    // the group row height is reused to size the child grid
    lastGroupView = view;
    return view;
  }

  @Override
  public View getChildView(int i, int i1, boolean b, View view, ViewGroup viewGroup) {
    if (view == null) {
      view = inflater.inflate(R.layout.item_child_gridview, null);
    }
    // A null template list is shown as an empty grid, as the group row shows a count of zero.
    List<ProjectTemplates> datas = getClassInfo(i).getProjectTemplatesInfo();
    if (datas == null) {
      datas = new ArrayList<>();
    }
    GridView gridView = (GridView) view.findViewById(R.id.child_gridview);
    // A new grid adapter is made on each bind, wrapping the class's own list, or an empty one.
    final ChildTemplateAdapter adapter = new ChildTemplateAdapter(context, inflater, datas);
    gridView.setAdapter(adapter);
    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      // Inside the listener, i is the tapped grid cell's index, not the group index.
      @Override public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        ProjectTemplates template = adapter.getTemplate(i);
        ((TemplateActivity) context).openTemplateDetail(template);
      }
    });
    // four templates per grid row
    int row = (int) Math.ceil(datas.size() / 4.0);
    // For example, 9 templates give ceil(2.25) = 3 rows, and with a 48-pixel group row the height
    // is 3 × (48 + 10) = 174. No templates give a height of 0.
    int height = row * (lastGroupView.getHeight() + 10);
    ViewGroup.LayoutParams param = gridView.getLayoutParams();
    param.height = height;
    gridView.setLayoutParams(param);
    return view;
  }

  /**
   * The child rows themselves are not selectable; taps are handled by the grid's item listener.
   */
  @Override public boolean isChildSelectable(int i, int i1) {
    return false;
  }

  @Override public boolean areAllItemsEnabled() {
    return false;
  }

  /**
   * Reports non-empty even when there are no classes.
   */
  @Override public boolean isEmpty() {
    return false;
  }

  @Override public void onGroupExpanded(int i) {

  }

  @Override public void onGroupCollapsed(int i) {

  }

  /**
   * Combined ids are 0 for every child and every group.
   */
  @Override public long getCombinedChildId(long l, long l1) {
    return 0;
  }

  @Override public long getCombinedGroupId(long l) {
    return 0;
  }

  /**
   * Inner grid adapter that shows one template type name per cell.
   */
  class ChildTemplateAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<ProjectTemplates> templates;

    public ChildTemplateAdapter(Context context, LayoutInflater inflater,
        List<ProjectTemplates> templates) {
      this.context = context;
      this.inflater = inflater;
      this.templates = templates;
    }

    @Override public int getCount() {
      return templates.size();
    }

    @Override public Object getItem(int i) {
      return getTemplate(i);
    }

    public ProjectTemplates getTemplate(int position) {
      return templates.get(position);
    }

    @Override public long getItemId(int i) {
      return 0;
    }

    @Override public View getView(int i, View view, ViewGroup viewGroup) {
      if (view == null) {
        view = inflater.inflate(R.layout.item_child_textview, null);
      }
      TextView textView = (TextView) view.findViewById(R.id.tv_type_name);
      ProjectTemplates template = getTemplate(i);
      String typeName = template.getTypeName();
      // Names longer than four characters are cut to three plus "...". For example, "ABCDE"
      // becomes "ABC..." while "ABCD" stays as it is.
      typeName = typeName.length() > 4 ? typeName.substring(0, 3) + "..." : typeName;
      textView.setText(typeName);
      return view;
    }
  }
}
