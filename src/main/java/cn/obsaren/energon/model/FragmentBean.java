/*
 * Pairs a tab's title with the fragment it shows. The constructor fills these two, while TabView
 * stays null until setTabView is called.
 */
package cn.obsaren.energon.model;

import android.view.View;

import cn.obsaren.energon.ui.base.BaseFragment;

/**
 * 首页，好友，系统Fragment需要的TAB参数集合类
 */
public class FragmentBean {
    public String Title;
    public View TabView;
    public BaseFragment Fragment;

    public FragmentBean(String title, BaseFragment fragment) {
        this.Title = title;
        this.Fragment = fragment;
    }

    public void setTabView(View tabView) {
        this.TabView = tabView;
    }
}
