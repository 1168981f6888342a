/*
 * Holds one course category: a numeric id, a name and a description.
 */
package cn.obsaren.energon.model;

import java.io.Serializable;

/**
 * A course category of the library (Data.CategoryList).
 */
public class LibraryType implements Serializable {

    /**
     * An int, so it stays 0 when the object is built with the empty constructor.
     */
    private int CategoryID;
    private String CategoryName;
    private String Description;

    public LibraryType() {
    }

    /**
     * Sets all three fields at once; id and name can only be given values here, since only the
     * description has a setter.
     */
    public LibraryType(int categoryID, String categoryName, String description) {
        CategoryID = categoryID;
        CategoryName = categoryName;
        Description = description;
    }

    public int getCategoryID() {
        return CategoryID;
    }

    public String getCategoryName() {
        return CategoryName;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }
}
