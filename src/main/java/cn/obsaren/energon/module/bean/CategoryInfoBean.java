/*
 * Describes one user-defined category and also serves as its own comparator, so a throwaway
 * instance can sort a list by Index.
 */
package cn.obsaren.energon.module.bean;

import java.io.Serializable;
import java.util.Comparator;

public class CategoryInfoBean implements Serializable, Comparator<CategoryInfoBean> {

    private String Name;
    private String Owner;
    private int Index;

    public CategoryInfoBean(String name, String owner, int index) {
        Name = name;
        Owner = owner;
        Index = index;
    }

    /**
     * FeeCategoryActivity uses an instance made here as the comparator object.
     */
    public CategoryInfoBean() {
    }

    public int getIndex() {
        return Index;
    }

    public void setIndex(int index) {
        Index = index;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getOwner() {
        return Owner;
    }

    public void setOwner(String owner) {
        Owner = owner;
    }

    @Override
    public int compare(CategoryInfoBean o1, CategoryInfoBean o2) {
        // Ascending by Index without subtraction, so there is no overflow: Index 5 against 2 gives
        // 1, equal indexes give 0.
        return o1.Index > o2.Index ? 1 : o1.Index == o2.Index ? 0 : -1;
    }
}
