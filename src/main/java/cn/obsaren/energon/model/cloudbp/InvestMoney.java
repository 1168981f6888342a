/*
 * Holds three strings for one amount option: a code, a value and a text. Unlike InvestField and
 * InvestRound, even the value is a String, so a caller needing a number must parse it.
 */
package cn.obsaren.energon.model.cloudbp;

public class InvestMoney {
    private String amouentCode;
    private String amouentVlaue;
    private String amouentText;

    public String getAmouentCode() {
        return amouentCode;
    }

    public void setAmouentCode(String amouentCode) {
        this.amouentCode = amouentCode;
    }

    public String getAmouentVlaue() {
        return amouentVlaue;
    }

    public void setAmouentVlaue(String amouentVlaue) {
        this.amouentVlaue = amouentVlaue;
    }

    public String getAmouentText() {
        return amouentText;
    }

    public void setAmouentText(String amouentText) {
        this.amouentText = amouentText;
    }
}
