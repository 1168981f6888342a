/*
 * Holds one member of a startup's team as strings: team and VIP ids, a team level, a head image
 * URL, a last update time, a name, a position and a VIP remark. It carries the same StartupID
 * field as Project and InvestExperience, and every getter returns null until its setter runs.
 */
package cn.obsaren.energon.model.cloudbp;

public class Teammate {

    private String TeamId;
    private String StartupID;
    private String VipId;
    /**
     * TeamLevel is kept as a String even though it names a level; nothing here parses it.
     */
    private String TeamLevel;
    private String HeadImgUrl;
    /**
     * LastUpdateTime is stored as the raw string it is set with; nothing here parses or checks its
     * format.
     */
    private String LastUpdateTime;
    private String Name;
    private String Position;
    private String VipRemark;

    public String getTeamId() {
        return TeamId;
    }

    /**
     * Each parameter shares its field's name, so every setter needs this. to write the field.
     */
    public void setTeamId(String TeamId) {
        this.TeamId = TeamId;
    }

    public String getStartupID() {
        return StartupID;
    }

    public void setStartupID(String StartupID) {
        this.StartupID = StartupID;
    }

    public String getVipId() {
        return VipId;
    }

    public void setVipId(String VipId) {
        this.VipId = VipId;
    }

    public String getTeamLevel() {
        return TeamLevel;
    }

    public void setTeamLevel(String TeamLevel) {
        this.TeamLevel = TeamLevel;
    }

    public String getHeadImgUrl() {
        return HeadImgUrl;
    }

    public void setHeadImgUrl(String HeadImgUrl) {
        this.HeadImgUrl = HeadImgUrl;
    }

    public String getLastUpdateTime() {
        return LastUpdateTime;
    }

    public void setLastUpdateTime(String LastUpdateTime) {
        this.LastUpdateTime = LastUpdateTime;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getPosition() {
        return Position;
    }

    public void setPosition(String Position) {
        this.Position = Position;
    }

    public String getVipRemark() {
        return VipRemark;
    }

    public void setVipRemark(String VipRemark) {
        this.VipRemark = VipRemark;
    }
}
