/*
 * Holds one named configuration entry as name, value and description strings, each read and
 * written directly with no checks, so unset ones stay null.
 */
package cn.obsaren.energon.model;

public class SysConfigItem
{
	private String Name;
	private String Value;
	private String Description;

	public String getName()
	{
		return Name;
	}

	public void setName(String name)
	{
		Name = name;
	}

	public String getValue()
	{
		return Value;
	}

	public void setValue(String value)
	{
		Value = value;
	}

	public String getDescription()
	{
		return Description;
	}

	public void setDescription(String description)
	{
		Description = description;
	}
}
