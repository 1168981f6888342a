/*
 * Pairs an int OptionValue with an OptionText string; the setters assign directly because their
 * lowercase parameter names don't shadow the fields.
 */
package cn.obsaren.energon.model.cloudbp;

public class InvestRound {
    private int OptionValue;
    private String OptionText;

    public int getOptionValue() {
        return OptionValue;
    }

    public void setOptionValue(int optionValue) {
        OptionValue = optionValue;
    }

    public String getOptionText() {
        return OptionText;
    }

    public void setOptionText(String optionText) {
        OptionText = optionText;
    }
}
