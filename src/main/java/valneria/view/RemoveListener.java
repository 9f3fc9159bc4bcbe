package valneria.view;

/** Listener for removing a row of a DragNDropListView. */
public interface RemoveListener {
	void onRemove(int which);
}
