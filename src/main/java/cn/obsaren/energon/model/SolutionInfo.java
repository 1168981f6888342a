/*
 * Holds a solution's id and name, settable through the constructor or through setters, and prints
 * both in toString.
 */
package cn.obsaren.energon.model;

/**
 * 真实产品
 *
 */
public class SolutionInfo {
    private String SolutionId ;				//		string
    private String SolutionName ;			//		string

    public SolutionInfo() {}

    /**
     * Takes the id first and then the name; both are strings, so swapping them compiles without
     * error.
     */
    public SolutionInfo(String _SolutionId,String _SolutionName){
        SolutionId = _SolutionId;
        SolutionName=_SolutionName;
    }

    public String getSolutionId() {
        return SolutionId;
    }

    public void setSolutionId(String solutionId) {
        SolutionId = solutionId;
    }

    public String getSolutionName() {
        return SolutionName;
    }

    public void setSolutionName(String solutionName) {
        SolutionName = solutionName;
    }

    @Override
    public String toString() {
        // Both values are wrapped in single quotes, so an unset solution prints SolutionId='null'.
        return "SolutionInfo{" +
                "SolutionId='" + SolutionId + '\'' +
                ", SolutionName='" + SolutionName + '\'' +
                '}';
    }
}
