/*
 * Lists file entries by name, choosing an icon from the name's ending: Word, Excel, PowerPoint and
 * PDF each get their own icon, and anything else gets a generic one. Rows cache their icon and
 * name views in a holder kept with setTag.
 */
package cn.obsaren.energon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.model.FileEntity;

import java.util.List;

public class FileListAdapter extends BaseAdapter {

    private List<FileEntity> files;

    private LayoutInflater inflater;

    public FileListAdapter(Context context, List<FileEntity> files) {
        this.inflater = LayoutInflater.from(context);
        this.files = files;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return files != null ? files.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the FileEntity itself rather than the position.
        return getFile(position);
    }

    public FileEntity getFile(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FileViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new FileViewHolder();
            convertView = inflater.inflate(R.layout.item_myfile, parent, false);
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.iv_fileIcon);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_fileName);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FileViewHolder) convertView.getTag();
        }
        FileEntity fileEntity = getFile(position);
        String fileName = fileEntity.getFileName();
        // The suffix test is case-sensitive and has no dot, so "notes.DOCX" gets the generic icon
        // while a dotless name ending in "pdf" gets the PDF icon. Every branch sets an icon, so
        // recycled rows never keep the old one.
        if (fileName.endsWith("doc") || fileName.endsWith("docx"))
            viewHolder.iconView.setImageResource(R.drawable.word_icon);
        else if (fileName.endsWith("xls") || fileName.endsWith("xlsx"))
            viewHolder.iconView.setImageResource(R.drawable.excel_icon);
        else if (fileName.endsWith("ppt") || fileName.endsWith("pptx"))
            viewHolder.iconView.setImageResource(R.drawable.ppt_icon);
        else if (fileName.endsWith("pdf"))
            viewHolder.iconView.setImageResource(R.drawable.pdf_icon);
        else
            viewHolder.iconView.setImageResource(R.drawable.unkown_file_icon);
        viewHolder.nameView.setText(fileName);
        return convertView;
    }

    /**
     * Holds the two views resolved when the row is first inflated.
     */
    private static final class FileViewHolder {

        ImageView iconView;
        TextView nameView;
    }
}
