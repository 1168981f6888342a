/*
 * Shows a customer picker screen whose list starts empty: the title is set, the right header
 * button is hidden, and a CustomerAdapter is bound to two new empty lists once the views are
 * ready. Tapping back closes the screen, and no result is set anywhere in this class.
 */
package cn.obsaren.energon.ui.crm;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.adapter.CustomerAdapter;
import cn.obsaren.energon.ui.base.SwipBaseActivity;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class SelectCustomerActivity extends SwipBaseActivity implements View.OnClickListener {
    @ViewInject(R.id.head_left_btn)
    ImageView backButton;
    @ViewInject(R.id.head_right_btn)
    TextView rightButton;
    @ViewInject(R.id.head_title)
    TextView titleView;
    @ViewInject(R.id.listview)
    ListView listView;

    private CustomerAdapter adapter;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_customer;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        backButton.setOnClickListener(this);
        // The right button is hidden, so only the back button gets a listener.
        rightButton.setVisibility(View.GONE);
        titleView.setText("选择客户");
    }

    @Override
    protected void afterViewInit() {
        // Both lists start empty, so nothing is shown until the adapter's data is changed
        // elsewhere.
        adapter = new CustomerAdapter(this, new ArrayList<>(), new ArrayList<>());
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.head_left_btn:
                terminate(backButton);
                break;
        }

    }
}
