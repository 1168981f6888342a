/*
 * Looks up each user id in the application's contact list and joins the names it finds with
 * commas; ids with no matching contact are skipped.
 */
package cn.obsaren.energon.helper;

import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.Contact;

import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.StringUtils;

import java.util.List;

/**
 * 联系人用户名
 */
public class ContactNames {

    /**
     * 根据用户编码拼接用户名（逗号分隔）
     */
    public static String joinUserNames(List<String> userIds){
        String userNames = "";
        if(!CollectionUtil.isEmpty(userIds)){
           for(String userId : userIds){
               Contact ct = MyApplication.getInstance().findContact(userId);
               if(ct != null) {
                   userNames = userNames + ct.getUser_name() + ",";
               }
           }
           if(!StringUtils.isBlank(userNames)){
               // Drops the trailing comma; for example, ids a and b with only a known give
               // "name1," and then "name1".
               userNames = userNames.substring(0, userNames.length() - 1);
               return userNames;
           }
        }
        // Null, not an empty string, is returned for an empty list or when no id matched.
        return null;
    }
}
