/*
 * Describes one node of a department tree: an id and a name, plus SubList holding child nodes of
 * the same type, so the tree nests recursively.
 */
package cn.obsaren.energon.model;

import java.io.Serializable;
import java.util.List;

/**
 * A unit of the company's department tree (Data.DepartmentList).
 */
public class Department implements Serializable {

    private String UnitID;
    private String UnitName;
    /**
     * No constructor fills this, so it is null unless something assigns it; code walking the tree
     * should check before iterating.
     */
    private List<Department> SubList;

    public String getUnitID() {
        return UnitID;
    }

    public void setUnitID(String unitID) {
        UnitID = unitID;
    }

    public String getUnitName() {
        return UnitName;
    }

    public void setUnitName(String unitName) {
        UnitName = unitName;
    }

    public List<Department> getSubList() {
        return SubList;
    }
}
