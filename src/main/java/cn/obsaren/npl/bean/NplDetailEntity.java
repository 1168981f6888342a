/*
 * Wraps the single NplRecord returned by the NPL detail request.
 */
package cn.obsaren.npl.bean;

public class NplDetailEntity {
    public NplBean NplRecord;
}
