/*
 * Fills a fixed list of ten learning task rows whose content depends only on the position, not on
 * any data set. Rows 0 and 1 show the title and first-place images with a running countdown text,
 * and every later row shows the lock view and a different fixed text instead. Each bind also
 * rebuilds the divider's layout parameters, so its alignment follows whether the position is even
 * or odd.
 */
package cn.obsaren.energon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obsaren.energon.R;
import com.talvevo.lib.util.DensityUtil2;

public class LearningTaskAdapter extends BaseAdapter {
    private LayoutInflater inflater;



    public LearningTaskAdapter(Context context) {
        inflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        // The row count is constant, and getItem and getItemId just return the position.
        return 10;
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = inflater.inflate(R.layout.item_learning_task, null);
        }
        ImageView imgView = ViewHolders.findView(view, R.id.item_task_img);
        TextView tName = ViewHolders.findView(view, R.id.item_task_title);
        View lock = ViewHolders.findView(view, R.id.item_task_lock);
        ImageView  lockImg = ViewHolders.findView(view, R.id.item_task_lock_icon);
        TextView time = ViewHolders.findView(view, R.id.countdown);
        ImageView firstImg = ViewHolders.findView(view, R.id.first_place_avatar);
        ImageView first = ViewHolders.findView(view, R.id.first_place);
        View line = ViewHolders.findView(view, R.id.line);


        // Example: position 2 hides the title and first-place views and shows the lock. Position 1
        // shows them and makes the lock INVISIBLE, which keeps its space in the layout.
        if (i>1){
            lock.setVisibility(View.VISIBLE);
            tName.setVisibility(View.GONE);
            firstImg.setVisibility(View.GONE);
            first.setVisibility(View.GONE);
            time.setText("倒计时未开启");
        }else {
            lock.setVisibility(View.INVISIBLE);
            tName.setVisibility(View.VISIBLE);
            firstImg.setVisibility(View.VISIBLE);
            first.setVisibility(View.VISIBLE);
            time.setText("1天2小时");
        }

        // Even positions align the 1dp divider's left edge with the task image, while odd
        // positions leave that rule out, so the full-width line starts at the parent's left. Both
        // sit 10dp below info_layout. New parameters are built each time because a recycled row
        // may still carry the rule for the other parity.
        if (i%2==0){
            int lineheight = DensityUtil2.dip2px(inflater.getContext(),1);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,lineheight);
            params.addRule(RelativeLayout.ALIGN_LEFT,R.id.item_task_img);
            params.addRule(RelativeLayout.BELOW,R.id.info_layout);
            int margintop = DensityUtil2.dip2px(inflater.getContext(),10);
            params.topMargin=margintop;
            line.setLayoutParams(params);

        }else {
            int lineheight = DensityUtil2.dip2px(inflater.getContext(),1);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,lineheight);
            params.addRule(RelativeLayout.BELOW,R.id.info_layout);
            int margintop = DensityUtil2.dip2px(inflater.getContext(),10);
            params.topMargin=margintop;
            line.setLayoutParams(params);
        }
        return view;
    }


}
