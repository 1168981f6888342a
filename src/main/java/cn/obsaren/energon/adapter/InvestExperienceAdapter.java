/*
 * Renders a list of InvestExperience funding rounds, one row each, showing the round time, round
 * name, amount, valuation and investor. Rows are recycled through a ViewHolder kept in the view's
 * tag, and blank text fields are replaced by fixed placeholder strings.
 */
package cn.obsaren.energon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.model.cloudbp.InvestExperience;

import com.talvevo.lib.util.StringUtils;

import java.util.List;

/**
 * 融资经历的适配器类
 */
public class InvestExperienceAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<InvestExperience> experiences;

    /**
     * Returns the InvestExperience at this position, whereas getItemId returns only the position.
     */
    @Override
    public Object getItem(int position) {
        return getExperience(position);
    }

    public InvestExperienceAdapter(Context context, List<InvestExperience> experiences) {
        inflater = LayoutInflater.from(context);
        this.experiences = experiences;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the list never asks getExperience for a position in
        // it.
        return experiences != null ? experiences.size() : 0;
    }

    public InvestExperience getExperience(int position) {
        return experiences.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder v;
        // A fresh view is inflated and its TextViews are cached in a holder. A recycled view
        // reuses the holder from its tag, which skips the findViewById lookups.
        if (convertView == null) {
            v = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_project_investexperience, parent, false);
            v.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            v.roundNameView = (TextView) convertView.findViewById(R.id.tv_roundName);
            v.moneyView = (TextView) convertView.findViewById(R.id.tv_investMoney);
            v.valuationView = (TextView) convertView.findViewById(R.id.tv_investValuation);
            v.investorView = (TextView) convertView.findViewById(R.id.tv_investor);
            convertView.setTag(v);
        } else {
            v = (ViewHolder) convertView.getTag();
        }
        InvestExperience ie = getExperience(position);
        String time =ie.getRoundTime();
        // A blank time, round name or investor falls back to a placeholder. Amount and valuation
        // are shown through String.valueOf with no formatting.
        v.timeView.setText(StringUtils.isBlank(time)?"时间不详":time);
        String name =ie.getRoundName();
        v.roundNameView.setText(StringUtils.isBlank(name)?"轮次未知":name);
        v.moneyView.setText(String.valueOf(ie.getFinancingAmount()));
        v.valuationView.setText(String.valueOf(ie.getFinancingValuation()));
        String investor = ie.getInvestor();
        v.investorView.setText(StringUtils.isBlank(investor)?"未知投资人":investor);
        return convertView;
    }

    private static class ViewHolder {
        TextView timeView;//轮次时间
        TextView roundNameView;//轮次名字
        TextView moneyView;//融资金额
        TextView valuationView;//融资估值
        TextView investorView;//投资方
    }

}
