/*
 * Holds a user id and user name and declares itself an Android Parcelable.
 */
package cn.obsaren.energon.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Owner implements Parcelable{

    private String UserID;
    private String UserName;

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    /**
     * Returning 0 reports that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
