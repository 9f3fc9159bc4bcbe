package valneria.view;

/** Told by DragNDropListView where a dragged row was dropped (adapter positions). */
public interface DropListener {
	void onDrop(int from, int to);
}
