/*
 * Supplies the rows of an alarm ListView. Each row is inflated from alarm_list_element and shows
 * one Alarm's time string and repeat-days string. The list starts empty, so getCount returns 0
 * until setAlarms hands over a list. setAlarms only swaps the reference and does not call
 * notifyDataSetChanged, so a redraw needs that call.
 */
package com.talvevo.alarmclock;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obsaren.energon.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Alarm list adapter for the alarm view.
 *
 */
public class AlarmListAdapter extends BaseAdapter {

	public static final String[] columnNames = {"alarm_active", "alarm_time", "alarm_days"};

	private AlarmActivity activity;

	private List<Alarm> alarms = new ArrayList<Alarm>();

	/**
	 * Constructs a new AlarmListAdapter for the given activity.
	 * @param activity the activity that contains the alarm list
	 */
	public AlarmListAdapter(AlarmActivity activity){
		super();

		this.activity = activity;

	}

	@Override
	public int getCount() {
		return alarms.size();
	}

	@Override
	public Object getItem(int index) {
		return alarms.get(index);
	}

	@Override
	public long getItemId(int index) {
		// Row ids are plain positions, so an alarm's id changes when the list order changes.
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		// A recycled row is reused when the list offers one, and only a missing row is inflated
		// (with no parent). Both paths then overwrite the two text fields.
		if(convertView == null){
			LayoutInflater li = LayoutInflater.from(activity);
			convertView = li.inflate(R.layout.alarm_list_element, null);
		}

		// Get the alarm the view should represent
		Alarm alarm = (Alarm) getItem(index);

		TextView textViewAlarmTime = (TextView) convertView.findViewById(R.id.textView_alarm_time);
		textViewAlarmTime.setText(alarm.getAlarmTimeString());
		
		TextView textViewAlarmDays = (TextView) convertView.findViewById(R.id.textView_alarm_days);
		textViewAlarmDays.setText(alarm.getRepeatDaysString());

		return convertView;
	}

	/**
	 * Keeps the given list itself rather than a copy, so later changes to it appear on the next
	 * redraw.
	 */
	public void setAlarms(List<Alarm> alarms){
		this.alarms = alarms;
	}

}
