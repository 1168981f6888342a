/*
 * Orders contacts by user name with a Chinese-locale Collator, so names follow that locale's
 * collation rules rather than raw character codes.
 */
package cn.obsaren.energon.model;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * 按联系人姓名排序
 */
public class ContactSortComparator implements Comparator<Contact> {

	@Override
	public int compare(Contact lhs, Contact rhs) {
		
		// 得到中文比较器  
        Collator collator = Collator.getInstance(Locale.CHINESE);  
        
        return collator.compare(lhs.getUser_name(), rhs.getUser_name());  
	}

}
