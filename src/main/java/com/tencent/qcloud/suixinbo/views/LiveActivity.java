/*
 * Builds the whole screen in code as one vertical LinearLayout, to which each addLine call appends
 * a TextView. The "relID" extra takes precedence and shows only the course line. Otherwise
 * "id_status" decides the host line, and the title, room number and member count come from
 * CurLiveInfo, followed by 直播中 when hosting or 观看中 when watching.
 */
package com.tencent.qcloud.suixinbo.views;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qcloud.suixinbo.model.CurLiveInfo;
import com.tencent.qcloud.suixinbo.model.MySelfInfo;

/**
 * The live room screen. Video streaming needs the AV SDK, which is not in this build, so the room
 * shows what it was opened with: the room in CurLiveInfo, whether the user hosts it ("id_status"
 * 1) or watches it (0), or the course it was asked for ("relID").
 */
public class LiveActivity extends Activity {

    private LinearLayout llInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        llInfo = new LinearLayout(this);
        llInfo.setOrientation(LinearLayout.VERTICAL);
        setContentView(llInfo, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        String relId = getIntent().getStringExtra("relID");
        if (relId != null) {
            addLine("课程: " + relId);
            return;
        }
        // A missing extra reads as 0, so the screen falls back to the viewer case.
        boolean hosting = getIntent().getIntExtra("id_status", 0) == 1;
        // A host is always named by the user's own nick name; for a viewer CurLiveInfo's host name
        // is used, and the host id only when that name is null.
        String host = hosting ? MySelfInfo.getInstance().getNickName()
                : CurLiveInfo.getHostName() != null ? CurLiveInfo.getHostName() : CurLiveInfo.getHostID();
        addLine(CurLiveInfo.getTitle());
        addLine("主播: " + host);
        addLine("房间号: " + CurLiveInfo.getRoomNum());
        addLine("人数: " + CurLiveInfo.getMembers());
        addLine(hosting ? "直播中" : "观看中");
    }

    private void addLine(String text) {
        TextView tv = new TextView(this);
        tv.setText(text);
        llInfo.addView(tv);
    }
}
