/*
 * Serializable bean for one address-book colleague that mixes two naming schemes: snake_case
 * fields whose names serve directly as JSON keys, and camelCase fields that @SerializedName maps
 * to the server's capitalized keys, so Gson fills both kinds from one reply. The int id is the row
 * key through @Id. Getters and setters copy values straight through with no checks.
 */
package cn.obsaren.energon.model;

import com.google.gson.annotations.SerializedName;
import com.lidroid.xutils.db.annotation.Id;
import java.io.Serializable;

/**
 * A colleague of the address book, stored in the cn_obsaren_energon_model_Contact table.
 * Field names are the table's columns (ContactDao reads and writes them by name); the JSON
 * keys the server sends are given where they differ.
 */
public class Contact implements Serializable {

    /**
     * Gson fills id only when the JSON has an "id" key; otherwise it stays 0.
     */
    @Id
    private int id;
    private String customer_id;
    private String user_id;
    private String user_code;
    private String user_name;
    private String user_name_en;
    private String user_email;
    private String user_gender;
    private String user_cellphone;
    private String user_telephone;
    private String user_status;
    private String modify_time;
    /**
     * HighImageUrl keeps the server's capitalization as the field name itself, so it needs no
     * annotation.
     */
    private String HighImageUrl;
    /**
     * Gson reads this field from "VoipAccount", but code that addresses it by field name must use
     * voipAccount.
     */
    @SerializedName("VoipAccount")
    private String voipAccount;
    @SerializedName("RoleName")
    private String roleName;
    /**
     * The JSON key Dept lands in division and JobFunc lands in job, so callers reach these values
     * through getDivision and getJob, not names that match the keys.
     */
    @SerializedName("Dept")
    private String division;
    @SerializedName("JobFunc")
    private String job;
    @SerializedName("SuperiorID")
    private String superiorID;
    @SerializedName("SuperiorName")
    private String superiorName;
    /**
     * FirstLetter arrives from the server with the contact; nothing in this class derives it from
     * the name.
     */
    @SerializedName("FirstLetter")
    private String firstLetter;
    @SerializedName("UnitID")
    private String unitID;
    /**
     * UserLevel has no annotation and a capitalized field name, so it matches the JSON key
     * UserLevel directly.
     */
    private String UserLevel;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCustomer_id() {
        return customer_id;
    }

    public void setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setUser_code(String user_code) {
        this.user_code = user_code;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_name_en() {
        return user_name_en;
    }

    public void setUser_name_en(String user_name_en) {
        this.user_name_en = user_name_en;
    }

    public String getUser_email() {
        return user_email;
    }

    public void setUser_email(String user_email) {
        this.user_email = user_email;
    }

    public String getUser_gender() {
        return user_gender;
    }

    public void setUser_gender(String user_gender) {
        this.user_gender = user_gender;
    }

    public String getUser_cellphone() {
        return user_cellphone;
    }

    public void setUser_cellphone(String user_cellphone) {
        this.user_cellphone = user_cellphone;
    }

    public String getUser_telephone() {
        return user_telephone;
    }

    public void setUser_telephone(String user_telephone) {
        this.user_telephone = user_telephone;
    }

    public String getUser_status() {
        return user_status;
    }

    public void setUser_status(String user_status) {
        this.user_status = user_status;
    }

    public String getModify_time() {
        return modify_time;
    }

    public void setModify_time(String modify_time) {
        this.modify_time = modify_time;
    }

    public String getHighImageUrl() {
        return HighImageUrl;
    }

    public void setHighImageUrl(String highImageUrl) {
        HighImageUrl = highImageUrl;
    }

    public String getVoipAccount() {
        return voipAccount;
    }

    public void setVoipAccount(String voipAccount) {
        this.voipAccount = voipAccount;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getDivision() {
        return division;
    }

    public void setDivision(String division) {
        this.division = division;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getSuperiorID() {
        return superiorID;
    }

    public void setSuperiorID(String superiorID) {
        this.superiorID = superiorID;
    }

    public String getSuperiorName() {
        return superiorName;
    }

    public void setSuperiorName(String superiorName) {
        this.superiorName = superiorName;
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    public String getUnitID() {
        return unitID;
    }

    public void setUnitID(String unitID) {
        this.unitID = unitID;
    }

    public String getUserLevel() {
        return UserLevel;
    }

    public void setUserLevel(String userLevel) {
        UserLevel = userLevel;
    }
}
