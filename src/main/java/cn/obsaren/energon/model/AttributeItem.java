/*
 * Tag type id and name, with the list of tags under it.
 */
package cn.obsaren.energon.model;

import java.util.List;

public class AttributeItem {

	/**
	 * 标签类型Id
	 */
	public String TagType;
	/**
	 * 标签类型名称
	 */
	public String TagTypeName;
	/**
	 * 标签列表
	 */
	public List<TagModel> TagList;

}
