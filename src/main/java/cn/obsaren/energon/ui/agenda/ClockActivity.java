/*
 * Shows the title of the agenda passed in the intent, posts a status-bar notification that opens
 * AgendaDetailActivity for that agenda's id, then closes itself. Without an agenda it closes at
 * once.
 */
package cn.obsaren.energon.ui.agenda;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.agenda.AgendaInfo;
import cn.obsaren.energon.ui.base.BaseActivity;

import com.lidroid.xutils.view.annotation.ViewInject;

public class ClockActivity extends BaseActivity {

    @ViewInject(R.id.tv_msg)
    TextView messageText;

    private AgendaInfo agenda;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_clock;
    }

    @Override
    protected void initData() {
        agenda =
                (AgendaInfo)getIntent().getSerializableExtra("agenda");
    }

    @Override
    protected void initView() {
        if (agenda == null) {
            finish();
            return;
        }
        String agendaId = agenda.getAgendaId();
        String title = agenda.getAgendaTitle();
        messageText.setText(agenda.getAgendaTitle());
        NotificationManager notificationManager =
            (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        long when = System.currentTimeMillis();
        Notification notification =
            new Notification(R.drawable.icon, "有一条日程马上要开始了！！！", when);
        Context context =
            MyApplication.getInstance().getApplicationContext();
        Intent intent = new Intent(context, AgendaDetailActivity.class);
        Bundle bundle = new Bundle();
        // Only the id is passed, so AgendaDetailActivity fetches the entry itself with its detail
        // request.
        bundle.putSerializable("agendaId", agendaId);
        intent.putExtras(bundle);
        // The request code is derived from the current time, but notify always uses id 1000, so a
        // new reminder replaces the previous one in the status bar.
        PendingIntent contentIntent =
            PendingIntent.getActivity(
                MyApplication.getInstance().getApplicationContext(),
                (int)when / 1000, intent, 0);
        notification.setLatestEventInfo(context, title, "有一条日程马上要开始了！！！", contentIntent);
        notificationManager.notify(1000, notification);
        finish();
    }
}
