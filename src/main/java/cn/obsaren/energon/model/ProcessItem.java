/*
 * Holds a business process's id, the template it was made from, its name and its description, and
 * is Serializable so it can be passed between screens.
 */
package cn.obsaren.energon.model;

import java.io.Serializable;

public class ProcessItem implements Serializable{
    /**
     * BusinessProcessId identifies this process instance and is separate from TemplateId, so
     * several processes can share one TemplateId.
     */
    private String BusinessProcessId;
    private String TemplateId;//流程模板Id	string
    private String ProcessName;//	流程名称	string
    private String Description;//描述	string

    public String getBusinessProcessId() {
        return BusinessProcessId;
    }

    public void setBusinessProcessId(String businessProcessId) {
        BusinessProcessId = businessProcessId;
    }

    public String getProcessName() {
        return ProcessName;
    }

    public void setProcessName(String processName) {
        ProcessName = processName;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getTemplateId() {
        return TemplateId;
    }

    public void setTemplateId(String templateId) {
        TemplateId = templateId;
    }
}
