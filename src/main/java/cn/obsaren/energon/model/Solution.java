/*
 * Holds one CRM solution as read from JSON: numeric and text ids, a name, type and phase names, a
 * manager, a customer count, a logo, a chat group id and the ids of linked courses. Only Name
 * carries @SerializedName; Gson maps the other fields under their own capitalised names.
 */
package cn.obsaren.energon.model;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

/**
 * A CRM solution (product). Sections holds the index letter of its name for the sorted list.
 */
public class Solution implements Serializable {

    /**
     * An int Id and a String SolutionId are kept apart; neither is derived from the other.
     */
    private int Id;
    private String SolutionId;
    @SerializedName("SolutionName")
    private String Name;
    private String TypeName;
    private String PhaseName;
    private String Manager;
    private int CustomerCount;
    private String SolutionLogo;
    private String ChatGroupID;
    /**
     * Course ids as strings; null when the key is missing from the JSON, since no constructor
     * fills it.
     */
    private List<String> CourseIds;
    private String Sections;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getSolutionId() {
        return SolutionId;
    }

    public void setSolutionId(String solutionId) {
        SolutionId = solutionId;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getTypeName() {
        return TypeName;
    }

    public void setTypeName(String typeName) {
        TypeName = typeName;
    }

    public String getPhaseName() {
        return PhaseName;
    }

    public void setPhaseName(String phaseName) {
        PhaseName = phaseName;
    }

    public String getManager() {
        return Manager;
    }

    public int getCustomerCount() {
        return CustomerCount;
    }

    public String getSolutionLogo() {
        return SolutionLogo;
    }

    public String getChatGroupID() {
        return ChatGroupID;
    }

    public void setChatGroupID(String chatGroupID) {
        ChatGroupID = chatGroupID;
    }

    public List<String> getCourseIds() {
        return CourseIds;
    }

    public void setSections(String sections) {
        Sections = sections;
    }
}
