/*
 * Holds one financing round in a startup's history: startup and history ids, the round's time,
 * code and name, the amount raised, the valuation and the investor. It carries the same StartupID
 * field as Project and Teammate, and the same RoundCode and RoundName fields as Project.
 */
package cn.obsaren.energon.model.cloudbp;

public class InvestExperience {

    private String StartupID;
    private String HistoryId;
    /**
     * RoundTime is kept as the raw string it is set with; nothing here parses or checks its
     * format.
     */
    private String RoundTime;
    private String RoundCode;
    /**
     * Amount and valuation are ints, so each holds at most 2147483647 and no fraction, unlike
     * Project's double financing bounds.
     */
    private int FinancingAmount;
    private int FinancingValuation;
    private String Investor;
    private String RoundName;

    public String getStartupID() {
        return StartupID;
    }

    /**
     * The parameter has the field's name, so this. is needed; without it the parameter would be
     * assigned to itself and the field stay unchanged.
     */
    public void setStartupID(String StartupID) {
        this.StartupID = StartupID;
    }

    public String getRoundName() {
        return RoundName;
    }

    public void setRoundName(String RoundName) {
        this.RoundName = RoundName;
    }

    public String getHistoryId() {
        return HistoryId;
    }

    public void setHistoryId(String HistoryId) {
        this.HistoryId = HistoryId;
    }

    public String getRoundTime() {
        return RoundTime;
    }

    public void setRoundTime(String RoundTime) {
        this.RoundTime = RoundTime;
    }

    public String getRoundCode() {
        return RoundCode;
    }

    public void setRoundCode(String RoundCode) {
        this.RoundCode = RoundCode;
    }

    public int getFinancingAmount() {
        return FinancingAmount;
    }

    public void setFinancingAmount(int FinancingAmount) {
        this.FinancingAmount = FinancingAmount;
    }

    public int getFinancingValuation() {
        return FinancingValuation;
    }

    public void setFinancingValuation(int FinancingValuation) {
        this.FinancingValuation = FinancingValuation;
    }

    public String getInvestor() {
        return Investor;
    }

    public void setInvestor(String Investor) {
        this.Investor = Investor;
    }
}
