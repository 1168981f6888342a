/*
 * Public-field pair of an integer tag type and its text, with no accessors.
 */
package cn.obsaren.energon.model;

public class TagModel
{
	public int TagType;
	public String TagText;
}
