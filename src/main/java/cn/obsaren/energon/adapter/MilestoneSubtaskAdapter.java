/*
 * Lists a milestone's subtasks with their name, formatted deadline, owner name and a check icon
 * for completion. Tapping the icon flips the subtask's state between 0 and 1, hands the changed
 * subtask to MilestoneFragment.updateSubtaskState and redraws the list. The deadline is parsed and
 * reformatted with one SimpleDateFormat shared by all instances.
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
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.Contact;
import cn.obsaren.energon.model.MileStoneSubtask;
import cn.obsaren.energon.ui.projectmanage.MilestoneFragment;
import com.talvevo.lib.util.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MilestoneSubtaskAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private MilestoneFragment fragment;
    private List<MileStoneSubtask> subtasks;
    private int selectedPosition = -1;
    /**
     * This format is static and mutable: getView switches its pattern with applyPattern on each
     * bind, so the pattern given here is replaced before first use, and any other use must set the
     * pattern it needs.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    public MilestoneSubtaskAdapter(Context context, List<MileStoneSubtask> subtasks, MilestoneFragment fragment) {
        this.context = context;
        this.fragment = fragment;
        inflater = LayoutInflater.from(context);
        this.subtasks = subtasks;
    }

    @Override
    public int getCount() {
        return subtasks.size();
    }

    @Override
    public Object getItem(int i) {
        return getSubtask(i);
    }

    public MileStoneSubtask getSubtask(int i) {
        return subtasks.get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MileStoneSubtask subtask = getSubtask(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_milestone, parent, false);
        }
        TextView tv_title = ViewHolders.findView(convertView, R.id.tv_title);
        TextView tv_date = ViewHolders.findView(convertView, R.id.tv_date);
        TextView tv_name = ViewHolders.findView(convertView, R.id.tv_name);
        final ImageView iv_check_icon = ViewHolders.findView(convertView, R.id.iv_check_icon);
        tv_title.setText(subtask.getSubtaskName());
        // A blank deadline, or one that doesn't match yyyy/M/d H:m:s, shows the fixed text 期限待定.
        // The parse pattern accepts one- or two-digit month, day and time fields. The output
        // pattern always writes a two-digit month and day.
        if (StringUtils.isBlank(subtask.getDeadline())) {
            tv_date.setText("期限待定");
        } else {
            try {
                dateFormat.applyPattern("yyyy/M/d H:m:s");
                Date date = dateFormat.parse(subtask.getDeadline());
                dateFormat.applyPattern("yyyy年MM月dd日");
                tv_date.setText(dateFormat.format(date));
            } catch (ParseException e) {
                tv_date.setText("期限待定");
            }
        }
        MyApplication application = MyApplication.getInstance();
        Contact user = application.findContact(subtask.getSubtaskOwner());
        // An unknown owner clears the name, so a recycled row doesn't keep the last owner.
        if (user != null) {
            tv_name.setText(user.getUser_name());
        }else{
            tv_name.setText("");
        }
        // Only state 1 draws the icon as selected.
        if (subtask.getSubtaskState() == 1) {
            iv_check_icon.setSelected(true);
        } else {
            iv_check_icon.setSelected(false);
        }
        iv_check_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The subtask is looked up again by position when tapped. Any state other than 0
                // becomes 0, and 0 becomes 1.
                if (getSubtask(position).getSubtaskState() == 0) {
                    getSubtask(position).setSubtaskState(1);
                } else {
                    getSubtask(position).setSubtaskState(0);
                }
                fragment.updateSubtaskState(getSubtask(position));
                // Redraws the rows so the check icon shows the new state, since the icon itself is
                // not changed in this handler.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
