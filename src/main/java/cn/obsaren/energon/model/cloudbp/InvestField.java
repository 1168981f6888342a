/*
 * Pairs an int OptionValue with its OptionText, the same shape as InvestRound, while SortType
 * keeps its value as a String.
 */
package cn.obsaren.energon.model.cloudbp;

public class InvestField {

    private int OptionValue;
    private String OptionText;

    public int getOptionValue() {
        return OptionValue;
    }

    public void setOptionValue(int OptionValue) {
        this.OptionValue = OptionValue;
    }

    public String getOptionText() {
        return OptionText;
    }

    public void setOptionText(String OptionText) {
        this.OptionText = OptionText;
    }
}
