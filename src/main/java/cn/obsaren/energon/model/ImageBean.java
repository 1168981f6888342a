/*
 * Carries the four strings of one chat image through a Parcel. The Parcel constructor reads them
 * back in the exact order writeToParcel wrote them, and CREATOR lets Android rebuild single beans
 * and arrays.
 */
package cn.obsaren.energon.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image of a chat message, as passed to the image pager.
 */
public class ImageBean implements Parcelable {

    public String localFilePath;
    public String remoteUrl;
    public String secret;
    public String thumbernailPath;

    public ImageBean() {
    }

    /**
     * The read order must match writeToParcel field for field; adding a field means adding it at
     * the same position in both methods.
     */
    protected ImageBean(Parcel in) {
        localFilePath = in.readString();
        remoteUrl = in.readString();
        secret = in.readString();
        thumbernailPath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(localFilePath);
        dest.writeString(remoteUrl);
        dest.writeString(secret);
        dest.writeString(thumbernailPath);
    }

    @Override
    public int describeContents() {
        // 0 means the bean holds no file descriptors or other special objects.
        return 0;
    }

    public static final Creator<ImageBean> CREATOR = new Creator<ImageBean>() {
        @Override
        public ImageBean createFromParcel(Parcel in) {
            return new ImageBean(in);
        }

        @Override
        public ImageBean[] newArray(int size) {
            return new ImageBean[size];
        }
    };
}
