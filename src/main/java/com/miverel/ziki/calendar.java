/*
 * Draws a month view in the activity's GridView: a row of weekday names, then the day numbers laid
 * out from a Monday-first column offset. Days that have entries in the sorted date map get a
 * background and a click listener. One shared Calendar holds the month being shown. The previous
 * and next buttons move it and redraw, and getView moves it to each cell's day. A day with one
 * entry opens its details straight away, while a day with several entries first shows a dialog
 * listing their titles. Details come from cached JSON in prefs if any, otherwise from preloadMore,
 * before showMore is called.
 */
package com.miverel.ziki;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.Calendar;
import java.util.Date;
import java.util.SortedMap;

public class calendar {
	ZikiActivity cntx;
	int offset = 0;
	SortedMap<Date, String[]> dates;
	GridView calContainer;
	View.OnClickListener itemClick, multipleItemClick;
	Calendar cal;
	
	/**
	 * The time fields are zeroed so that cal.getTime() for a drawn day is local midnight, the
	 * value looked up in dates. initSortedDates runs before initCalendarLayout because the adapter
	 * reads dates.
	 */
	public calendar(ZikiActivity c){
		this.cntx = c;
		this.cal = Calendar.getInstance();
		// HOUR 0 together with AM gives hour of day 0.
		cal.set(Calendar.HOUR, 0);
		cal.set(Calendar.AM_PM, Calendar.AM);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		
		// column of the first day of the month, weeks starting on Monday
		offset = (cal.get(Calendar.DAY_OF_WEEK)+5)%7;
		initSortedDates();
		initCalendarLayout();
		
		itemClick = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tag is the id array that getView stored for this day. This listener is only
				// attached when the array has one entry.
				final String[] id = (String[]) v.getTag();
				((ImageView)cntx.findViewById(R.id.logoBig)).setImageResource(R.drawable.logo_big);
				
				// prefs keyed by an event id may hold that event's JSON source, and "none" means
				// nothing is cached, so the details are preloaded instead.
				String lastSource = cntx.prefs.getString(id[0], "none");
				if(!lastSource.equalsIgnoreCase("none")){
					JSONobj json = new JSONobj(lastSource, true);
					json.loadDetailed();
					cntx.fillMoreData(json);
				} else {
					cntx.preloadMore(id[0]);
				}
				
				cntx.showMore(id[0]);
				
			}
		};
		
		multipleItemClick = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String[] id = (String[]) v.getTag();
				// titles stays index-aligned with id, so the dialog's which picks the matching id
				// below.
				String[] titles = new String[id.length];
				for(int u = 0; u < id.length; u++){
					titles[u] = (new JSONobj(cntx.prefs.getString("calendarJSON", "none"))).getTitleFromId(id[u]);
				}
				
				AlertDialog.Builder builder = new AlertDialog.Builder(cntx);
				builder.setTitle("Wybierz wydarzenie");
				// -1 leaves no choice preselected.
				int checkedItem = -1;
				builder.setSingleChoiceItems(titles, checkedItem, new DialogInterface.OnClickListener() {
				    @Override
					public void onClick(DialogInterface dialog, int which) {
				        dialog.dismiss();
				        ((ImageView)cntx.findViewById(R.id.logoBig)).setImageResource(R.drawable.logo_big);
						
						String lastSource = cntx.prefs.getString(id[which], "none");
				        if(!lastSource.equalsIgnoreCase("none")){
							JSONobj json = new JSONobj(lastSource, true);
							json.loadDetailed();
							cntx.fillMoreData(json);
						} else {
							cntx.preloadMore(id[which]);
						}
						
						cntx.showMore(id[which]);
				    }
				});
				AlertDialog alert = builder.create();
				alert.show();
				
			}
		};
	}
	
	public void initCalendarLayout(){
		calContainer = (GridView) cntx.findViewById(R.id.calendar);
		gridAdapter adapter = new gridAdapter();
        calContainer.setAdapter(adapter);
		cntx.findViewById(R.id.month_minus).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Drawing leaves cal on the last day drawn, so it goes back to the 1st before
				// the month shift and the offset are worked out.
				cal.set(Calendar.DAY_OF_MONTH, 1);
				cal.add(Calendar.MONTH, -1);
				// Sunday (DAY_OF_WEEK 1) gives (1+5)%7 = 6, the last column, and Monday (2) gives
				// 0.
				offset = (cal.get(Calendar.DAY_OF_WEEK)+5)%7;
				// The month name shows the last two digits of the four-digit year taken by
				// substring(2, 4).
				calContainer.invalidateViews();
				((exTextView)cntx.findViewById(R.id.month_name)).setText(cntx.getResources().getStringArray(R.array.months)[cal.get(Calendar.MONTH)]+" '"+String.valueOf(cal.get(Calendar.YEAR)).substring(2, 4));
			}
		});
		cntx.findViewById(R.id.month_plus).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cal.set(Calendar.DAY_OF_MONTH, 1);
				cal.add(Calendar.MONTH, +1);
				offset = (cal.get(Calendar.DAY_OF_WEEK)+5)%7;
				calContainer.invalidateViews();
				((exTextView)cntx.findViewById(R.id.month_name)).setText(cntx.getResources().getStringArray(R.array.months)[cal.get(Calendar.MONTH)]+" '"+String.valueOf(cal.get(Calendar.YEAR)).substring(2, 4));
			}
		});
		((exTextView)cntx.findViewById(R.id.month_name)).setText(cntx.getResources().getStringArray(R.array.months)[cal.get(Calendar.MONTH)]+" '"+String.valueOf(cal.get(Calendar.YEAR)).substring(2, 4));
	}
	
	public void initSortedDates(){
		dates = (new JSONobj(cntx.prefs.getString("calendarJSON", "none"))).getSortedDates();
	}
	public class gridAdapter extends BaseAdapter{
	
		@Override
		public int getCount() {
			// One header row plus six week rows, enough for a month that starts in the last
			// column.
			return 7*7;
		}
	
		@Override
		public Object getItem(int position) {
			return null;
		}
	
		@Override
		public long getItemId(int position) {
			return 0;
		}
	
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			exTextView row = new exTextView(cntx);
			row.setTypeface(null, Typeface.BOLD);
			row.setGravity(Gravity.CENTER_HORIZONTAL);
    		row.setSize(4f);
			if(position < 7){
	    		row.setText(cntx.getResources().getStringArray(R.array.days)[position]);
			} else {
	    		// A cell at or past row 1 shows day position-offset-6 when that day is between 1
	    		// and the month's length. For example, with offset 2, position 9 is row 1, column
	    		// 2, and shows day 1.
	    		if(position > offset + 6 && position - offset - 6 <= cal.getActualMaximum(Calendar.DAY_OF_MONTH)){
					// cal is set to this cell's day, so cells may be drawn in any order.
					cal.set(Calendar.DAY_OF_MONTH, position-offset-6);
					// Only days with an entry become clickable, and the listener is chosen by how
					// many ids share the day.
					if(dates.get(cal.getTime()) != null){
						row.setBackgroundResource(R.drawable.calendar_row);
						row.setTag(dates.get(cal.getTime()));
						if(dates.get(cal.getTime()).length == 1){
							row.setOnClickListener(itemClick);
						} else {
							row.setOnClickListener(multipleItemClick);

						}
					}
		    		row.setText(String.valueOf(position-offset-6));
	    		}
			}
	    	row.setWidth(cntx.screenWidth/7);
	    	// The grid takes 58.5% of the screen height, split over 7 rows, and each column gets a
	    	// seventh of the screen width.
	    	row.setHeight(cntx.screenHeight*585/1000/7);
			return row;
		}
	
	}
}
