package cn.obsaren.energon.adapter;

import android.content.Context;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.model.agenda.AgendaInfo;
import cn.obsaren.energon.widget.easemobichat.utils.SmileUtils;

import com.talvevo.lib.util.StringUtils;

import java.util.List;

/**
 * 日程适配器
 */
public final class AgendaAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<AgendaInfo> agendas;
    private String unreadIds;

    public AgendaAdapter(Context context, List<AgendaInfo> agendas, String unreadIds) {
        this.context = context;
        this.agendas = agendas;
        this.unreadIds = unreadIds;
        this.inflater = LayoutInflater.from(context);
    }

    public void setUnreadIds(String unreadIds) {
        this.unreadIds = unreadIds;
    }

    @Override
    public int getCount() {
        return agendas != null ? agendas.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getAgenda(position);
    }

    public AgendaInfo getAgenda(int position) {
        return this.agendas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AgendaViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new AgendaViewHolder();
            convertView = inflater.inflate(R.layout.item_agenda, parent, false);

            viewHolder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.unreadTipView = (ImageView) convertView.findViewById(R.id.iv_unreadTip);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AgendaViewHolder) convertView.getTag();
        }

        final AgendaInfo agenda = this.getAgenda(position);
        if (agenda != null) {

            if (!StringUtils.isBlank(agenda.getAgendaTitle())) {
                Spannable span = SmileUtils.getSmiledText(context, agenda.getAgendaTitle());
                viewHolder.titleView.setText(span);
            }

            String startTime = agenda.getStartTime();
            if (!StringUtils.isBlank(startTime)) {
                viewHolder.timeView.setText(startTime.substring(0, 16));
            } else {
                viewHolder.timeView.setText("");
            }

            if (unreadIds.contains(agenda.getAgendaId())) {
                viewHolder.unreadTipView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.unreadTipView.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    private static class AgendaViewHolder {
        TextView timeView;
        TextView titleView;
        ImageView unreadTipView;
    }
}
