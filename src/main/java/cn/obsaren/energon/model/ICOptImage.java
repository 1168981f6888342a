/*
 * Contract for a screen part that can pick images, delete one by type and child key, and expose
 * its grid view.
 */
package cn.obsaren.energon.model;

import android.widget.GridView;

public interface ICOptImage {
	public void select();
	public void delete(int type, String child);
	public GridView getGv();
}
