/*
 * Groups everything a course detail page needs into one Serializable object read from JSON by
 * Gson: the course itself from "OnlineCourse", its attachments from "CourseWareList" and its rooms
 * from "RoomList". When a key is absent, the matching field stays null. Java serialization of this
 * object writes the whole graph, so every object in the lists must itself be Serializable, or
 * writing fails.
 */
package cn.obsaren.energon.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 课程详情实体类
 */
public class DetailCourse implements Serializable {
    private static final long serialVersionUID = -5515522255943588285L;
    @SerializedName("OnlineCourse")
    private LibraryCourse course;
    @SerializedName("CourseWareList")
    private List<CourseAttach> attachs;
    @SerializedName("RoomList")
    private List<WTxRoomInfo> rooms;


    public LibraryCourse getCourse() {
        return course;
    }

    public void setCourse(LibraryCourse course) {
        this.course = course;
    }


    public List<CourseAttach> getAttachs() {
        return attachs;
    }

    public void setAttachs(List<CourseAttach> attachs) {
        this.attachs = attachs;
    }

    public List<WTxRoomInfo> getRooms() {
        return rooms;
    }

    public void setRooms(List<WTxRoomInfo> rooms) {
        this.rooms = rooms;
    }

    @Override
    public String toString() {
        // Prints the course and both lists through their own toString methods.
        return "DetailCourse{" +
                "course=" + course +
                ", attachs=" + attachs +
                ", rooms=" + rooms +
                '}';
    }
}
