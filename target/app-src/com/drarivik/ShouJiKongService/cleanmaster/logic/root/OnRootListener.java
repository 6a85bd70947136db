package com.drarivik.ShouJiKongService.cleanmaster.logic.root;

public interface OnRootListener {
	public final static int ROOT_S = 0; 
	public final static int ROOT_F = 1; 
	public void onRootListener(int result); 
}
