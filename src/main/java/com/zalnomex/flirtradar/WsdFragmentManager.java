/*
 * Adapter and page-change listener for the main activity's ViewPager. It keeps an ordered list of
 * page fragments and serves them by position. goToFragment either moves forward when the next page
 * already has the target's type, or cuts the list after the entry matching the origin's type and
 * appends the target. Selecting a page sends message 50 to EventsPage and MainPage, updates the
 * activity's action bar and sends an analytics screen view. A premium upgrade removes the
 * MorePage.
 */
package com.zalnomex.flirtradar;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;
import java.util.List;

public class WsdFragmentManager extends FragmentStatePagerAdapter
	implements ViewPager.OnPageChangeListener, AppPremiumUpgrading{

	private String tag="WsdFragmentManager";
	public ViewPager viewPager;
	
	public List<SherlockFragment> allFragments;
	private MainActivity content;
	
	public WsdFragmentManager(FragmentManager fm, SherlockFragment fragment) {
		super(fm);
		// The activity comes from a static field, so it must be set and its layout must hold
		// R.id.viewPager before this runs.
		this.content=WsdApp.mainActivity;
		notifyDataSetChanged();
		
		viewPager=(ViewPager)content.findViewById(R.id.viewPager);
		
		viewPager.setOnPageChangeListener(this);
		
		allFragments=new ArrayList<>();
		allFragments.clear();		
		addFragment(fragment);
			
		// The adapter is attached only after the first fragment is added, so the pager never sees
		// a count of zero here.
		setAdapter();
		notifyDataSetChanged();
	}
	
	@Override
	public Fragment getItem(int pos) {
		return allFragments!=null?allFragments.get(pos):null;		
	}
	
    @Override
    public int getItemPosition(Object object) {
        // Dropped fragments report POSITION_NONE, so the pager destroys them after
        // notifyDataSetChanged. Kept ones report their new index.
        int index = allFragments.indexOf (object);
        if (index == -1)
            return POSITION_NONE;
        else
            return index;
    }

	@Override
	public int getCount() {
		return allFragments.size();
	}
	public void goToFragment(int pos){
		Log.d(tag,"goToFragment: "+pos);
		viewPager.setCurrentItem(pos);
	}
    /**
     * in this method i check, if added fragment already exist, if yes, go to this fragment, if not
     * i will delete all fragments above this fragment, and then add this fragment
     * where "above", does mean fragments which are behind current fragment
     */
	
	public void goToFragment(SherlockFragment to){
		goToFragment(getCurrentFragment(),to);
	}
	
	public void goToFragment(SherlockFragment from, SherlockFragment to){
		// Going to a page of the current page's class does nothing.
		if(!from.getClass().equals(to.getClass())){
			List<SherlockFragment> tempList=new ArrayList<>();
			int i=0;
			Log.d(tag, "from fragment:"+from.getClass().toString()+" -> "+to.getClass().toString());
			// Trace with [MainPage, SettingsPage, X], going from SettingsPage to Y. At i=1, if Y
			// has X's class, the pager moves to 2. Otherwise the list becomes [MainPage,
			// SettingsPage, Y] and X is dropped. If from is none of the four types, nothing
			// happens.
			for(SherlockFragment fr:allFragments){
				/** if exist two same positions of fragments, too for example:
				 *  SettingsPage(2) and Mesages(3) = SettingsPage(2) and Mesages(3)(integers are items) if this situation happen, that means, 
				 *  user comes from SettingsPage to Messages and pressed back button, and now want to go too messages again, 
				 *  so we don`t do anything, just go to next item/page/position in viewpager*/  

				if(allFragments.size()-1>i&&from.getClass()==allFragments.get(i).getClass()&&to.getClass()==allFragments.get(i+1).getClass()){
					Log.d(tag, "this fragents not changed his positions !");
					viewPager.setCurrentItem(i+1);									
					return;
				}
				
				// tempList collects entries 0..i, the part that is kept.
				tempList.add(fr);
				if(from instanceof MainPage&&fr instanceof MainPage){
					// The method returns right after replacing the list, so the for-each iterator
					// over the old list is never advanced again.
					allFragments=tempList;
					allFragments.add(to);
					notifyDataSetChanged();
					goToFragment(i+1);
					return;
				}else if(from instanceof SettingsPage&&fr instanceof SettingsPage){
					allFragments=tempList;
					allFragments.add(to);
					Log.d(tag,"added fragment:"+to.getClass().getSimpleName());
					notifyDataSetChanged();
					goToFragment(i+1);
					return;
				}else if(from instanceof EventsPage&&fr instanceof EventsPage){
					allFragments=tempList;
					allFragments.add(to);
					notifyDataSetChanged();
					goToFragment(i+1);
					return;
				}else if(from instanceof MorePage&&fr instanceof MorePage){
					allFragments=tempList;
					allFragments.add(to);
					notifyDataSetChanged();
					goToFragment(i+1);
					return;
				}
				i++;
			}			
		}
	}
	
	public void removeOtherFragments(){
		// Keeps only entry 0. This throws on an empty list.
		SherlockFragment mainFragment=allFragments.get(0);
		allFragments.clear();
		allFragments.add(mainFragment);
		notifyDataSetChanged();
		goToFragment(0);
	}
	
	public void removeAllFragments(){
		allFragments.clear();
		viewPager.setOffscreenPageLimit(1);			
	}
	
	public void goToLastFragment(){
		viewPager.setCurrentItem(allFragments.size()-1);
	}

	public void removeFragment(int pos){				
		// This does not call notifyDataSetChanged, so the caller must.
		allFragments.remove(pos);
	}
	public SherlockFragment getLastAddedFragments(){		
		return allFragments.get(allFragments.size()-1);
	}
	
	public void setAdapter(){
		viewPager.setAdapter(this);
	}
	public void addFragment(SherlockFragment fragment){
		allFragments.add(fragment);
		Log.d(tag,"allFragments size:"+allFragments.size());
	}
	
	public int getCurrentItem(){
		return viewPager.getCurrentItem();
	}
	
	public SherlockFragment getCurrentFragment(){
		
		// This assumes the pager's current item is still a valid index into the list.
		return allFragments.get(getCurrentItem());
	}
	
	@Override
	public void onPageScrollStateChanged(int pos) {
		
	}

	@Override
	public void onPageScrolled(int pos, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int pos) {
		Log.d(tag,"onPageSelected():"+pos+", fragment name:"+allFragments.get(pos).getClass().getSimpleName());
				
		// message 50 asks the selected page to refresh its content
		if(allFragments.get(pos) instanceof EventsPage)
				((Handler.Callback)allFragments.get(pos)).handleMessage(new Handler().obtainMessage(50));
		else if(allFragments.get(pos) instanceof MainPage)
			((Handler.Callback)allFragments.get(pos)).handleMessage(new Handler().obtainMessage(50));
		
		content.changeActionBar(allFragments.get(pos),pos);		
		EasyTracker easyTracker = EasyTracker.getInstance(content);
		if(easyTracker!=null){
			// "&cd" sets the screen name, and createAppView sends it as a screen view.
			easyTracker.set("&cd", allFragments.get(pos).getClass().getSimpleName());
			easyTracker.send(MapBuilder.createAppView().build());
			Log.d(tag,"sent track go_to_page");
		}																		
	}

	@Override
	public void onUprageChanged(boolean upgraded) {
		// Only the first MorePage is removed. Returning at once keeps the for-each loop from going
		// on over a changed list.
		if(upgraded){
			//remove MorePage from viewPager
			int i=0;
			for(SherlockFragment fragment:allFragments) {
				if(fragment instanceof MorePage) {
					allFragments.remove(i);
					Log.d(tag,"removing MorePage");
					notifyDataSetChanged();
					// A MorePage at index 3 moves the pager to 2. At index 0, ViewPager clamps -1
					// to 0.
					viewPager.setCurrentItem(i-1);
					return;
				}
				else i++;
			}
		}
	}
}
