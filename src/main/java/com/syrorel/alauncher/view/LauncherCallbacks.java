/*
 * Callbacks that item views use to report touches, additions, folders and badge counts, and to ask
 * about shaking, 3D-touch and busy state.
 */
package com.syrorel.alauncher.view;

public interface LauncherCallbacks {
	
	public void updateBadgeCount(int unreadCount,String packageName);
	public void onItemAdded(ItemView view);
	public void openFolder(ItemView view);
	public boolean isShaking();
	public void onItemTouched(ItemView itemView);
	public boolean isIn3DTouchMode();
	public void onItemReleased(ItemView itemView);
	public void setIn3DTouchMode(boolean in3DTouch);
	public void closeFolder();
	public void setSelectedItem(ItemView itemView);
	public boolean isBusy();

}
