/*
 * Backs a grid of local images that the user picks from, up to nine at a time. The adapter keeps
 * its own copy of the CustomGallery items and stores selection in each item's isSeleted flag;
 * getSelectedItems and getSelectedPaths read that flag back. toggleSelection flips one item and
 * restyles the OK and preview buttons. setActionButtons must therefore be called before any
 * toggle, including the ones getView runs for paths given to setSelectedPaths. setMultiSelect
 * should be set before rows are first created, because the selection mark's visibility is only
 * decided when a row is inflated.
 */
package cn.obsaren.energon.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.model.CustomGallery;

import com.talvevo.lib.util.GlideImageLoader2;
import com.talvevo.lib.util.UiHelper;

import java.util.ArrayList;

public class GalleryAdapter extends BaseAdapter {

	/**
	 * This list is owned by the adapter: setItems copies into it rather than keeping the caller's
	 * list.
	 */
	private ArrayList<CustomGallery> items = new ArrayList<CustomGallery>();
	private LayoutInflater inflater;
	private Context context;
	private boolean multiSelect;
	private String [] selectedPaths;
	private Button okButton;
	private Button previewButton;
	
	public Object getItem(int position) {
		return getGalleryAt(position);
	}

	public class ViewHolder {
		ImageView image;
		ImageView selectedMark;
	}

	public GalleryAdapter(Context context) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	public CustomGallery getGalleryAt(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setMultiSelect(boolean multiSelect) {
		this.multiSelect = multiSelect;
	}

	/**
	 * Scans all items in order, so the result keeps grid order and its size is the current
	 * selection count.
	 */
	public ArrayList<CustomGallery> getSelectedItems() {

		ArrayList<CustomGallery> temp = new ArrayList<CustomGallery>();

		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).isSeleted) {
				temp.add(items.get(i));
			}
		}
		return temp;
	}

	public String[] getSelectedPaths() {

		ArrayList<CustomGallery> selectedItems = getSelectedItems();
		// Keeps the order of getSelectedItems; an empty selection gives a zero-length array.
		String[] selectedPaths = new String[selectedItems.size()];
		for (int i = 0; i < selectedPaths.length; i++) {
			selectedPaths[i] = selectedItems.get(i).sdcardPath;
		}
		return selectedPaths;
	}

	/**
	 * An exception from clearing or copying, such as from a null argument, is printed and the grid
	 * is still notified.
	 */
	public void setItems(ArrayList<CustomGallery> items) {
		try {
			this.items.clear();
			this.items.addAll(items);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		notifyDataSetChanged();
	}

	/**
	 * parent must be the row view whose tag holds a ViewHolder, as set in getView.
	 */
	public void toggleSelection(View parent, int pos) {

		// The count is taken before the flip, so trying to select a tenth item when nine are
		// marked shows the limit toast and changes nothing; deselecting is never blocked.
		int alreadySelectedCount = getSelectedItems().size();
		if (items.get(pos).isSeleted) {
			items.get(pos).isSeleted = false;
		} else {//最多选择9张图片
			if(alreadySelectedCount>=9) {
				UiHelper.showToast(context, context.getString(R.string.pic_max_len));
				return;
			}
			items.get(pos).isSeleted = true;
		}
		ViewHolder holder = (ViewHolder) parent.getTag();
		holder.selectedMark.setSelected(items.get(pos).isSeleted);
		// The label shows the new count, e.g. three marked items give the OK text followed by
		// "(3)"; with none marked, both buttons switch to the gray style.
		int selectedItemCount = getSelectedItems().size();
		okButton.setText(context.getString(R.string.ok) + "(" + selectedItemCount + ")");
		if(selectedItemCount>0){
			okButton.setTextColor(Color.parseColor("#ffffff"));
			okButton.setBackgroundResource(R.drawable.gallery_ok_shape);
			previewButton.setTextColor(context.getResources().getColor(R.color.comm_org_color));
			previewButton.setBackgroundResource(R.drawable.gallery_preview_shape);
		} else {
			okButton.setTextColor(context.getResources().getColor(R.color.gallery_text_color));
			okButton.setBackgroundResource(R.drawable.gallery_gray_shape);
			previewButton.setTextColor(context.getResources().getColor(R.color.gallery_text_color));
			previewButton.setBackgroundResource(R.drawable.gallery_gray_shape);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		ViewHolder holder;

		if (convertView == null) {
			// Inflated without a parent, so layout parameters of the item root are not resolved
			// against the grid.
			view = inflater.inflate(R.layout.gallery_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) view.findViewById(R.id.imgQueue);
			holder.selectedMark = (ImageView) view
					.findViewById(R.id.imgQueueMultiSelected);

			// Decided only for new rows; recycled rows keep the visibility they were created with.
			if (multiSelect) {
				holder.selectedMark.setVisibility(View.VISIBLE);
			} else {
				holder.selectedMark.setVisibility(View.GONE);
			}

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		try {
			// Loads the item's path as a file URI, with the no_media drawable as both placeholder
			// and error image.
			GlideImageLoader2.loadWithOptions(context, 
					holder.image, "file://"+items.get(position).sdcardPath, 0, R.drawable.no_media, R.drawable.no_media, null);
			
			if (multiSelect) {
				holder.selectedMark.setSelected(items.get(position).isSeleted);
			}

			// Paths given through setSelectedPaths are matched against this row's path and toggled
			// the first time the row is bound; a matched path is then used up.
			if(selectedPaths!=null) {
				for(int i=0;i<selectedPaths.length;i++) {
					if(selectedPaths[i]!=null && selectedPaths[i].equals(items.get(position).sdcardPath)) {
						selectedPaths[i] = null;
						toggleSelection(view, position);
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return view;
	}

	public void setSelectedPaths(String[] selectedPaths) {
		// The array is cloned because getView nulls out matched entries; the caller's array is
		// left untouched.
		this.selectedPaths = selectedPaths == null ? null : selectedPaths.clone();
	}

	public void setActionButtons(Button okButton,Button previewButton) {
		this.okButton = okButton;
		this.previewButton = previewButton;
	}
}
