/*
 * Public holder for one bound document's ids, type, author, name and size.
 */
package cn.obsaren.energon.model;

public class DocumentInfo {
		public String BindingId;
		public String DocumentId;
		public String DocumentType;
		public String AuthorName;
		public int Size;
		public String Name;
		public String FileId;
	  
}
