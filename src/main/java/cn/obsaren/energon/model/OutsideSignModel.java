/*
 * Models one field-work check-in record. The record is stored locally under OutId and also carries
 * the id and time the server returned. Each record holds when and where the check-in happened,
 * which customer and contact it concerns, the written content, the images and an optional voice
 * note, followed by sync, state and audit fields and the user it belongs to. Everything is set and
 * read through getter and setter pairs, and the class adds no logic of its own.
 */
package cn.obsaren.energon.model;

import cn.obsaren.energon.model.worklog.ImageItemBase;

import com.lidroid.xutils.db.annotation.Id;

import java.util.List;

/**
 * 外勤记录模型
 */
public class OutsideSignModel {

    @Id
    private String OutId; // 外勤的本地唯一编号
    /**
     * Date and time are kept as two separate strings in the formats given, such as "2015-03-08"
     * and "09:30", and are never parsed here.
     */
    private String OutDate; // 日期，格式yyyy-MM-dd
    /**
     * These two fields are empty until the server answers, which lets a record created offline
     * exist locally before it has a server id.
     */
    private String OutServerId; // 服务器端返回的ID
    private String OutServerTime; //服务器签时间
    private String OutTime; // 时间，格式hh:mm

    /**
     * The coordinates are primitive doubles, so an unset position reads as 0.0 rather than null.
     */
    private double Lat;
    private double Lng;
    private String Loc;

    private String CustomerId;
    private String CustomerName;
    private String ContactId;
    private String ContactName;

    private String OutContent; //外勤内容
    /**
     * Images are held both as a list and as a JSON string; nothing here keeps the two in step, so
     * whoever changes one must update the other.
     */
    private List<ImageItemBase> ImageList;
    private String ImageJSON;

    /**
     * The voice file id and its length travel together; VoiceLength stays 0 when no voice note is
     * attached.
     */
    private String VoiceFileId;
    private int VoiceLength;

    /**
     * As an int, IsSync defaults to 0, so a newly built record counts as needing sync until it is
     * set to 1.
     */
    private int IsSync; //是否同步到服务器，为1时不需要同步
    /**
     * OutState and AuditResult are separate fields and neither is derived from the other in this
     * class, so a caller that updates one must also update the other.
     */
    private int OutState; //转态 0:未提交  1:提交正常    2:审批拒绝     3:审批通过

    private int AuditResult; //审核结果
    private String AuditResultMessage; //审核信息
    /**
     * CurrentUser tags which user the local record belongs to, so records saved on one device can
     * be filtered per user.
     */
    private String CurrentUser;//当前用户

    public String getOutId() {
        return OutId;
    }

    public void setOutId(String outId) {
        OutId = outId;
    }

    public String getOutDate() {
        return OutDate;
    }

    public void setOutDate(String outDate) {
        OutDate = outDate;
    }


    public String getOutServerId() {
        return OutServerId;
    }

    public void setOutServerId(String outServerId) {
        OutServerId = outServerId;
    }

    public String getOutServerTime() {
        return OutServerTime;
    }

    public void setOutServerTime(String outServerTime) {
        OutServerTime = outServerTime;
    }

    public String getOutTime() {
        return OutTime;
    }

    public void setOutTime(String outTime) {
        OutTime = outTime;
    }

    public double getLat() {
        return Lat;
    }

    public void setLat(double lat) {
        Lat = lat;
    }

    public double getLng() {
        return Lng;
    }

    public void setLng(double lng) {
        Lng = lng;
    }

    public String getLoc() {
        return Loc;
    }

    public void setLoc(String loc) {
        Loc = loc;
    }

    public String getCustomerId() {
        return CustomerId;
    }

    public void setCustomerId(String customerId) {
        CustomerId = customerId;
    }

    public String getCustomerName() {
        return CustomerName;
    }

    public void setCustomerName(String customerName) {
        CustomerName = customerName;
    }

    public String getContactId() {
        return ContactId;
    }

    public void setContactId(String contactId) {
        ContactId = contactId;
    }

    public String getContactName() {
        return ContactName;
    }

    public void setContactName(String contactName) {
        ContactName = contactName;
    }

    public String getOutContent() {
        return OutContent;
    }

    public void setOutContent(String outContent) {
        OutContent = outContent;
    }

    public List<ImageItemBase> getImageList() {
        return ImageList;
    }

    public void setImageList(List<ImageItemBase> imageList) {
        ImageList = imageList;
    }

    public String getImageJSON() {
        return ImageJSON;
    }

    public void setImageJSON(String imageJSON) {
        ImageJSON = imageJSON;
    }

    public String getVoiceFileId() {
        return VoiceFileId;
    }

    public void setVoiceFileId(String voiceFileId) {
        VoiceFileId = voiceFileId;
    }

    public int getVoiceLength() {
        return VoiceLength;
    }

    public void setVoiceLength(int voiceLength) {
        VoiceLength = voiceLength;
    }

    public int getIsSync() {
        return IsSync;
    }

    public void setIsSync(int isSync) {
        IsSync = isSync;
    }

    public int getOutState() {
        return OutState;
    }

    public void setOutState(int outState) {
        OutState = outState;
    }

    public int getAuditResult() {
        return AuditResult;
    }

    public void setAuditResult(int auditResult) {
        AuditResult = auditResult;
    }

    public String getAuditResultMessage() {
        return AuditResultMessage;
    }

    public void setAuditResultMessage(String auditResultMessage) {
        AuditResultMessage = auditResultMessage;
    }

    public String getCurrentUser() {
        return CurrentUser;
    }

    public void setCurrentUser(String currentUser) {
        CurrentUser = currentUser;
    }
}
