/*
 * Shows the stored alarms in a list, reloading them from AlarmStore on every resume and closing
 * the store on every pause. A tap opens AlarmPrefsActivity with the tapped Alarm as the "alarm"
 * extra. The add handler opens an empty editor, the remove-all handler clears the store, and
 * creation broadcasts to AlarmServiceBroadcastReciever.
 */
package com.talvevo.alarmclock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.obsaren.energon.R;

import com.talvevo.alarmclock.data.AlarmStore;
import com.talvevo.alarmclock.service.AlarmServiceBroadcastReciever;

import java.util.List;

public class AlarmActivity extends Activity implements View.OnClickListener {

    private ListView listView;
    private AlarmListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.alarm_activity);
        listView = (ListView) this.findViewById(android.R.id.list);
        listView.setLongClickable(true);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long id) {
                view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

                final Alarm selectedAlarm = (Alarm) adapter.getItem(position);
                // Returning true marks the long press as handled, so no item click follows it.
                return true;
            }
        });

        startAlarmService();

        // The adapter must exist here because onResume, which runs after onCreate, calls
        // reloadAlarms and uses it.
        adapter = new AlarmListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

                final Alarm selectedAlarm = (Alarm) adapter.getItem(position);
                Intent intent = new Intent(AlarmActivity.this, AlarmPrefsActivity.class);
                intent.putExtra("alarm", selectedAlarm);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View view) {
    }

    public void addClockClick(View view) {
        // No extra is added, so AlarmPrefsActivity starts with a null alarm until its
        // setClockClick builds one.
        Intent intent = new Intent(AlarmActivity.this, AlarmPrefsActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        // This is paired with the AlarmStore.init in reloadAlarms, which reopens the store on the
        // next resume.
        AlarmStore.close();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        reloadAlarms();
    }

    public void reloadAlarms() {
        AlarmStore.init(this);
        final List<Alarm> alarmList = AlarmStore.getAll();
        adapter.setAlarms(alarmList);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
                // The empty view is only hidden, not removed, when at least one alarm exists.
                if (alarmList.size() > 0) {
                    findViewById(android.R.id.empty).setVisibility(View.INVISIBLE);
                } else {
                    findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    protected void startAlarmService() {
        Intent intent = new Intent(this, AlarmServiceBroadcastReciever.class);
        sendBroadcast(intent, null);
    }

    public void removeAllClockClick(View view) {
    	try {
    		// A failed delete is only printed; the list is reloaded either way, so it shows what
    		// the store still holds.
    		AlarmStore.deleteAll();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	reloadAlarms();
    }
    
}
