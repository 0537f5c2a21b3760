package com.syrorel.alauncher.view;

/**
 * Events an item view reports to its launcher, plus the drag and edit-mode state it queries.
 */
public interface LauncherCallbacks {
	
	public void showMessage(int id,String msg);
	public void onItemAdded(ItemView view);
	public void onItemRemoved(ItemView view);
	public boolean isDragging();
	public void onItemTouched(ItemView itemView);
	public boolean isEditMode();
	public void onItemReleased(ItemView itemView);
	public void setIn3DTouchMode(boolean in3DTouch);
	public void refresh();
	public void setSelectedItem(ItemView itemView);

}
