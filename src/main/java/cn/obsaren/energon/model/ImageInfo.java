/*
 * Plain holder for an image's id, full-size URL and thumbnail URL.
 */
package cn.obsaren.energon.model;

public class ImageInfo {
	private String Id;
	private String ImageUrl;
	private String ThumbnailUrl;
	public String getId() {
		return Id;
	}
	public void setId(String id) {
		Id = id;
	}
	public String getImageUrl() {
		return ImageUrl;
	}
	public void setImageUrl(String imageUrl) {
		ImageUrl = imageUrl;
	}
	public String getThumbnailUrl() {
		return ThumbnailUrl;
	}
	public void setThumbnailUrl(String thumbnailUrl) {
		ThumbnailUrl = thumbnailUrl;
	}

	
	
	

}
