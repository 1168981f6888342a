/*
 * Holds one agenda entry, and keeps each list property (images, partners, voices, reviews, repeat
 * dates) in two forms: the list itself and a JSON string. Setting either form through its setter
 * rewrites the other. So a row loaded with only the JSON columns still yields lists, and a list
 * set in code also fills its text column. The list getters return the in-memory list if it has
 * elements, else parse the JSON, else return a new empty list. The scalar fields are plain getters
 * and setters with no conversion.
 */
package cn.obsaren.energon.model.agenda;

import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.StringUtils;
import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 日程信息
 */
public class AgendaInfo implements Serializable {
    @Id
    private String AgendaId;                //日程编号
    private String AgendaTitle;            //日程主题
    private String CreateBy;               //创建人
    /**
     * In-memory form of ImageJson; it can be null or empty while ImageJson still holds data, which
     * is why getImageList checks both.
     */
    private List<String> ImageList;        //图片
    private String Owner;                  //负责人
    private List<String> PartnerList;      //同行人
    private String StartTime;              //开始时间
    private String EndTime;                //结束时间
    private List<Voice> VoiceList;         //语音
    private List<Review> ReivewList;       //点评
    private String LastUpdateTime;         //最后更新时间
    private String Location;               //地点
    private String RepeatEnd;              //重复结束时间
    /**
     * The int fields default to 0 when never set, since they cannot be null.
     */
    private int RepeatType;              //重复类型
    private String CustomerId;             //关联客户编号
    private int IsDelete;                //是否删除
    private int RemindTimeCode;          //提醒时间
    /**
     * Text form of ImageList, kept in step by setImageList and setImageJson and parsed by
     * getImageList when the list is empty.
     */
    private String ImageJson;          //Json
    private String PartnerJson;        //Json
    private String VoiceJson;          //Json
    private String ReviewJson;            //Json
    private List<String> RepeatDateList;
    private String RepeatDateJson;         //重复日期 Json

    public String getAgendaId() {
        return AgendaId;
    }

    public void setAgendaId(String agendaId) {
        AgendaId = agendaId;
    }

    public String getAgendaTitle() {
        return AgendaTitle;
    }

    public void setAgendaTitle(String agendaTitle) {
        AgendaTitle = agendaTitle;
    }

    public String getCreateBy() {
        return CreateBy;
    }

    public void setCreateBy(String createBy) {
        CreateBy = createBy;
    }

    /**
     * Checks the list first and JSON second, so ImageList = [] with ImageJson = ["a.jpg"] returns
     * a parsed list of one entry. The parsed result is not cached, so each call parses again, and
     * edits to that returned list are not kept in this object. The last fallback is a new
     * ArrayList rather than null, also unattached to the object.
     */
    public List<String> getImageList() {
        if (!CollectionUtil.isEmpty(ImageList))
            return ImageList;
        else if (!StringUtils.isBlank(ImageJson))
            return JsonUtil.fromJson(ImageJson, String.class);
        return new ArrayList<>();
    }

    /**
     * Writes both forms so they agree; the list passes unchanged to JsonUtil.toJson, and its
     * output becomes ImageJson.
     */
    public void setImageList(List<String> imageList) {
        ImageList = imageList;
        ImageJson = JsonUtil.toJson(imageList);
    }

    public String getOwner() {
        return Owner;
    }

    public void setOwner(String owner) {
        Owner = owner;
    }

    /**
     * Same lookup order as getImageList: non-empty list, then parsed PartnerJson, then a new empty
     * list.
     */
    public List<String> getPartnerList() {
        if (!CollectionUtil.isEmpty(PartnerList))
            return PartnerList;
        else if (!StringUtils.isBlank(PartnerJson))
            return JsonUtil.fromJson(PartnerJson, String.class);
        return new ArrayList<>();
    }

    /**
     * Keeps PartnerJson in step with the list, as setImageList does for images.
     */
    public void setPartnerList(List<String> partnerList) {
        PartnerList = partnerList;
        PartnerJson = JsonUtil.toJson(partnerList);
    }

    public String getStartTime() {
        return StartTime;
    }

    public void setStartTime(String startTime) {
        StartTime = startTime;
    }

    public String getEndTime() {
        return EndTime;
    }

    public void setEndTime(String endTime) {
        EndTime = endTime;
    }

