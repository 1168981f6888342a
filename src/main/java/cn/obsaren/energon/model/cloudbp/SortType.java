/*
 * Pairs an OptionValue with OptionText, but unlike InvestField and InvestRound the value here is a
 * String, so callers compare it as text.
 */
package cn.obsaren.energon.model.cloudbp;

public class SortType {

    private String OptionValue;
    private String OptionText;

    public String getOptionValue() {
        return OptionValue;
    }

    public void setOptionValue(String OptionValue) {
        this.OptionValue = OptionValue;
    }

    public String getOptionText() {
        return OptionText;
    }

    public void setOptionText(String OptionText) {
        this.OptionText = OptionText;
    }
}
