/*
 * Loan request: the shared Application fields plus loan day, repayment day, amount, reason,
 * project and product.
 */
package cn.obsaren.energon.model.application;

import java.io.Serializable;

public class LoanApplication extends Application implements Serializable {
    private String LoanDay;
    private String RepayDay;
    /**
     * Reads 0 when never set.
     */
    private float Money;
    private String Reason;
    private String Project;
    private String Product;

    /**
     * Returns the raw field, which can be null, while every other text getter in this class
     * returns "" for null.
     */
    public String getLoanDay() {
        return LoanDay;
    }

    public void setLoanDay(String loanDay) {
        LoanDay = loanDay;
    }

    public String getRepayDay() {
        return RepayDay != null ? RepayDay : "";
    }

    public void setRepayDay(String repayDay) {
        RepayDay = repayDay;
    }

    public float getMoney() {
        return Money;
    }

    public void setMoney(float money) {
        Money = money;
    }

    public String getReason() {
        return Reason != null ? Reason : "";
    }

    public void setReason(String reason) {
        Reason = reason;
    }

    public String getProject() {
        return Project != null ? Project : "";
    }

    public void setProject(String project) {
        Project = project;
    }

    public String getProduct() {
        return Product != null ? Product : "";
    }

    public void setProduct(String product) {
        Product = product;
    }
}
