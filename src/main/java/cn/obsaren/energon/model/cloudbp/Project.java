/*
 * Holds one startup project as a serializable bean: id and title, image URL, start time and
 * remark, score and status values, location and industry codes with their names, financing and
 * stock ranges, plan and description text, and IM contact fields. Each getter and setter touches a
 * single field with no checks, so string getters return null and numbers read 0 until set.
 * StartupID also appears in InvestExperience and Teammate.
 */
package cn.obsaren.energon.model.cloudbp;

import java.io.Serializable;

/**
 * Serializable lets a whole Project go through Java serialization; with no serialVersionUID
 * declared, one is computed from the class shape.
 */
public class Project implements Serializable {

    private String StartupID;
    private String Title;
    private String ImgUrl;
    private String StartTime;
    private String Remark;
    private int Score;
    /**
     * Status is an int while CaseStatus is a String; each is set separately and neither is derived
     * from the other.
     */
    private int Status;
    private String CaseStatus;
    /**
     * City, CityCode and CityName are three independent strings; setting one leaves the others
     * unchanged.
     */
    private String City;
    private String IndustryCode;
    /**
     * RoundCode and RoundName sit side by side, but neither setter updates the other.
     */
    private String RoundCode;
    private String RoundName;
    private String IndustryName;
    private String ProvinceCode;
    private String CityCode;
    /**
     * Each min and max pair is set independently and no method compares them; all four start at
     * 0.0.
     */
    private double FinancingAmountMax;
    private double FinancingAmountMin;
    private double StockMax;
    private double StockMin;
    private String ProjectPlan;
    private String Description;
    /**
     * IsShowFree is an int and is stored as given; the class attaches no meaning to any value.
     */
    private int IsShowFree;
    private String CityName;
    /**
     * IMUser and IMPhone are plain strings; nothing here formats or checks them.
     */
    private String IMUser;
    private String IMPhone;

    public String getStartupID() {
        return StartupID;
    }

    /**
     * The parameter shares the field's name, so this. selects the field, and every setter in the
     * class follows that pattern.
     */
    public void setStartupID(String StartupID) {
        this.StartupID = StartupID;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public String getImgUrl() {
        return ImgUrl;
    }

    public void setImgUrl(String ImgUrl) {
        this.ImgUrl = ImgUrl;
    }

    public String getStartTime() {
        return StartTime;
    }

    public void setStartTime(String StartTime) {
        this.StartTime = StartTime;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String Remark) {
        this.Remark = Remark;
    }

    public int getScore() {
        return Score;
    }

    public void setScore(int Score) {
        this.Score = Score;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int Status) {
        this.Status = Status;
    }

    public String getCaseStatus() {
        return CaseStatus;
    }

    public void setCaseStatus(String CaseStatus) {
        this.CaseStatus = CaseStatus;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String City) {
        this.City = City;
    }

    public String getIndustryCode() {
        return IndustryCode;
    }

    public void setIndustryCode(String IndustryCode) {
        this.IndustryCode = IndustryCode;
    }

    public String getRoundCode() {
        return RoundCode;
    }

    public void setRoundCode(String RoundCode) {
        this.RoundCode = RoundCode;
    }

    public String getRoundName() {
        return RoundName;
    }

    public void setRoundName(String RoundName) {
        this.RoundName = RoundName;
    }

    public String getIndustryName() {
        return IndustryName;
    }

    public void setIndustryName(String IndustryName) {
        this.IndustryName = IndustryName;
    }

    public String getProvinceCode() {
        return ProvinceCode;
    }

    public void setProvinceCode(String ProvinceCode) {
        this.ProvinceCode = ProvinceCode;
    }

    public String getCityCode() {
        return CityCode;
    }

    public void setCityCode(String CityCode) {
        this.CityCode = CityCode;
    }

    public double getFinancingAmountMax() {
        return FinancingAmountMax;
    }

    public void setFinancingAmountMax(double FinancingAmountMax) {
        this.FinancingAmountMax = FinancingAmountMax;
    }

    public double getFinancingAmountMin() {
        return FinancingAmountMin;
    }

    public void setFinancingAmountMin(double FinancingAmountMin) {
        this.FinancingAmountMin = FinancingAmountMin;
    }

    public double getStockMax() {
        return StockMax;
    }

    public void setStockMax(double StockMax) {
        this.StockMax = StockMax;
    }

    public double getStockMin() {
        return StockMin;
    }

    public void setStockMin(double StockMin) {
        this.StockMin = StockMin;
    }

    public String getProjectPlan() {
        return ProjectPlan;
    }

    public void setProjectPlan(String ProjectPlan) {
        this.ProjectPlan = ProjectPlan;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String Description) {
        this.Description = Description;
    }

    public int getIsShowFree() {
        return IsShowFree;
    }

    public void setIsShowFree(int IsShowFree) {
        this.IsShowFree = IsShowFree;
    }

    public String getCityName() {
        return CityName;
    }

    public void setCityName(String CityName) {
        this.CityName = CityName;
    }

    public String getIMUser() {
        return IMUser;
    }

    public void setIMUser(String IMUser) {
        this.IMUser = IMUser;
    }

    public String getIMPhone() {
        return IMPhone;
    }

    public void setIMPhone(String IMPhone) {
        this.IMPhone = IMPhone;
    }
}
