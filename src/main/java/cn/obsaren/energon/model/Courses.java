/*
 * Wraps a list of LibraryCourse so the whole list can be handled as one Serializable object; with
 * no @SerializedName, Gson would read it from the key "courses".
 */
package cn.obsaren.energon.model;

import java.io.Serializable;
import java.util.List;

/**
 * 课程列表实体类
 */
public class Courses implements Serializable {


    private List<LibraryCourse> courses;

    public Courses() {
    }

    /**
     * Keeps the caller's list reference itself, so later changes to that list show through here.
     */
    public Courses(List<LibraryCourse> entries) {
        this.courses = entries;
    }

    public List<LibraryCourse> getCourses() {
        return courses;
    }

    public void setCourses(List<LibraryCourse> courses) {
        this.courses = courses;
    }

    @Override
    public String toString() {
        return "Courses{" +
                "courses=" + courses +
                '}';
    }
}
