/*
 * setAdapter takes the adapter's list, works out rows and columns, reuses or creates one ImageView
 * per shown image and asks the static ImageLoader to fill it, then requests layout. onMeasure
 * turns the available width into a square cell size and the grid's total size, and onLayout places
 * the children row by row using the cell size and spacing from that measure. So setAdapter must
 * run before measure and layout give a useful size.
 */
package cn.obsaren.energon.reslib.widget.ninegrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.obsaren.energon.reslib.widget.ninegrid.preview.NineGridPreviewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows up to nine thumbnails: one image alone at a larger size, four as two by two, the others
 * in rows of three. Images are loaded by the ImageLoader set once for the app; a tap goes to the
 * adapter.
 */
public class NineGridView extends ViewGroup {

    public interface ImageLoader {
        void onDisplayImage(Context context, ImageView imageView, String url);

        Bitmap getCacheImage(String url);
    }

    /**
     * Static, so one loader serves every grid; with none set, the image views are added but
     * nothing loads into them.
     */
    private static ImageLoader mImageLoader;

    /**
     * Images past the ninth are not shown, but a tap still hands the adapter its whole list, so
     * the pager can page through all of them.
     */
    private static final int MAX_SIZE = 9;

    private int gridSpacing;
    private int singleImageSize;
    /**
     * Grid shape and cell size are shared state: setAdapter sets rows and columns, onMeasure sets
     * the cell size, and onLayout reads both.
     */
    private int columnCount;
    private int rowCount;
    private int gridWidth;
    private int gridHeight;

    private NineGridPreviewAdapter mAdapter;
    private List<NineGridImageInfo> mImageInfo = new ArrayList<>();
    private final List<ImageView> imageViews = new ArrayList<>();

    public NineGridView(Context context) {
        this(context, null);
    }

    public NineGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NineGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Spacing of 3dp and a single-image limit of 250dp, converted to pixels for this screen's
        // density.
        gridSpacing = dp(3);
        singleImageSize = dp(250);
    }

    public static void setImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
    }

    public static ImageLoader getImageLoader() {
        return mImageLoader;
    }

    public void setAdapter(NineGridPreviewAdapter adapter) {
        mAdapter = adapter;
        List<NineGridImageInfo> imageInfo = adapter.getImageInfo();
        // An empty or null list hides the view and returns before children are removed, so the
        // earlier images stay attached while hidden.
        if (imageInfo == null || imageInfo.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);

        int imageCount = Math.min(imageInfo.size(), MAX_SIZE);
        // Rows are the count divided by three, rounded up: 7 images give 2 + 1 = 3 rows of three
        // columns.
        rowCount = imageCount / 3 + (imageCount % 3 == 0 ? 0 : 1);
        columnCount = 3;
        // Four images use a two by two grid; one or two images use a single row with one column
        // per image, so 2 images give one row of two.
        if (imageCount == 4) {
            rowCount = 2;
            columnCount = 2;
        } else if (imageCount < 3) {
            rowCount = 1;
            columnCount = imageCount;
        }

        // Children are removed and added again in order on every call. Cached views keep their
        // click listeners, which read mAdapter only when tapped, so a reused view reports to the
        // current adapter.
        removeAllViews();
        for (int i = 0; i < imageCount; i++) {
            ImageView imageView = getImageView(i);
            addView(imageView, generateDefaultLayoutParams());
            if (mImageLoader != null) {
                mImageLoader.onDisplayImage(getContext(), imageView, imageInfo.get(i).getThumbnailUrl());
            }
        }
        // Stored after the views are built; onMeasure reads it to choose between the single-image
        // size and the three-column size.
        mImageInfo = imageInfo;
        requestLayout();
    }

    /**
     * Views are cached by position and never dropped, so the index captured by a listener always
     * matches the view's place in the grid.
     */
    private ImageView getImageView(final int position) {
        ImageView imageView;
        if (position < imageViews.size()) {
            imageView = imageViews.get(position);
        } else {
            imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAdapter.onImageItemClick(getContext(), NineGridView.this, position, mAdapter.getImageInfo());
                }
            });
            imageViews.add(imageView);
        }
        return imageView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        int totalWidth = width - getPaddingLeft() - getPaddingRight();
        // With no images or no width the view keeps the spec's width and measures zero high.
        if (mImageInfo != null && mImageInfo.size() > 0 && totalWidth > 0) {
            // One image gets up to 250dp but never more than the width; any other count uses a
            // third of the width less two gaps, so 306px with 3px spacing gives 100px cells even
            // when only two columns are shown.
            if (mImageInfo.size() == 1) {
                gridWidth = Math.min(singleImageSize, totalWidth);
            } else {
                gridWidth = (totalWidth - gridSpacing * 2) / 3;
            }
            gridHeight = gridWidth;
            // Only the columns in use count: two columns of 100px with 3px spacing give 203px plus
            // padding.
            width = gridWidth * columnCount + gridSpacing * (columnCount - 1) + getPaddingLeft() + getPaddingRight();
            height = gridHeight * rowCount + gridSpacing * (rowCount - 1) + getPaddingTop() + getPaddingBottom();
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).measure(MeasureSpec.makeMeasureSpec(gridWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(gridHeight, MeasureSpec.EXACTLY));
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Maps index to cell: with three columns child 4 goes to row 1, column 1, so its left
            // edge is one cell plus one gap plus left padding.
            int row = i / columnCount;
            int column = i % columnCount;
            int left = (gridWidth + gridSpacing) * column + getPaddingLeft();
            int top = (gridHeight + gridSpacing) * row + getPaddingTop();
            child.layout(left, top, left + gridWidth, top + gridHeight);
        }
    }

    private int dp(float value) {
        // The pixel value is truncated toward zero by the int cast.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
