/*
 * Keeps a stack of BasicFragments in one container of an activity, mirroring the fragment
 * manager's contents in a list. replaceFragment sets the root; pushing hides the top and adds a
 * new fragment, while popping removes fragments and shows the one below, with onHide and onShow
 * called as pages are covered and uncovered. After each change the shared title bar is updated
 * from the new top, and key events go to the top fragment first.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.search.SearchFragment;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.webview.WebViewFragment;
import com.drarivik.stat.PathTracker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FragmentStackManager{
	
	protected FragmentActivity activity;
	protected FragmentManager fragmentManager;
	/**
	 * Index 0 is the root and the last entry the visible top; release sets it to null, after which
	 * pushes and pops do nothing and getTopFragment returns null.
	 */
	protected List<BasicFragment> fragmentStack;
	private CustomTitileLayoutNew titleLayout;
	protected int currentIndex = -1;
	private int containerId = 0;
	private boolean rootSet = false;
	
	public FragmentStackManager(FragmentActivity activity,
			CustomTitileLayoutNew titleLayout, int containerId) {
		this.activity = activity;
		this.containerId = containerId;
		this.fragmentManager = activity.getSupportFragmentManager();
		this.titleLayout = titleLayout;
		this.fragmentStack = new ArrayList<BasicFragment>();
	}
	
	public void pushFragment(BasicFragment newFragment){
		// Needs a root from replaceFragment first; with an empty stack nothing is pushed.
		if(fragmentStack == null || fragmentStack.size() <= 0){
			return;
		}
		
		FragmentTransaction transaction = fragmentManager
				.beginTransaction();
		BasicFragment topFragment = getTopFragment();
		if(topFragment!=null){
			// The covered fragment is hidden, not removed, so it keeps its state until popFragment
			// shows it again.
			transaction.hide(topFragment);
			topFragment.onHide();
		}
		transaction.add(containerId, newFragment);
		transaction.commitAllowingStateLoss();
		if (fragmentStack != null){
		    fragmentStack.add(newFragment);
		}
		updateTitle(newFragment);
	}
	
	public void popFragment(){
		// The root is never popped.
		if(fragmentStack == null || fragmentStack.size() <= 1){
			return;
		}
		FragmentTransaction transaction = fragmentManager
				.beginTransaction();
		transaction.remove(getTopFragment());
		BasicFragment fragment = getFragmentAt(fragmentStack.size() - 2);
		fragment.onShow();
		transaction.show(fragment);
		transaction.commitAllowingStateLoss();
		if (fragmentStack != null){
		    // getTopFragment still returns the removed fragment here, because the list changes
		    // only now.
		    fragmentStack.remove(getTopFragment());
		}
		updateTitle(getTopFragment());
	}
	
	public void popToRoot(){
		if(fragmentStack == null || fragmentStack.size() <= 1){
			return;
		}
		FragmentTransaction transaction = fragmentManager
				.beginTransaction();
		// Removes from the top down to index 1, so with four entries indexes 3, 2 and 1 go and
		// index 0 stays.
		for (int i = fragmentStack.size() - 1; i > 0; i--) {
			transaction.remove(getFragmentAt(i));
		}
		BasicFragment fragment = getFragmentAt(0);
		fragment.onShow();
		transaction.show(fragment);
		transaction.commitAllowingStateLoss();
		fragmentStack.clear();
		fragmentStack.add(fragment);
		updateTitle(fragment);
	}
	
	public void pushFragmentWithArgs(BasicFragment fragment, Object param, PathTracker path){
		Bundle args = new Bundle();
		if(param!=null){
			// Serializable is checked first; both kinds share the key "SerializableParam", and a
			// value of neither kind is not stored.
			if(param instanceof Serializable){
				args.putSerializable("SerializableParam", (Serializable)param);
			}else if(param instanceof Parcelable){
				args.putParcelable("SerializableParam", (Parcelable)param);
			}
		}
		if(path!=null){
			args.putSerializable("MapPath", path);
		}
		fragment.setArguments(args);
		pushFragment(fragment);
	}
	
	public void pushAppFragment(int appId){
		WebViewFragment fragment = new WebViewFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("appid", appId);
		fragment.setArguments(bundle);
		fragment.setTitleLayout(titleLayout);
		pushFragment(fragment);
	}
	
	private void updateTitle(final BasicFragment fragment){
        if(fragmentStack == null || fragmentStack.size() <= 0){
            return;
        }
        // A SearchFragment hides the title bar and any other shows it; a null title leaves the
        // previous text in place.
        if(fragment instanceof SearchFragment){
            titleLayout.setVisibility(View.GONE);
        }else{
            titleLayout.setVisibility(View.VISIBLE);
        }
        if (fragment.getTitle() != null)
            titleLayout.setTitle(fragment.getTitle());
        // The root gets neither back nor right button; deeper pages show back, which calls the
        // captured fragment's onRightButtonClick, and only a WebViewFragment also shows the right
        // button.
        if(fragmentStack.size()==1){
            titleLayout.setBackVisibility(View.GONE);
            titleLayout.setRightVisibility(View.GONE);
        }else if(fragmentStack.size()>1){
            titleLayout.setBackVisibility(View.VISIBLE);
            titleLayout.setRightVisibility(View.GONE);
            titleLayout.setBackListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    fragment.onRightButtonClick();
                }
            });
           if(fragment instanceof WebViewFragment){
                titleLayout.setRightVisibility(View.VISIBLE);
            }
        }
	}
	
	public void setTitle(String title) {
	       titleLayout.setTitle(title);
	}
	
	public BasicFragment getTopFragment(){
		if (fragmentStack != null){
			int size = fragmentStack.size();
			if (size > 0){
				return getFragmentAt(size - 1);
			}
		}
		return null;
	}
	
	public BasicFragment getFragmentAt(int index){
		if(fragmentStack != null && index >=0 && index < fragmentStack.size()){
			return fragmentStack.get(index);
		}
		return null;
	}
	
	public boolean isRootSet(){
		return rootSet;
	}
	
	/**
	 * Sets the root entry that pushFragment requires before it will add anything.
	 */
	public void replaceFragment(BasicFragment fragment){
		FragmentTransaction transaction = fragmentManager
				.beginTransaction();
		transaction.replace(containerId, fragment);
		transaction.commitAllowingStateLoss();
		fragmentStack.add(fragment);
		rootSet = true;
	}

	public void resumeTop() {
		BasicFragment fragment = getTopFragment();
		if (fragment != null){
			updateTitle(fragment);
			fragment.onShow();
		}
	}
	
	public void pauseTop(){
		BasicFragment fragment = getTopFragment();
		if (fragment != null){
			fragment.onHide();
		}
	}

	public void release() {
		if (fragmentStack != null){
			fragmentStack.clear();
			fragmentStack = null;
		}
		rootSet = false;
	}
	
	/**
	 * Returns false when there is no top fragment or it does not consume the event.
	 */
	public boolean dispatchKeyEvent(KeyEvent event){
		boolean intercept = false;
		BasicFragment fragment = getTopFragment();
		if (fragment != null){
			intercept = fragment.handleKeyEvent(event);
		}
		return intercept;
	}
}
