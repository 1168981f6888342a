/*
 * Tells a presenter which kind of load produced a result.
 */
package cn.obsaren.core;

/**
 * 请求模式
 */

public enum RequestMode {
    /**
     * 首页请求数据
     */
    HOME_PAGE,
    /***
     * 请求更多数据
     */
    LOAD_MORE,
    RequestMode,
    /**
     * 重新刷新请求新数据，覆盖老数据
     */
    REFRESH

}
