/*
 * Stores a SparseArray of child views in a row's tag so repeated binds skip findViewById. The
 * row's tag must hold nothing else, because it is cast to SparseArray.
 */
package cn.obsaren.energon.adapter;

import android.util.SparseArray;
import android.view.View;

public class ViewHolders {

  // caches looked-up child views in the view's tag
  public static <T extends View> T findView(View view, int id) {
    SparseArray<View> holder = (SparseArray<View>) view.getTag();
    if (holder == null) {
      holder = new SparseArray<>();
      view.setTag(holder);
    }
    View childView = holder.get(id);
    if (childView == null) {
      childView = view.findViewById(id);
      holder.put(id, childView);
    }
    return (T) childView;
  }
}
