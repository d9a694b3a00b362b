/*
 * Parses an event feed into premium and regular arrays and copies one event at a time into the
 * string array event, which callers read after a load call. The list constructor expects a
 * top-level "events" array whose two entries hold "premium" and "regular" arrays in either order.
 * The detailed constructor keeps only the first event object for loadDetailed. Each load
 * overwrites event and advances current, so after getSortedDates or loadFromId, event holds the
 * last entry loaded.
 */
package com.miverel.ziki;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONobj 
	{	
		private static final String sId = "id";
		private static final String sType = "type";
		private static final String sTitle = "title";
		private static final String sCity = "city";
		private static final String sPrice = "price";
		private static final String sDateStart = "dateStart";
		private static final String sPremium = "premium";
		private static final String sLogoSmall = "logoSmall";
		private static final String sDateEnd = "dateEnd";
		private static final String sDescription = "description";
		private static final String sLat = "lat";
		private static final String sLong = "long";
		private static final String sSite = "site";
		private static final String sForum = "forum";
		private static final String sLogoBig = "logoBig";
		
		/**
		 * These stay null when parsing fails; the quantity methods then report zero.
		 */
		public JSONArray all = null;
		public JSONArray premium = null;
		public JSONArray regular = null;
		public JSONObject json = null;
		/**
		 * Slots are 0 id, 1 type, 2 title, 3 price, 4 city, 5 dateStart, 6 premium, 7 logoSmall, 8
		 * dateEnd, 9 description, 10 lat, 11 long, 12 site, 13 forum, 14 logoBig. List loads fill
		 * only 0–7, 10 and 11.
		 */
		public String[] event = new String[13];
		/**
		 * Index of the entry loadEvent reads next; each loadEvent call adds one to it.
		 */
		public int current = 0;
		
		public JSONobj(String source)
			{
				try
					{
						
						json = new JSONObject (source);
						all = json.getJSONArray ("events");
						// Premium is tried at index 0 first; a JSONException here falls through to
						// the swapped order in the catch.
						premium = all.getJSONObject (0).getJSONArray("premium");
						regular = all.getJSONObject (1).getJSONArray("regular");
						
					} catch (JSONException e) 
						{
						
						// the premium and regular groups may come in the other order
						if (all != null)
						try
						{
							// If this also throws, any array assigned before the failure is kept
							// and the other stays null.
							premium = all.getJSONObject (1).getJSONArray("premium");
							regular = all.getJSONObject (0).getJSONArray("regular");
						} catch (JSONException e1) 
							{
								e1.printStackTrace();
							}
						
			        	e.printStackTrace();
			        	}
			}
		
		public JSONobj (String source, boolean detailed)
			{
				// The detailed form needs 15 slots for the extra fields.
				event = new String[15];
				try
					{
						
						json = new JSONObject (source);
						all = json.getJSONArray ("events");
						// If "events" is missing or empty, json stays the whole document and
						// loadDetailed reads keys from that.
						json = all.getJSONObject (0);

			    } catch (JSONException e) 
			    	{
			        	e.printStackTrace();
			        }
				
			}
		
		public int getQuantityRegular()
			{
				int i=0;
				// A null array is treated as zero events.
				try { i = regular.length(); } catch (NullPointerException e) {}
				
				return i;
			}
	
		public int getQuantityPremium()
			{
				int i=0;
				
				try { i = premium.length(); } catch (NullPointerException e) {}
				
				return i;
			}
	
		public void loadRegular(int c)
			{
				current=c;
				loadEvent(regular);
			}

		public void loadPremium(int c)
			{
				current=c;
				loadEvent(premium);
			}

		public void loadEvent(JSONArray array)
			{
				
		    	try 
		        	{
		        		// An out-of-range index or a missing key throws, and copying stops there,
		        		// so the remaining slots keep the previous event's values.
		        		JSONObject c = array.getJSONObject(current);
		        		
		        		event[0] = c.getString(sId);
		        		event[1] = c.getString(sType);
		        		event[2] = c.getString(sTitle);
		        		event[3] = c.getString(sPrice);
		        		event[4] = c.getString(sCity);
		        		event[5] = c.getString(sDateStart);
		        		event[6] = c.getString(sPremium);
		        		event[7] = c.getString(sLogoSmall);
		        		event[10] = c.getString (sLat);
		        		event[11] = c.getString(sLong);
		        		        		
		        	 }
		    	catch (JSONException e) {e.printStackTrace();}
		    	
		    	// The index advances even when loading failed.
		    	current++;
			}
	
		public void loadDetailed ()
			{
				
		    	try 
		        	{
		        		// All 15 slots are copied; a missing key stops the copy at that field, and
		        		// later slots keep old values.
		        		JSONObject c=json;
		        		
		        		event[0] = c.getString(sId);
		        		event[1] = c.getString(sType);
		        		event[2] = c.getString(sTitle);
		        		event[3] = c.getString(sPrice);
		        		event[4] = c.getString(sCity);
		        		event[5] = c.getString(sDateStart);
		        		event[6] = c.getString(sPremium);
		        		event[7] = c.getString(sLogoSmall);
		        		event[8] = c.getString(sDateEnd);
		        		event[9] = c.getString(sDescription);
		        		event[10] = c.getString (sLat);
		        		event[11] = c.getString(sLong);
		        		event[12] = c.getString(sSite);
		        		event[13] = c.getString(sForum);
		        		event[14] = c.getString(sLogoBig);
		        		
		        	 }
		    	catch (JSONException e) {e.printStackTrace();}
			}
		public SortedMap<Date, String[]> getSortedDates()
			{
			SortedMap<Date, String[]> dates = new TreeMap<Date, String[]>();
			
			// Maps each calendar day to its event ids. The TreeMap keeps days in ascending order,
			// and premium events are added first, so they come first within a day.
			for (int i=0;i<getQuantityPremium();i++)
				{
					this.loadPremium(i);
					
					SimpleDateFormat format = new SimpleDateFormat ("yyyy-MM-dd");
					
					try {
						// Only the text before the first space is parsed, e.g. "2013-05-04 18:00"
						// gives 2013-05-04, so dateStart must contain a space after the date.
						Date date = format.parse (this.event[5].substring(0,this.event[5].indexOf(" ")));
						
						// A repeated day gets a copy that is one slot longer with the new id
						// appended; for example, ["5"] plus event 9 becomes ["5","9"].
						if (dates.containsKey(date))
							{
								String[] temp = dates.get(date);
								String[] temp2 = new String[temp.length+1];
								for (int j=0; j<temp.length; j++) temp2[j]=temp[j];
								temp2[temp.length] = this.event[0];
								dates.put(date, temp2);
								Log.d("dates","contains");
							}
						else dates.put(date, new String[] {this.event[0]});
					} catch (ParseException e) {	e.printStackTrace(); }
				}
			
			// Regular events are merged into the same days in the same way, after all premium
			// ones.
			for (int i=0;i<getQuantityRegular();i++)
				{
					this.loadRegular(i);
					
					SimpleDateFormat format = new SimpleDateFormat ("yyyy-MM-dd");
					
					try {
						Date date = format.parse (this.event[5].substring(0,this.event[5].indexOf(" ")));
						
						if (dates.containsKey(date))
							{
							String[] temp = dates.get(date);
							String[] temp2 = new String[temp.length+1];
							for (int j=0; j<temp.length; j++) temp2[j]=temp[j];
							temp2[temp.length] = this.event[0];
							dates.put(date, temp2);
							Log.d("dates","contains");
							}
						else dates.put(date, new String[] {this.event[0]});
					} catch (ParseException e) {	e.printStackTrace(); }
				}
			
			return dates;
			}
		
		/**
		 * Scans premium, then regular, and stops loading at the first id match, which leaves that
		 * event in event. With no match, event holds the last entry scanned.
		 */
		public boolean loadFromId (String id)
			{
				boolean loaded=false;
				
				for (int i=0;i<getQuantityPremium();i++)
					{
						if (!loaded)
							{
								this.loadPremium(i);
								if (event[0].equals(id)) loaded=true;
							}
					}
				for (int i=0;i<getQuantityRegular();i++)
					{
						if (!loaded)
							{
								this.loadRegular(i);
								if (event[0].equals(id)) loaded=true;
							}
					}
				
				return loaded;
			}
		
		/**
		 * If the id isn't found, this returns the title of the last event loaded, or null when
		 * nothing was loaded.
		 */
		public String getTitleFromId(String id)
			{
			this.loadFromId(id);
			return this.event[2];
			}
	}
