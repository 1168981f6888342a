/*
 * Gson-mapped holder for CRM performance figures. The yearly and monthly achievement and the
 * increase are strings, and the opportunity total is an int. Each field takes its value from the
 * capitalised JSON key in its annotation.
 */
package cn.obsaren.energon.model;

import com.google.gson.annotations.SerializedName;

/**
 * CRM业绩相关信息
 */

public class CRMAchievement {

	/**
	 * 年度业绩
	 */
	@SerializedName("YearAchievement")
	private String yearAchievement;

	/**
	 * 月度业绩
	 */
	@SerializedName("MonthAchievement")
	private String monthAchievement;

	/**
	 * 涨幅
	 */
    @SerializedName("Increase")
	private String increase;

	/**
	 * 机会总数
	 */
    @SerializedName("ChanceTotal")
	private int chanceTotal;

	public String getYearAchievement() {
		return yearAchievement;
	}

	public void setYearAchievement(String yearAchievement) {
		this.yearAchievement = yearAchievement;
	}

	public String getMonthAchievement() {
		return monthAchievement;
	}

	public void setMonthAchievement(String monthAchievement) {
		this.monthAchievement = monthAchievement;
	}

	public String getIncrease() {
		return increase;
	}

	public void setIncrease(String increase) {
		this.increase = increase;
	}

	/**
	 * A fresh instance starts at 0, and the value stays 0 when ChanceTotal is absent from the
	 * JSON.
	 */
	public int getChanceTotal() {
		return chanceTotal;
	}

	public void setChanceTotal(int chanceTotal) {
		this.chanceTotal = chanceTotal;
	}

	/**
	 * Quotes the three string fields; a null one prints as 'null' inside the quotes.
	 */
	@Override
	public String toString() {
		return "CRMAchievement{" +
				"yearAchievement='" + yearAchievement + '\'' +
				", monthAchievement='" + monthAchievement + '\'' +
				", increase='" + increase + '\'' +
				", chanceTotal=" + chanceTotal +
				'}';
	}
}
