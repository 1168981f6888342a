/*
 * Marks one day's check-in state (normal, none, or anomaly) together with its date string and its
 * day number.
 */
package cn.obsaren.energon.model;

public class SignRecordState {
public enum SignState { 
        NORMAL ,
        NO ,
        ANOMALY
    };
	public String Date;
	public int Day;
	public SignState State;

	public SignRecordState() {

	}

	/**
	 * Stores the three arguments as given, with no check that the date string and the day number
	 * refer to the same day.
	 */
	public SignRecordState(String date, int day, SignState state) {
		super();
		Date = date;
		Day = day;
		State = state;
	}

}
