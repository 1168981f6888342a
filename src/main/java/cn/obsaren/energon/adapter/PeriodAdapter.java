/*
 * Multi-select list of periods, either weekdays 1 to 7 or days of the month 1 to 31, depending on
 * type. The constructor builds those strings and pre-ticks the ones found in the given selection,
 * keyed by index. Taps toggle entries in that map, and getSelectedValues joins the ticked values
 * in index order.
 */
package cn.obsaren.energon.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obsaren.energon.R;

import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PeriodAdapter extends BaseAdapter {

    // 0: 星期 1：日期
    private int type = 0;

    private Context context;
    private List<String> periods;
    private SparseArray<String> selectedPeriods;

    /**
     * A type of 0 yields 7 entries and any other value yields 31.
     */
    public PeriodAdapter(Context context,List<String> selected, int type) {
        this.context = context;
        this.type = type;// 0:星期,1:日期
        this.periods = new ArrayList<>();
        int max = 31;
        if (this.type == 0) {
            max = 7;
        }
        for(int i = 1; i <= max; i++) {
            this.periods.add("" + i);
        }

        this.selectedPeriods = new SparseArray<>();

        // 已选择的进行匹配
        if (!CollectionUtil.isEmpty(selected) && !CollectionUtil.isEmpty(periods)) {
            for (String d : periods) {
                for (String dt : selected) {
                    if (!StringUtils.isBlank(d) && dt.equals(d)) {
                        selectedPeriods.put(periods.indexOf(d), d);
                        break;
                    }
                }
            }
        }
    }

    /**
     * SparseArray walks keys in ascending order, so ticks at 4, 0 and 2 give "1,3,5". The trailing
     * comma is cut off, and with nothing ticked the result stays empty.
     */
    public String getSelectedValues() {
        String result = "";
        if (selectedPeriods.size() > 0) {
            for (int i = 0; i < selectedPeriods.size(); i++) {
                String tmp = selectedPeriods.valueAt(i);
                result += tmp + ",";
            }
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    @Override
    public int getCount() {
        return periods.size();
    }

    @Override
    public Object getItem(int position) {
        return getPeriod(position);
    }

    public String getPeriod(int position) {
        return periods.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final String item = getPeriod(position);
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_period, parent, false);
        }

        final ImageView checkBox = (ImageView)view.findViewById(R.id.item_option_checkbox);
        TextView txtPeriod = (TextView)view.findViewById(R.id.tv_period);
        // In weekday mode the row shows the Chinese day character instead of the number.
        if (type == 0) {
            txtPeriod.setText(toChineseWeekday(item));
        } else {
            txtPeriod.setText(item);
        }
        // Toggles this position in selectedPeriods. No broadcast or redraw follows, so only this
        // row's checkbox changes.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBox.isSelected()) {
                    selectedPeriods.remove(position);
                    checkBox.setSelected(false);
                } else {
                    if (selectedPeriods.get(position) == null) {
                        selectedPeriods.put(position, item);
                    }
                    checkBox.setSelected(true);
                }
            }
        });

        // The tick is set again from the map because recycled views keep old state.
        if (selectedPeriods.get(position) != null) {
            checkBox.setSelected(true);
        } else {
            checkBox.setSelected(false);
        }

        return view;
    }

    /**
     * Maps "1" to "6" onto 一 to 六; "7" and any other string give 日.
     */
    String toChineseWeekday(String wd) {
        String cWeekday = "日";
        switch (wd) {
            case "1":
                cWeekday = "一";
                break;
            case "2":
                cWeekday = "二";
                break;
            case "3":
                cWeekday = "三";
                break;
            case "4":
                cWeekday = "四";
                break;
            case "5":
                cWeekday = "五";
                break;
            case "6":
                cWeekday = "六";
                break;
            case "7":
                cWeekday = "日";
                break;
            default:
                break;
        }
        return cWeekday;
    }
}
