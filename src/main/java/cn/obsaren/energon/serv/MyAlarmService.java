/*
 * Turns stored agenda entries into alarm clock entries. Each start command spawns a background
 * thread that loads agendas starting from now, works out each one's remind time from its start
 * time and remind code, and hands it to AlarmScheduler. A static map keyed by agenda id records
 * which agendas already have an alarm, so later start commands skip them. The map is recreated
 * empty in onCreate, so this record lasts only as long as the service instance.
 */
package cn.obsaren.energon.serv;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.obsaren.energon.helper.EnergonDao;
import cn.obsaren.energon.model.agenda.AgendaInfo;

import com.talvevo.alarmclock.AlarmScheduler;
import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.DateUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class MyAlarmService extends Service {

    /**
     * Written in onCreate and by every scheduling thread; maps agenda id to the alarm time in
     * milliseconds.
     */
    private static HashMap<String, AlarmModel> alarmsByAgendaId;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        alarmsByAgendaId = new HashMap<>();
    }

    private void scheduleAlarms() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 获取当前时间
                String nowTime = DateUtil.formatNow("yyyy-MM-dd HH:mm:ss");

                // 获取从当前时间开始的所有日程信息, 为提醒做准备
                try {
                    List<AgendaInfo> listAgendaInfo = EnergonDao.getInstance()
                            .findAgendasFrom(nowTime);
                    if (!CollectionUtil.isEmpty(listAgendaInfo)) {
                        for (AgendaInfo agendaInfo : listAgendaInfo) {
                            // 如果存在相同的事件了, 则不再执行下列操作
                            if (alarmsByAgendaId.containsKey(agendaInfo.getAgendaId())) {
                                continue;
                            }
                            AlarmModel alarmModel = new AlarmModel();

                            // The map entry is added before saveAlarm, so an agenda counts as
                            // handled even if the save throws.
                            Calendar cal = getAlarmCalendar(agendaInfo);
                            alarmModel.AlarmTime = cal.getTimeInMillis();
                            alarmsByAgendaId.put(agendaInfo.getAgendaId(), alarmModel);

                            AlarmScheduler.saveAlarm(MyAlarmService.this, cal, agendaInfo.getAgendaId(),
                                    "alarmTonePath");
                        }
                    }
                } catch (Exception ex) {
                    // An exception from the query or from any single agenda ends the loop, and the
                    // agendas after it stay unscheduled for this run.
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Moves the start time by the remind code: 1 to 4 subtract a lead time, 5 and 6 jump to a
     * fixed hour on the next day, and any other code keeps the start time. Example: a 14:20 start
     * with code 2 gives 13:50; with code 5 it gives 09:00 on the following day.
     */
    private Calendar getAlarmCalendar(AgendaInfo agendaInfo) {
        Calendar cal = DateUtil.parseCalendar(agendaInfo.getStartTime());

        switch (agendaInfo.getRemindTimeCode()) {
            case 1: {// 提前10分钟
                cal.add(Calendar.MINUTE, -10);
                break;
            }
            case 2: {// 提前30分钟
                cal.add(Calendar.MINUTE, -30);
                break;
            }
            case 3: {// 提前1小时
                cal.add(Calendar.HOUR, -1);
                break;
            }
            case 4: {// 提前2小时
                cal.add(Calendar.HOUR, -2);
                break;
            }
            case 5: {// 次日09:00
                // Adding to DAY_OF_MONTH carries into the next month or year at a month's end.
                cal.add(Calendar.DAY_OF_MONTH, 1);
                cal.set(Calendar.HOUR_OF_DAY, 9);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                break;
            }
            case 6: {// 次日13:00
                cal.add(Calendar.DAY_OF_MONTH, 1);
                cal.set(Calendar.HOUR_OF_DAY, 13);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                break;
            }
            default:
                break;
        }
        return cal;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command runs a new scheduling pass; agendas already in the map are skipped.
        scheduleAlarms();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private class AlarmModel {
        public PendingIntent PI;
        public long AlarmTime;
    }
}
