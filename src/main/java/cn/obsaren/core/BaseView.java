package cn.obsaren.core;

/**
 * 基类view接口,其他的view接口继承这个接口
 */

public interface BaseView {
}
