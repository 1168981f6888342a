package cn.obsaren.energon.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 分享图片信息
 */
public class ShareImage implements Parcelable {

	public ShareImage() {

	}

	/**
	 * Must read in the same order that writeToParcel writes.
	 */
	private ShareImage(Parcel in) {
		mData = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Only mData crosses a Parcel. sdcardPath, imageId and the flags come back as null or
		// false.
		out.writeInt(mData);
	}

	public static final Parcelable.Creator<ShareImage> CREATOR = new Parcelable.Creator<ShareImage>() {
		@Override
		public ShareImage createFromParcel(Parcel in) {
			return new ShareImage(in);
		}

		@Override
		public ShareImage[] newArray(int size) {
			return new ShareImage[size];
		}
	};

	private int mData;
	public String sdcardPath; // 本地路径

	public boolean isSeleted = false; // 是否选中状态
	public boolean isAddIcon = false; // 是否是添加icon
	public String imageId; // 文件id
	public boolean isUploaded = false;
	public boolean isTakePhoto = false;
	public boolean uploading = false;
	
	@Override
    public boolean equals(Object o) {
        // Equal when the sdcardPath values match, and two null paths count as equal.
        ShareImage si = (ShareImage)o;
        // 按本地路径内容比较
        return this.sdcardPath == null ? si.sdcardPath == null : this.sdcardPath.equals(si.sdcardPath);
    }
}
