/*
 * Shows milestone subtasks as rows with a completion check, a title, a formatted deadline and the
 * owner's name. The subtask state decides both the check and the colour of the deadline text. The
 * deadline string is parsed with one pattern and written out with another, through a single
 * formatter shared by every instance. The owner id is resolved through the application-wide
 * contact lookup, and fixed fallback text is shown when the deadline or the owner cannot be
 * resolved.
 */
package cn.obsaren.energon.adapter;

import android.content.Context;
import android.graphics.Color;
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

import com.talvevo.lib.util.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MileStoneAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<MileStoneSubtask> subtasks;

    /**
     * Shared by all instances and reconfigured inside getView. The pattern given here is replaced
     * before the first parse, so every use has to set its own pattern first.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/M/d", Locale.getDefault());


    public MileStoneAdapter(Context context, List<MileStoneSubtask> subtasks) {
        this.inflater = LayoutInflater.from(context);
        this.subtasks = subtasks;
    }

    @Override
    public int getCount() {
        return subtasks != null ? subtasks.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getSubtask(position);
    }

    public MileStoneSubtask getSubtask(int position) {
        return this.subtasks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MileStoneViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new MileStoneViewHolder();
            convertView = inflater.inflate(R.layout.item_milestone, parent, false);
            viewHolder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_check_icon);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MileStoneViewHolder) convertView.getTag();
        }

        final MileStoneSubtask subtask = this.getSubtask(position);

        // Only state 1 counts as completed; any other value is treated as not completed.
        boolean isSelected = subtask.getSubtaskState() == 1;


        viewHolder.checkIcon.setSelected(isSelected);
        viewHolder.titleView.setText(subtask.getSubtaskName());

        String deadline = subtask.getDeadline();
        // The colour depends only on completion, green when done and red otherwise, not on whether
        // the deadline has passed.
        viewHolder.dateView.setTextColor(isSelected ? Color.parseColor("#74ba0f") : Color.parseColor("#f13b23"));

        // Null or blank deadlines show 期限待定 without attempting a parse.
        if (StringUtils.isBlank(deadline)) {
            viewHolder.dateView.setText("期限待定");
        } else {

            try {
                // The parse pattern accepts unpadded fields, so a value with single-digit month,
                // day, hour, minute and second still parses. The output pattern below pads month
                // and day to two digits.
                dateFormat.applyPattern("yyyy/M/d H:m:s");
                Date date = dateFormat.parse(subtask.getDeadline());
                dateFormat.applyPattern("yyyy年MM月dd日");
                String deadlineDate = dateFormat.format(date);

                viewHolder.dateView.setText(String.format("期限%s", deadlineDate));
            } catch (ParseException e) {
                viewHolder.dateView.setText("期限待定");
            }

        }

        // A missing contact, or a contact without a name, shows 未知用户 instead.
        Contact contact = MyApplication.getInstance().findContact(subtask.getSubtaskOwner());

        if(contact != null && contact.getUser_name() != null){
            viewHolder.nameView.setText(contact.getUser_name());
        }else {
            viewHolder.nameView.setText("未知用户");
        }


        return convertView;
    }

    private static class MileStoneViewHolder {
        ImageView checkIcon;
        TextView titleView;
        TextView dateView;
        TextView nameView;
    }
}
