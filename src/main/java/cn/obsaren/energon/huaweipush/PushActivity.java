/*
 * Screen whose left header button requests a push token and reports one fixed tag; onCreate also
 * logs the device id. The token is not returned here; onToken in HuaWeiPushMessageReceiver is
 * where one is stored.
 */
package cn.obsaren.energon.huaweipush;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;

import cn.obsaren.core.util.Logger;
import cn.obsaren.energon.reslib.R;

import com.huawei.android.pushagent.api.PushException;
import com.huawei.android.pushagent.api.PushManager;

import java.util.HashMap;

/**
 * PUSH主页面，点击按钮时获取push token并上报属性标签
 */
public class PushActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The left_btn id is looked up in this layout, so findViewById below depends on it.
        setContentView(R.layout.res_header);

        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PushManager.requestToken(PushActivity.this);

                try {
                    HashMap<String, String> map = new HashMap<String, String>();
                    // A single fixed tag key and value. setTags can throw PushException, which is
                    // caught so the click still reaches the log line.
                    map.put("TAG00001", "000001");
                    PushManager.setTags(PushActivity.this, map);
                } catch (PushException e) {
                    Log.e("HuaWei.PushLog", e.toString());
                }

                Log.i("HuaWei.PushLog", "try to get Token ,current packageName is " + getPackageName());
            }
        });

        Logger.e("HuaWei.PushLog", getDeviceId(this));
    }

    public String getDeviceId(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Null when getSystemService returns no TelephonyManager.
        return null != tm ? tm.getDeviceId() : null;
    }
}
