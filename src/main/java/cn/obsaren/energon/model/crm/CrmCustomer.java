/*
 * Holds one customer, mapped from JSON keys by Gson and keyed in the xUtils database by id. The id
 * comes from the CrmCustomerId key, which CrmContact also reads into its customerId. Fields
 * without @SerializedName are matched by Gson under their own field name.
 */
package cn.obsaren.energon.model.crm;

import com.google.gson.annotations.SerializedName;
import com.lidroid.xutils.db.annotation.Id;
import java.io.Serializable;

/**
 * Represents one CRM customer; CrmCustomerRecord adds the rest of the synced row.
 */
public class CrmCustomer implements Serializable {

    @Id
    @SerializedName("CrmCustomerId")
    private String id;
    @SerializedName("CustomerName")
    private String name;
    @SerializedName("IndustryName")
    private String industryName;
    @SerializedName("CustomerClassName")
    private String className;
    /**
     * Read from the CustomerPhaseName key; it has a getter but no setter, so only parsing or the
     * database fills it.
     */
    @SerializedName("CustomerPhaseName")
    private String phraseName;
    @SerializedName("CustomerOwnerName")
    private String ownerName;
    private String sections;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIndustryName() {
        return industryName;
    }

    public void setIndustryName(String industryName) {
        this.industryName = industryName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getPhraseName() {
        return phraseName;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public void setSections(String sections) {
        this.sections = sections;
    }
}
