/*
 * Common superclass for the API request singletons; it adds nothing to BaseHttpService.
 */
package cn.obsaren.energon.api;

import com.talvevo.lib.base.BaseHttpService;

public class BaseApiRequests extends BaseHttpService {

}
