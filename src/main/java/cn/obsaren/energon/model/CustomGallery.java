/*
 * Describes one image slot in a picture grid: its file path, an id, and selected, add-button and
 * uploaded flags. It is Parcelable, so writeToParcel flattens the fields and CREATOR rebuilds them
 * through the private Parcel constructor. That constructor reads in the same order the writer
 * writes. Equality looks at the path alone.
 */
package cn.obsaren.energon.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CustomGallery implements Parcelable {
    public String sdcardPath;
    public String imageId;

    public boolean isSeleted = false;
    //设置开始加号图标
    public boolean isAddIcon = false;
    
    public boolean isUploaded = false;
    
    public CustomGallery() {
    }
    
    // 将你的对象序列化为一个Parcel对象，即：将类的数据写入外部提供的Parcel中，打包需要传递的数据到Parcel容器保存，以便从parcel容器获取数据
    public void writeToParcel(Parcel out, int flags) {
        // Write order is mData, path, id, then three flags; the Parcel constructor must read in
        // exactly this order or values land in the wrong fields.
        out.writeInt(mData);
        out.writeString(sdcardPath);
        out.writeString(imageId);
        // Booleans go out as 1 or 0 and come back as true for any nonzero int.
        out.writeInt(isSeleted ? 1 : 0);
        out.writeInt(isAddIcon ? 1 : 0);
        out.writeInt(isUploaded ? 1 : 0);
    }
    
	public static final Parcelable.Creator<CustomGallery> CREATOR = new Parcelable.Creator<CustomGallery>() {
        // 实现从source中创建出类的实例的功能
    	public CustomGallery createFromParcel(Parcel in) {
            return new CustomGallery(in);
        }
        
        public CustomGallery[] newArray(int size) {
            return new CustomGallery[size];
        }
    };
    
  //注意，此处的读值顺序应当是和writeToParcel()方法中一致的
    private CustomGallery(Parcel in) {
        mData = in.readInt();
        sdcardPath = in.readString();
        imageId = in.readString();
        isSeleted = in.readInt() != 0;
        isAddIcon = in.readInt() != 0;
        isUploaded = in.readInt() != 0;
    }
    
    /**
     * Part of the parcel layout, written first and read first.
     */
    private int mData;
    
    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    public int describeContents() {
        return 0;
    }
    
    @Override
    public boolean equals(Object o) {
    	// Only sdcardPath decides equality: two items with null paths are equal, and imageId and
    	// the flags are ignored.
    	if (!(o instanceof CustomGallery)) {
    		return false;
    	}
    	CustomGallery gallery = (CustomGallery) o;
    	return sdcardPath == null ? gallery.sdcardPath == null : sdcardPath.equals(gallery.sdcardPath);
    }
}
