/*
 * Tracks one image chosen for sharing or upload: its local path, file id, and flags for selection,
 * add-icon, uploaded, taken-photo and uploading. It crosses Android component boundaries as a
 * Parcelable, and equality depends only on the local path.
 */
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
	 * Fields are read back in exactly the order writeToParcel writes them, so adding or moving a
	 * field means changing both methods the same way.
	 */
	private ShareImage(Parcel in) {
		mData = in.readInt();
		sdcardPath = in.readString();
		imageId = in.readString();
		// Each boolean travels as one byte, 1 for true and 0 for false, and any nonzero byte reads
		// back as true.
		isSeleted = in.readByte() != 0;
		isAddIcon = in.readByte() != 0;
		isUploaded = in.readByte() != 0;
		isTakePhoto = in.readByte() != 0;
		uploading = in.readByte() != 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// mData, sdcardPath, imageId and the flags all cross a Parcel.
		out.writeInt(mData);
		out.writeString(sdcardPath);
		out.writeString(imageId);
		out.writeByte((byte) (isSeleted ? 1 : 0));
		out.writeByte((byte) (isAddIcon ? 1 : 0));
		out.writeByte((byte) (isUploaded ? 1 : 0));
		out.writeByte((byte) (isTakePhoto ? 1 : 0));
		out.writeByte((byte) (uploading ? 1 : 0));
	}

	/**
	 * Android uses CREATOR to rebuild instances from a Parcel; it has to stay a public static
	 * field with this exact name.
	 */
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

	/**
	 * mData is private and has no accessor, so it is only set while reading a Parcel.
	 */
	private int mData;
	public String sdcardPath; // 本地路径

	public boolean isSeleted = false; // 是否选中状态
	public boolean isAddIcon = false; // 是否是添加icon
	public String imageId; // 文件id
	public boolean isUploaded = false;
	public boolean isTakePhoto = false;
	public boolean uploading = false;
	
	/**
	 * Two images are equal when their sdcardPath strings match or both are null; ids and flags are
	 * ignored, so the same path with different upload flags still counts as equal, which matters
	 * for list contains and remove calls.
	 */
	@Override
    public boolean equals(Object o) {
        if (!(o instanceof ShareImage)) {
            return false;
        }
        ShareImage si = (ShareImage)o;
        // 按本地路径内容比较
        return this.sdcardPath == null ? si.sdcardPath == null : this.sdcardPath.equals(si.sdcardPath);
    }
}
