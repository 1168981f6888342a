/*
 * Public holder for a data form template's id and name.
 */
package cn.obsaren.energon.model;

public class DataFormInfo {
	
	 public String DataFormTemplateId;
	 
	 public String DataFormTemplateName;

}
