/*
 * Feeds a list view of puzzles, drawing each row with its name and completion percent, and opens
 * the tapped puzzle as a game fragment. items holds the full list and visibleItems the subset
 * being shown, which filterItems rebuilds when completed puzzles are hidden. Every position
 * handled by the adapter indexes visibleItems, not items. The popup that hosts the list is closed
 * once a grid opens, either directly or through the ad controller.
 */
package com.bridatix.best.android.crosswords.ever;

import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class PuzzleListAdapter extends BaseAdapter 
{
	private MainActivity activity;
	List<PuzzleItem> items;
	/**
	 * Positions from the list view index this filtered copy; items is never indexed directly.
	 */
	List<PuzzleItem> visibleItems = new ArrayList<PuzzleItem>();
	PopupWindow popup; 
	/**
	 * Row backgrounds alternate by position parity, and text colour index 1 marks a completed
	 * puzzle.
	 */
	int[] backgrounds = { R.drawable.bg_puzzle_list_item_odd, R.drawable.bg_puzzle_list_item_even};
	String[] textColors = { "#FFFFFFFF", "#FF999999" };
	LayoutInflater inflater;
	boolean hideCompleted;
    
    PuzzleListAdapter(MainActivity a, List<PuzzleItem> list, PopupWindow p)
    {
    	Log.d(getClass().getName(), "GridListViewAdapter");
		activity = a;
		inflater = LayoutInflater.from(activity);
		popup = p;
	
		items = list;
		resetVisibleItems();
    }
    
    public PuzzleItem getPuzzleAt(int position)
    {
    	return visibleItems.get(position);
    }
    
    /**
     * Makes a new list, so the shown list no longer shares storage with items.
     */
    void resetVisibleItems()
    {
    	visibleItems = new ArrayList<PuzzleItem>();
    	visibleItems.addAll(items);
    }
    
    /**
     * If the ad controller shows an interstitial, the fragment and popup are handed to it as
     * pending work. Otherwise the fragment is added now and the popup is closed 250 ms later.
     */
    void openGrid(ViewHolder selectedView)
    {
    	int languageCode = selectedView.item.languageCode;
		int seed = selectedView.item.seed;
		int gridType = selectedView.item.type.getCode();
		
		// let the ad controller open the grid when it asks to
		if(activity.adController.showInterstitial())
		{
			activity.adController.setPending(CrosswordGameFragment.newInstance(languageCode, seed, gridType), R.anim.fade_in, R.anim.fade_out, true);
			activity.adController.setPopup(popup);
		}
		else
		{
			activity.addFragment(CrosswordGameFragment.newInstance(languageCode, seed, gridType), R.anim.fade_in, R.anim.fade_out, true);
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					if (popup != null && popup.isShowing())
						popup.dismiss();
				}
			}, 250);
		}
    }

	void updateItems(List<PuzzleItem> list, boolean hide)
	{
		Log.d(getClass().getName(), "setListContent");
		items = list;
		hideCompleted = hide;
		
		filterItems(hideCompleted);
	}
	
	/**
	 * Puzzles below 100 percent are kept when hiding; visibleItems is cleared and refilled in
	 * place before the view is notified.
	 */
	void filterItems(boolean bHideCompleted)
	{
		visibleItems.clear();
		
		hideCompleted = bHideCompleted;
		
		if(!hideCompleted)
			visibleItems.addAll(items);
		else
		{
			for(PuzzleItem curItem : items)
				if (curItem.percent < 100)
					visibleItems.add(curItem);
		}
		
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return visibleItems.size();
	}

	@Override
	public Object getItem(int position) {
		return getPuzzleAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Views are recycled through a ViewHolder stored as the tag, so text size and padding are set
	 * only when a view is first inflated.
	 */
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
		ViewHolder holder;
			
		if (convertView == null) 
		{ 
			convertView = inflater.inflate(R.layout.puzzle_listview_layout, null);
			holder = new ViewHolder();
			
			holder.textView = ((TextView)convertView.findViewById(R.id.puzzle_list_view));
			// Sizes scale with screen width: at 1080 px the text is 54 px and the padding
			// (int)48.6 = 48 px.
			holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)SettingsManager.getScreenWidth() * 0.05f);
			
			int padding = (int)(SettingsManager.getScreenWidth() * 0.045f);
			holder.textView.setPadding(padding, padding, padding, padding);
		} 
		else 
		{ 
			holder = (ViewHolder) convertView.getTag();
		}

		holder.item = getPuzzleAt(position);
		// The tag is set on every bind, so the click listener reads whichever item the recycled
		// view shows now.
		convertView.setTag(holder);
		
		// draw
		String gridName = ((holder.item.percent == 100) ? "\u2713" : "") + holder.item.name + "   " + holder.item.percent + "%";
		holder.textView.setText(gridName);
		int bgId = (position % 2 == 0) ? 0 : 1;
		int textColorId = (holder.item.percent == 100) ? 1 : 0;
		convertView.setBackgroundResource(backgrounds[bgId]);
		holder.textView.setTextColor(Color.parseColor(textColors[textColorId]));
		
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				ViewHolder holder = (ViewHolder) v.getTag();
				openGrid(holder);
			}
		});

		return convertView;
	}
	
	static class ViewHolder {
		TextView textView;
		PuzzleItem item;
	}
	
	static class PuzzleItem
	{
		String name;
		int languageCode;
		int percent;
		GridType type;
		int seed;
		
		public enum GridType
		{
			GRID_TYPE_STANDARD(1), GRID_TYPE_DAILY(2);
			private final int code;
			
			private GridType(int code)
			{
				this.code = code;
			}
			
			/**
			 * Any code other than 1 maps to the daily type.
			 */
			public static GridType fromCode(int code)
			{
				if(code == GRID_TYPE_STANDARD.getCode())
					return GRID_TYPE_STANDARD;
				
				return GRID_TYPE_DAILY;
			}
			
			public int getCode()
			{
				return code;
			}
		}
	}
}
