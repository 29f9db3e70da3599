// Stands in for the drag-and-drop list library's adapter: a list adapter told when a row is picked
// up and where it is dropped.
package com.terlici.dragndroplist;

import android.view.View;
import android.widget.ListAdapter;

public interface DragNDropAdapter extends ListAdapter {

    void onItemDrag(DragNDropListView parent, View view, int position, long id);

    void onItemDrop(DragNDropListView parent, View view, int startPosition, int endPosition, long id);

    /** The id of the view inside each row that starts a drag when touched. */
    int getDragHandler();
}
