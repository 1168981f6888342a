/*
 * Carries one month's sales figures as parsed by Gson from JSON. The year, month, sales value and
 * achievement arrive as text, while the chance rate and the three comparison values arrive as
 * numbers. Each field is reachable through a getter and setter pair, and toString prints all of
 * them on one line.
 */
package cn.obsaren.energon.model;

import com.google.gson.annotations.SerializedName;

public class MonthlyAchievement {

	@SerializedName("Achievement")
	private String achievement;
	/**
	 * When a numeric key is missing from the JSON, Gson leaves its double at 0.0, so a missing
	 * rate cannot be told apart from a real zero.
	 */
	@SerializedName("ChanceRate")
	private double chanceRate;
	@SerializedName("CompareAchie")
	private double compareAchie;
	@SerializedName("CompareRate")
	private double compareRate;
	@SerializedName("CompareSales")
	private double compareSales;
	@SerializedName("Month")
	private String month;
	/**
	 * salesValue and achievement are strings, not doubles, so any arithmetic on them needs parsing
	 * first, unlike the compare fields.
	 */
	@SerializedName("SalesValue")
	private String salesValue;
	@SerializedName("Year")
	private String year;

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getSalesValue() {
		return salesValue;
	}

	public void setSalesValue(String salesValue) {
		this.salesValue = salesValue;
	}

	public String getAchievement() {
		return achievement;
	}

	public void setAchievement(String achievement) {
		this.achievement = achievement;
	}

	public double getChanceRate() {
		return chanceRate;
	}

	public void setChanceRate(double chanceRate) {
		this.chanceRate = chanceRate;
	}

	public double getCompareSales() {
		return compareSales;
	}

	public void setCompareSales(double compareSales) {
		this.compareSales = compareSales;
	}

	public double getCompareAchie() {
		return compareAchie;
	}

	public void setCompareAchie(double compareAchie) {
		this.compareAchie = compareAchie;
	}

	public double getCompareRate() {
		return compareRate;
	}

	public void setCompareRate(double compareRate) {
		this.compareRate = compareRate;
	}

	@Override
	public String toString() {
		return "MonthlyAchievement [year=" + year + ", month=" + month + ", salesValue=" + salesValue + ", achievement=" + achievement + ", chanceRate=" + chanceRate + ", compareSales=" + compareSales
				+ ", compareAchie=" + compareAchie + ", compareRate=" + compareRate + "]";
	}
	
}
