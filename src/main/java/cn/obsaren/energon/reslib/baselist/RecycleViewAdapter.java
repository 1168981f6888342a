/*
 * Generic RecyclerView adapter that binds each item of a list through the abstract convert method,
 * inflating either a layout resource or reusing one given view. When view holders are created it
 * attaches the registered click and long-click listeners, reporting positions with any
 * XRecyclerView header rows subtracted so they index the data list. The data list can be replaced
 * or appended to, each followed by a full redraw.
 */
package cn.obsaren.energon.reslib.baselist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.obsaren.energon.reslib.widget.refresh.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class RecycleViewAdapter<T>  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private  int mLayoutResId;
    private  List<T> mData;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private View mContentView;
    private OnRecyclerViewItemChildClickListener onRecyclerViewItemClickListener;
    private OnRecyclerViewItemChildLongClickListener onRecyclerViewItemChildLongClickListener;

    public RecycleViewAdapter(int  layoutResId, List<T> data) {
        // A null list becomes an empty one, so getItemCount and addDataAndNotify work from the
        // start.
        this.mData = data == null ? new ArrayList<>() : data;
        // A zero id leaves mLayoutResId at its default 0, as the content-view constructor relies
        // on.
        if (layoutResId != 0) {
            this.mLayoutResId = layoutResId;
        }
    }

    /**
     * Every holder wraps this same view instead of inflating a layout.
     */
    public RecycleViewAdapter(View contentView, List<T> data) {
        this(0, data);
        this.mContentView = contentView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Context and inflater are only captured here, so getItemView can be used only after the
        // first holder has been created.
        mContext = parent.getContext();
        mLayoutInflater = LayoutInflater.from(mContext);
        BaseViewHolder baseViewHolder =  onCreateDefViewHolder(parent, viewType);
        // Stays 0 unless the parent is an XRecyclerView, whose header rows come before the data
        // rows.
        int headViewCount = 0;
        if (parent instanceof XRecyclerView){
            headViewCount= ((XRecyclerView) parent).getHeaderViewCount();
        }
        initItemClickListener(baseViewHolder,headViewCount);
        initItemLongClickListener(baseViewHolder,headViewCount);
        return  baseViewHolder;
    }

    private BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(parent, mLayoutResId);
    }

    private void initItemClickListener( final BaseViewHolder baseViewHolder , final int headViewCount){
        if (onRecyclerViewItemClickListener != null) {
            baseViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With one header, a click on layout position 3 reports position 2, the index
                    // into mData.
                    onRecyclerViewItemClickListener.onItemChildClick(RecycleViewAdapter.this, v, baseViewHolder.getLayoutPosition()-headViewCount);
                }

            });
        }
    }

    private void initItemLongClickListener( final BaseViewHolder baseViewHolder , final int headViewCount){
        if (onRecyclerViewItemChildLongClickListener!= null) {
            baseViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    onRecyclerViewItemChildLongClickListener.onItemChildLongClick(RecycleViewAdapter.this, v, baseViewHolder.getLayoutPosition()-headViewCount);
                    // Returning true consumes the long press, so no plain click follows it.
                    return true;
                }
            });
        }
    }

    protected BaseViewHolder createBaseViewHolder(ViewGroup parent, int layoutResId) {
        // A supplied content view wins over the layout id.
        return mContentView == null ? new BaseViewHolder(getItemView(layoutResId, parent)) : new BaseViewHolder(mContentView);
    }

    protected View getItemView(int layoutResId, ViewGroup parent) {
        return mLayoutInflater.inflate(layoutResId, parent, false);
    }

    protected abstract void convert(BaseViewHolder helper, T item);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The position indexes mData directly, with no header offset.
        convert((BaseViewHolder) holder, mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void setNewData(List<T> data) {
        // The given list is kept as is and must not be null, since getItemCount calls size on it.
        this.mData = data;
        notifyDataSetChanged();
    }

    public void addDataAndNotify(List<T> data){
        // Appends into the current list, so that list must accept additions; a fixed-size list
        // passed in would throw here.
        this.mData.addAll(data);
        notifyDataSetChanged();
    }

    public List getData() {
        return mData;
    }

    public T getItem(int position) {
        return mData.get(position);
    }

    public interface OnRecyclerViewItemChildClickListener {
        void onItemChildClick(RecycleViewAdapter adapter, View view, int position);
    }

    public interface OnRecyclerViewItemChildLongClickListener {
        void onItemChildLongClick(RecycleViewAdapter adapter, View view, int position);
    }

    /**
     * Only holders created after this call get the handler, because listeners are attached in
     * onCreateViewHolder.
     */
    public void setOnRecyclerViewItemChildClickListener(OnRecyclerViewItemChildClickListener onRecyclerViewItemClickListener) {
        this.onRecyclerViewItemClickListener = onRecyclerViewItemClickListener;
    }

    public void setOnRecyclerViewItemChildLongClickListener(OnRecyclerViewItemChildLongClickListener onRecyclerViewItemChildLongClickListener) {
        this.onRecyclerViewItemChildLongClickListener = onRecyclerViewItemChildLongClickListener;
    }

}
