/*
 * Describes one template: an ID, a name, a description, a JSON payload kept as a plain string, and
 * four integer codes for industry, type, active state and class. Accessors read and write the
 * fields with no checks; the int codes start at 0 and the strings at null until set.
 */
package cn.obsaren.energon.model;

public class TemplateInfo
{
	private String TemplateId;
	private String TemplateName;
	private String Description;
	/**
	 * Stored as text only; this class never reads or checks the JSON inside.
	 */
	private String TemplateJson;
	private int TargetIndustry;
	private int TemplateType;
	/**
	 * An int rather than a boolean, so callers test it against a number; nothing here limits its
	 * range.
	 */
	private int IsActive;
	private int TemplateClass;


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

	public String getTemplateJson()
	{
		return TemplateJson;
	}

	public void setTemplateJson(String templateJson)
	{
		TemplateJson = templateJson;
	}

	public int getTargetIndustry()
	{
		return TargetIndustry;
	}

	public void setTargetIndustry(int targetIndustry)
	{
		TargetIndustry = targetIndustry;
	}

	public int getTemplateType()
	{
		return TemplateType;
	}

	public void setTemplateType(int templateType)
	{
		TemplateType = templateType;
	}

	public int getIsActive()
	{
		return IsActive;
	}

	public void setIsActive(int isActive)
	{
		IsActive = isActive;
	}

	public int getTemplateClass()
	{
		return TemplateClass;
	}

	public void setTemplateClass(int templateClass)
	{
		TemplateClass = templateClass;
	}

	/**
	 * Prints every field including the full TemplateJson, so the output grows with the payload
	 * size.
	 */
	@Override
	public String toString()
	{
		return "TemplateInfo{" +
				"TemplateId='" + TemplateId + '\'' +
				", TemplateName='" + TemplateName + '\'' +
				", Description='" + Description + '\'' +
				", TemplateJson='" + TemplateJson + '\'' +
				", TargetIndustry=" + TargetIndustry +
				", TemplateType=" + TemplateType +
				", IsActive=" + IsActive +
				", TemplateClass=" + TemplateClass +
				'}';
	}

}
