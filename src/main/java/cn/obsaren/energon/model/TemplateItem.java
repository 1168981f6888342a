/*
 * Lightweight Serializable template entry carrying only an ID, a name and a description, each read
 * and written directly. All three are Strings, so default Java serialization covers them with no
 * extra code, and toString prints all three, showing null for any that is unset.
 */
package cn.obsaren.energon.model;

import java.io.Serializable;

//项目模板
public class TemplateItem implements Serializable
{
	private String TemplateId;
	private String TemplateName;
	private String Description;

	public String getTemplateId()
	{
		return TemplateId;
	}

	public void setTemplateId(String templateId)
	{
		TemplateId = templateId;
	}

	public String getTemplateName()
	{
		return TemplateName;
	}

	public void setTemplateName(String templateName)
	{
		TemplateName = templateName;
	}

	public String getDescription()
	{
		return Description;
	}

	public void setDescription(String description)
	{
		Description = description;
	}

	@Override
	public String toString()
	{
		return "TemplateItem{" +
				"TemplateId='" + TemplateId + '\'' +
				", TemplateName='" + TemplateName + '\'' +
				", Description='" + Description + '\'' +
				'}';
	}
}
