/*
 * Groups a list of ProjectTemplates under one template class ID and text. The setter stores the
 * given list reference and the getter returns that same reference, so changes made through it show
 * up in this object. Java serialization of an instance succeeds only if the list and its elements
 * are serializable too.
 */
package cn.obsaren.energon.model;

import java.io.Serializable;
import java.util.List;

public class TemplateClassInfo implements Serializable
{
	private String TemplateClassID;
	private String TemplateClassText;
	private List<ProjectTemplates> projectTemplatesInfo;

	public String getTemplateClassID()
	{
		return TemplateClassID;
	}

	public void setTemplateClassID(String templateClassID)
	{
		TemplateClassID = templateClassID;
	}

	public String getTemplateClassText()
	{
		return TemplateClassText;
	}

	public void setTemplateClassText(String templateClassText)
	{
		TemplateClassText = templateClassText;
	}

	public List<ProjectTemplates> getProjectTemplatesInfo()
	{
		return projectTemplatesInfo;
	}

	public void setProjectTemplatesInfo(List<ProjectTemplates> projectTemplatesInfo)
	{
		this.projectTemplatesInfo = projectTemplatesInfo;
	}

	/**
	 * The list is printed through its own toString, so each element appears in whatever form
	 * ProjectTemplates gives; a null list prints as null.
	 */
	@Override
	public String toString()
	{
		return "TemplateClassInfo{" +
				"TemplateClassID='" + TemplateClassID + '\'' +
				", TemplateClassText='" + TemplateClassText + '\'' +
				", projectTemplatesInfo=" + projectTemplatesInfo +
				'}';
	}

}