    /**
     * Same lookup order, parsing VoiceJson into Voice objects when VoiceList is empty.
     */
    public List<Voice> getVoiceList() {
        if (!CollectionUtil.isEmpty(VoiceList))
            return VoiceList;
        else if (!StringUtils.isBlank(VoiceJson))
            return JsonUtil.fromJson(VoiceJson, Voice.class);
        return new ArrayList<>();
    }

    public void setVoiceList(List<Voice> voiceList) {
        VoiceList = voiceList;
        VoiceJson = JsonUtil.toJson(voiceList);
    }

    /**
     * Same lookup order, parsing ReviewJson into Review objects when ReivewList is empty.
     */
    public List<Review> getReivewList() {
        if (!CollectionUtil.isEmpty(ReivewList))
            return ReivewList;
        else if (!StringUtils.isBlank(ReviewJson))
            return JsonUtil.fromJson(ReviewJson, Review.class);
        return new ArrayList<>();
    }

    public void setReivewList(List<Review> reivewList) {
        ReivewList = reivewList;
        ReviewJson = JsonUtil.toJson(reivewList);
    }

    public String getLastUpdateTime() {
        return LastUpdateTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        LastUpdateTime = lastUpdateTime;
    }

    public String getLocation() {
        return Location;
    }

    public void setLocation(String location) {
        Location = location;
    }

    public String getRepeatEnd() {
        return RepeatEnd;
    }

    public void setRepeatEnd(String repeatEnd) {
        RepeatEnd = repeatEnd;
    }

    public int getRepeatType() {
        return RepeatType;
    }

    public void setRepeatType(int repeatType) {
        RepeatType = repeatType;
    }

    public String getCustomerId() {
        return CustomerId;
    }

    public void setCustomerId(String customerId) {
        CustomerId = customerId;
    }

    public int getIsDelete() {
        return IsDelete;
    }

    public void setIsDelete(int isDelete) {
        IsDelete = isDelete;
    }

    public int getRemindTimeCode() {
        return RemindTimeCode;
    }

    public void setRemindTimeCode(int remindTimeCode) {
        RemindTimeCode = remindTimeCode;
    }

    public String getImageJson() {
        return ImageJson;
    }

    /**
     * Reverse of setImageList: stores the text and replaces ImageList with its parsed form, so
     * whichever of the two setters runs last decides both fields.
     */
    public void setImageJson(String imageJson) {
        ImageJson = imageJson;
        ImageList = JsonUtil.fromJson(imageJson, String.class);
    }

    public String getPartnerJson() {
        return PartnerJson;
    }

    /**
     * Replaces PartnerList with the parse of the given text, overriding any list set earlier.
     */
    public void setPartnerJson(String partnerJson) {
        PartnerJson = partnerJson;
        PartnerList = JsonUtil.fromJson(partnerJson, String.class);
    }

    public String getVoiceJson() {
        return VoiceJson;
    }

    public void setVoiceJson(String voiceJson) {
        VoiceJson = voiceJson;
        // The parsed list overrides any VoiceList set earlier.
        VoiceList = JsonUtil.fromJson(voiceJson, Voice.class);
    }

    public String getReviewJson() {
        return ReviewJson;
    }

    public void setReviewJson(String reviewJson) {
        ReviewJson = reviewJson;
        // The parsed list overrides any ReivewList set earlier.
        ReivewList = JsonUtil.fromJson(reviewJson, Review.class);
    }

    /**
     * Same lookup order, with RepeatDateJson as the text fallback.
     */
    public List<String> getRepeatDateList() {
        if (!CollectionUtil.isEmpty(RepeatDateList))
            return RepeatDateList;
        else if (!StringUtils.isBlank(RepeatDateJson))
            return JsonUtil.fromJson(RepeatDateJson, String.class);
        return new ArrayList<>();
    }

    public void setRepeatDateList(List<String> repeatDateList) {
        RepeatDateList = repeatDateList;
        RepeatDateJson = JsonUtil.toJson(repeatDateList);
    }


    public String getRepeatDateJson() {
        return RepeatDateJson;
    }

    public void setRepeatDateJson(String repeatDateJson) {
        // Like the other JSON setters, this overwrites RepeatDateList with the parsed form.
        RepeatDateJson = repeatDateJson;
        RepeatDateList = JsonUtil.fromJson(repeatDateJson, String.class);
    }

}
