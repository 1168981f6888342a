/*
 * Holds one user's profile as seventeen String fields. Each field has a matching getter and
 * setter, and no field is validated or derived from another.
 */
package cn.obsaren.energon.reslib.dao;

/**
 * 用户信息数据库对象
 */
public class Employee {
    /**
     * The fields are public, so direct access and the accessors read and write the same storage.
     */
    public String UserID;
    public String UserName;
    public String UserNameEn;
    public String UserEmail;
    /**
     * Gender is kept as free text, with no check against a fixed set of values.
     */
    public String UserGender;
    public String UserTelephone;
    public String UserCellphone;
    public String HeadImgUrl;
    public String RoleName;
    public String UnitID;
    public String Dept;
    public String JobFunc;
    public String UserLevel;
    /**
     * The superior's name and ID are stored separately, and nothing checks that they refer to the
     * same person.
     */
    public String SuperiorName;
    public String SuperiorID;
    /**
     * Kept under this name as it stands. The setter and the constructor must qualify it with this
     * because the parameter has the same name.
     */
    public String HXUserName;
    public String CustomerID;

    /**
     * The parameters follow the field order. Since all seventeen are Strings, two swapped
     * arguments still compile and go unnoticed, so callers must keep this order exactly.
     */
    public Employee(String userID, String userName, String userNameEn, String userEmail, String userGender, String userTelephone, String userCellphone, String headImgUrl, String roleName, String unitID, String dept, String jobFunc, String userLevel, String superiorName, String superiorID, String HXUserName, String customerID) {
        UserID = userID;
        UserName = userName;
        UserNameEn = userNameEn;
        UserEmail = userEmail;
        UserGender = userGender;
        UserTelephone = userTelephone;
        UserCellphone = userCellphone;
        HeadImgUrl = headImgUrl;
        RoleName = roleName;
        UnitID = unitID;
        Dept = dept;
        JobFunc = jobFunc;
        UserLevel = userLevel;
        SuperiorName = superiorName;
        SuperiorID = superiorID;
        // Without this, the parameter HXUserName would be assigned to itself and the field would
        // stay null.
        this.HXUserName = HXUserName;
        CustomerID = customerID;
    }

    /**
     * Every field starts as null here and is filled later through the setters or by direct
     * assignment.
     */
    public Employee() {
    }

    /**
     * The getters return the stored reference as is, including null, with no default substituted.
     */
    public String getUserID() {
        return UserID;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getUserNameEn() {
        return UserNameEn;
    }

    public void setUserNameEn(String userNameEn) {
        UserNameEn = userNameEn;
    }

    public String getUserEmail() {
        return UserEmail;
    }

    public void setUserEmail(String userEmail) {
        UserEmail = userEmail;
    }

    public String getUserGender() {
        return UserGender;
    }

    public void setUserGender(String userGender) {
        UserGender = userGender;
    }

    public String getUserTelephone() {
        return UserTelephone;
    }

    public void setUserTelephone(String userTelephone) {
        UserTelephone = userTelephone;
    }

    public String getUserCellphone() {
        return UserCellphone;
    }

    public void setUserCellphone(String userCellphone) {
        UserCellphone = userCellphone;
    }

    public String getHeadImgUrl() {
        return HeadImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        HeadImgUrl = headImgUrl;
    }

    public String getRoleName() {
        return RoleName;
    }

    public void setRoleName(String roleName) {
        RoleName = roleName;
    }

    public String getUnitID() {
        return UnitID;
    }

    public void setUnitID(String unitID) {
        UnitID = unitID;
    }

    public String getDept() {
        return Dept;
    }

    public void setDept(String dept) {
        Dept = dept;
    }

    public String getJobFunc() {
        return JobFunc;
    }

    public void setJobFunc(String jobFunc) {
        JobFunc = jobFunc;
    }

    public String getUserLevel() {
        return UserLevel;
    }

    public void setUserLevel(String userLevel) {
        UserLevel = userLevel;
    }

    public String getSuperiorName() {
        return SuperiorName;
    }

    public void setSuperiorName(String superiorName) {
        SuperiorName = superiorName;
    }

    public String getSuperiorID() {
        return SuperiorID;
    }

    public void setSuperiorID(String superiorID) {
        SuperiorID = superiorID;
    }

    public String getHXUserName() {
        return HXUserName;
    }

    /**
     * As in the constructor, this selects the field over the same-named parameter.
     */
    public void setHXUserName(String HXUserName) {
        this.HXUserName = HXUserName;
    }

    public String getCustomerID() {
        return CustomerID;
    }

    public void setCustomerID(String customerID) {
        CustomerID = customerID;
    }
}
