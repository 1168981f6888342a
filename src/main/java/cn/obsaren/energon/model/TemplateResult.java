/*
 * Public-field pair of a template ID and a name, with no accessors.
 */
package cn.obsaren.energon.model;

public class TemplateResult
{
	public String TemplateId;
	public String Name;
}
