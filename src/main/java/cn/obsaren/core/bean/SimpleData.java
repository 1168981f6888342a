/*
 * Gson reads the reply's Success key into this one flag.
 */
package cn.obsaren.core.bean;

/**
 * description: 业务接口的简单返回字段
 */

public class SimpleData {

    public boolean Success;
}
