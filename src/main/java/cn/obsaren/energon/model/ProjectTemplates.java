/*
 * Groups process templates under one category name, and is Serializable so the grouping can be
 * passed whole between screens.
 */
package cn.obsaren.energon.model;

import java.io.Serializable;
import java.util.List;

/**
 * 项目模板类别实体类
 */
public class ProjectTemplates implements Serializable{
    private String TypeName;//类别名称
    /**
     * The list is stored and returned as given, with no copy and no sorting, and is null until
     * set.
     */
    private List<TemplateItem> ProcessTemplateInfo;//流程模板列表	PMProcessTemplateInfo	否


    public String getTypeName() {
        return TypeName;
    }

    public void setTypeName(String typeName) {
        TypeName = typeName;
    }

    public List<TemplateItem> getProcessTemplateInfo() {
        return ProcessTemplateInfo;
    }

    public void setProcessTemplateInfo(List<TemplateItem> processTemplateInfo) {
        ProcessTemplateInfo = processTemplateInfo;
    }

    @Override
    public String toString() {
        // The template list is printed through its own toString, so every template in the category
        // appears in the output.
        return "ProjectTemplates{" +
                "TypeName='" + TypeName + '\'' +
                ", ProcessTemplateInfo=" + ProcessTemplateInfo +
                '}';
    }
}
