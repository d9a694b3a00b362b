/*
 * Runs the event-browsing screen: a single activity whose ViewFlipper switches between the event
 * list, calendar, event detail, settings, map, news and new-event form. List, detail, news and
 * report requests go through RefreshHandler. Its integer message codes start background threads,
 * and those threads post follow-up codes back to the handler, which updates the views on the
 * thread that created it. Downloaded JSON is cached in the private SharedPreferences store under
 * "main", "custom", each event id and "myJson", so cached data can be drawn at once and replaced
 * when the fetch finishes. The map screen rebuilds its markers from the cached "main" list each
 * time the zoom changes, merging nearby events into numbered markers.
 */
package com.miverel.ziki;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZikiActivity extends FragmentActivity {

	/**
	 * Base URL for list, filter and detail requests. Message 4 compares the fetched URL with
	 * mainHost to decide whether to read "main" or "custom", so the unfiltered request URL must
	 * equal this string exactly.
	 */
	String host = mainHost;

	ViewFlipper flipper;
	/**
	 * The screen ids below are child indexes of the ViewFlipper and also indexes into screenNames
	 * for analytics, so their order must match the flipper's children in the layout.
	 */
	int listId=0;
	int calendarId=1;
	int moreId=2;
	int settingsId=3;
	int mapId=4;
	int newsId=5;
	int newEventId = 6;
	
	String[] screenNames={"lista glowna","kalendarz",
		"opis szczegolowy","ustawienia",
		"mapa","newsy","dodawanie nowego eventu"};

	static final String TAG="ziki";
	/**
	 * Holds the server-registration task only while it runs; onPostExecute sets it back to null.
	 */
	AsyncTask<Void, Void, Void> mRegisterTask;
	static final String mainHost = "http://www.eventsite.example/app/getEvents2.php";
	/**
	 * Icons indexed by the event's type number (event[1]). There are nine entries, so a type
	 * outside 0..8 throws when a row or detail view is drawn.
	 */
	int[] typesRes={
			R.drawable.ico_a_1,
			R.drawable.ico_a_2,
			R.drawable.ico_a_3,
			R.drawable.ico_a_4,
			R.drawable.ico_a_5,
			R.drawable.ico_a_6,
			R.drawable.ico_a_7,
			R.drawable.ico_a_8,
			R.drawable.ico_a_9};
	/**
	 * Second icon set, used only on the type filter button. Index 7 is shown both for "all types"
	 * and for a mixed selection.
	 */
	int[] typesRes2={
			R.drawable.ico_a_11,
			R.drawable.ico_a_21,
			R.drawable.ico_a_31,
			R.drawable.ico_a_41,
			R.drawable.ico_a_51,
			R.drawable.ico_a_61,
			R.drawable.ico_a_71,
			R.drawable.ico_a_81,
			R.drawable.ico_a_91};


	InternetAccesHelper ieh;
	Calendar cal;
	RefreshHandler rh;
	ListView list;
	SharedPreferences prefs;
	SharedPreferences.Editor edit;
	/**
	 * Filled by the navigate listener just before the notify dialog opens; the dialog's Add button
	 * reads them.
	 */
	String notifyId, notifyDate, notifyDesc;
	boolean wifiInfoShown=false;
	/**
	 * Not reset between dialogs, so the notify dialog preselects the last period chosen.
	 */
	private int selectedNotify=0;
	private int selectedType=0;
	int screenWidth, screenHeight;
	private GoogleMap mMap;
	LatLngBounds.Builder bounds;
	/**
	 * Last camera zoom used for marker grouping. It stays 0 until the first camera change, so the
	 * first grouping uses the widest threshold of 2 degrees.
	 */
	float zoom=0;
	/**
	 * Both lists hold positions in the types and regions string arrays. Message 3 joins them with
	 * ';' into the request query, and an empty list means no filter.
	 */
	List<Integer> selectedTypesList = new ArrayList<Integer>();
	List<Integer> selectedRegionsList = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Analytics starts before the layout is set and reports the list screen as the first view.
		EasyTracker.getInstance().activityStart(this);
		EasyTracker.getTracker().trackView(screenNames[listId]);

		// The title feature must be requested before setContentView, which runs a few lines below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
				WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		setContentView(R.layout.layout);

		// One private store holds the cached list JSON, per-event detail JSON, saved events and
		// the push, 3g and calendar switches.
		prefs =getSharedPreferences("ziki", MODE_PRIVATE);
		ieh=new InternetAccesHelper();
		rh=new RefreshHandler();
		cal=Calendar.getInstance();

		ImageView spinner = (ImageView) findViewById(R.id.refreshBtn);
		spinner.setAnimation(AnimationUtils.loadAnimation(this,R.anim.rotate));

		list=(ListView) findViewById(R.id.list);
		edit = prefs.edit();
		// Row click: each row's tag is the event id. If detail JSON for that id is cached, it is
		// drawn at once. Otherwise preloadMore draws a partial view from the cached list. In both
		// cases showMore then fetches fresh detail, and message 6 redraws it.
		itemClick=new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				spinRefresh(true);
				String id=(String)view.getTag();
				((ImageView)findViewById(R.id.logoBig)).setImageResource(R.drawable.logo_big);
				String lastSource=prefs.getString(id, "none");
				// Both "none" (key missing) and an empty stored string count as no cached detail.
				if(lastSource.equalsIgnoreCase("none") || lastSource.equalsIgnoreCase("")){
					preloadMore(id);

				}
				else{
					JSONobj json=new JSONobj(lastSource, true);
					json.loadDetailed();
					fillMoreData(json);
				}
				showMore(id);
			}};


			// Shared by the website, forum and notify buttons in the detail view. A tag without
			// "notify:" is opened in the browser, and a scheme is added when the text contains no
			// "http". A "notify:" tag opens the reminder dialog instead.
			navigate=new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String data=(String)view.getTag();
					if(!data.contains("notify:")){
						if(!data.contains("http"))data="http://"+data;
						Intent i= new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(data));
						startActivity(i);
					}
					else{
						// 7 is the length of "notify:", so a tag of "notify:42" gives the id "42";
						// the description and date come from the keyed tags set in fillMoreData.
						notifyId=data.substring(7,data.length());
						notifyDesc=(String)view.getTag(R.string.description);
						notifyDate=(String)view.getTag(R.string.date);
						showDialogButtonClick();
					}
				}};

				findViewById(R.id.zikiLogo).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						EasyTracker.getTracker().trackEvent("klik", "logo", "www.sponsor.example", 0l);
						Intent i= new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse("http://www.sponsor.example"));
						startActivity(i);

					}
				});


				// Shows the last cached full list straight away; message 3 then fetches a fresh
				// copy in the background and replaces the adapter.
				String lastSource=prefs.getString("main", "none");

				if(!lastSource.equalsIgnoreCase("none")){
					JSONobj json=new JSONobj(lastSource);
					list.setAdapter(new listAdapter(json));
				}
				rh.sendEmptyMessage(3);

				initLayout();

				// When started with an "id" extra, the activity opens that event's detail screen
				// directly, using the same cache-then-fetch steps as itemClick.
				if(this.getIntent().hasExtra("id")){
					String id = this.getIntent().getStringExtra("id");
					((ImageView)findViewById(R.id.logoBig)).setImageResource(R.drawable.logo_big);
					String lastSource2=prefs.getString(id, "none");
					if(lastSource2.equalsIgnoreCase("none")){
						preloadMore(id);

					}
					else{
						JSONobj json=new JSONobj(lastSource2, true);
						json.loadDetailed();
						fillMoreData(json);
					}
					showMore(id);
				}


				// An empty registration id means the device has not registered with GCM yet. If it
				// is registered with GCM but not with the app server, the server call runs on a
				// background thread because it does network work.
				final String regId = GCMRegistrar.getRegistrationId(this);
				if (regId.equals("")) GCMRegistrar.register(this, CommonUtilities.SENDER_ID);
				else if (!GCMRegistrar.isRegisteredOnServer(this)) {
					final Context activity = this;
					mRegisterTask = new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... params) {
							Log.d("name", getDeviceName());
							ServerUtilities.register(activity, getDeviceName(), regId);
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							mRegisterTask = null;
						}

					};
					mRegisterTask.execute(null, null, null);
				}

				// The map is rebuilt on every visit; initCamera then waits for the first camera
				// change before fitting the markers into view.
				findViewById(R.id.mapBtn).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						flip(mapId);

						initMap();
						initCamera();
					}
				});
				// Fades the splash view from opaque to transparent after 1.5 s over 0.7 s.
				// fillAfter keeps it transparent after the animation ends.
				AlphaAnimation anim=new AlphaAnimation(1, 0);
				anim.setStartOffset(1500);
				anim.setDuration(700);
				anim.setFillAfter(true);
				findViewById(R.id.splash).startAnimation(anim);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.layout, menu);
		return true;
	}
	View.OnClickListener navigate;
	/**
	 * Reads the screen size, sets the flipper's transition animations and attaches the bottom-bar
	 * and filter handlers. Must run after setContentView, because every handler is looked up by
	 * view id.
	 */
	public void initLayout(){
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		screenWidth = displaymetrics.widthPixels;
		screenHeight = displaymetrics.heightPixels;
		flipper=(ViewFlipper) findViewById(R.id.flipper);
		Animation in=AnimationUtils.loadAnimation(this, R.anim.in_anim);
		Animation out=AnimationUtils.loadAnimation(this, R.anim.out_anim);
		flipper.setInAnimation(in);
		flipper.setOutAnimation(out);

		findViewById(R.id.timeBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				flip(calendarId);
				new calendar(ZikiActivity.this);

			}
		});
		findViewById(R.id.listBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				flip(listId);
				new calendar(ZikiActivity.this);

			}
		});

		findViewById(R.id.optionsBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				flip(settingsId);
				initSettings();

			}
		});

		findViewById(R.id.myBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// "none" means the user has not saved any events, or they were reset in settings;
				// the list is then left unchanged.
				String source=prefs.getString("myJson", "none");
				if(!source.equalsIgnoreCase("none")){


					// Wraps the saved array as {"events":[{"regular":[...]},{"premium":[]}]}, so
					// the saved events are shown through the same JSONobj and listAdapter path as
					// server data. The premium part is always empty.
					JSONObject main=new JSONObject();
					JSONObject temp = new JSONObject();
					JSONObject temp2 = new JSONObject();
					JSONArray events = new JSONArray();
					JSONArray premium = new JSONArray();
					try {
						temp2.put("premium", premium);
						temp.put("regular", new JSONArray(source));
						events.put(temp);
						events.put(temp2);
						main.put("events",events);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						Log.d("events", events.toString(2));
						Log.d("main", main.toString(2));
					} catch (JSONException e) {
						e.printStackTrace();
					}	
					JSONobj json=new JSONobj(main.toString());
					list.setAdapter(new listAdapter(json));
				}
				flip(listId);
			}
		});
		findViewById(R.id.allBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Restores the cached unfiltered list, clears both filters and asks message 3 to
				// fetch again. With both lists empty the request path is empty, so the result is
				// stored back under "main".
				String lastSource=prefs.getString("main", "none");

				if(!lastSource.equalsIgnoreCase("none")){
					JSONobj json=new JSONobj(lastSource);
					list.setAdapter(new listAdapter(json));
				}
				
				selectedTypesList.clear();
				selectedRegionsList.clear();
				rh.sendEmptyMessage(3);
				flip(listId);
				EasyTracker.getTracker().trackView("moje wydarzenia");
				((exTextView)((RelativeLayout)findViewById(R.id.typeBtn)).getChildAt(1)).setText("Wszystkie");
				((exTextView)((RelativeLayout)findViewById(R.id.regionBtn)).getChildAt(1)).setText("Wszystkie");
				((ImageView)((RelativeLayout)findViewById(R.id.typeBtn)).getChildAt(0)).setImageResource(typesRes2[7]);

			}
		});
		findViewById(R.id.infoBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				rh.sendEmptyMessage(9);
				flip(newsId);

			}
		});
		findViewById(R.id.typeBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				AlertDialog.Builder builder = new AlertDialog.Builder(ZikiActivity.this);
				builder.setTitle("Wybierz typ:");

				// Pre-checks the entries already in selectedTypesList, so reopening the dialog
				// shows the current filter.
				boolean[] checked=new boolean[getResources().getStringArray(R.array.types).length];
				for(int i=0;i<getResources().getStringArray(R.array.types).length;i++){
					if(selectedTypesList.contains(i))checked[i]=true;
				}
				builder.setMultiChoiceItems(getResources().getStringArray(R.array.types), checked, new DialogInterface.OnMultiChoiceClickListener() {	
					@Override
					public void onClick(DialogInterface dialog, int which,
							boolean isChecked) {
						// The list must not hold duplicates: an index is added only if it is
						// absent. Removal goes through indexOf because remove(int) takes a
						// position, not the stored value.
						if(!selectedTypesList.contains(which) && isChecked==true)
							selectedTypesList.add(which);
						if(selectedTypesList.contains(which) && isChecked==false)
							selectedTypesList.remove(selectedTypesList.indexOf(which));

					}
				})
				.setCancelable(true)
				.setPositiveButton("Wybrane", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {

						// Used only for the debug log; message 3 builds the query string again
						// from the list itself.
						String typesS="";
						for(int i=0;i<selectedTypesList.size();i++){
							typesS+=selectedTypesList.get(i)+";";

						}
						Log.d("types", typesS);
						// More than one type shows the index 7 icon with the mixed label. Exactly
						// one type shows that type's own icon and name. None shows a toast and
						// does not refresh, although the list keeps any unchecks made in the
						// dialog.
						if(selectedTypesList.size()>1){
							((ImageView)((RelativeLayout)findViewById(R.id.typeBtn)).getChildAt(0)).setImageResource(typesRes2[7]);
							((exTextView)((RelativeLayout)findViewById(R.id.typeBtn)).getChildAt(1)).setText("Mix");
							rh.sendEmptyMessage(3);
						}
						else if(selectedTypesList.size()==1){

							((ImageView)((RelativeLayout)findViewById(R.id.typeBtn)).getChildAt(0)).setImageResource(typesRes2[selectedTypesList.get(0)]);
							((exTextView)((RelativeLayout)findViewById(R.id.typeBtn)).getChildAt(1)).setText(getResources().getStringArray(R.array.types)[selectedTypesList.get(0)]);
							rh.sendEmptyMessage(3);}
						else	Toast.makeText(getApplicationContext(), "Nie wybrałeś żadnej kategorii", Toast.LENGTH_SHORT).show();

					}
				})
				.setNeutralButton("Wszystkie", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						selectedTypesList.clear();
						rh.sendEmptyMessage(3);
						((ImageView)((RelativeLayout)findViewById(R.id.typeBtn)).getChildAt(0)).setImageResource(typesRes2[7]);
						((exTextView)((RelativeLayout)findViewById(R.id.typeBtn)).getChildAt(1)).setText("Wszystkie");
					}
				});

				AlertDialog alert = builder.create();
				alert.show();

			}
		});
		findViewById(R.id.regionBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				AlertDialog.Builder builder = new AlertDialog.Builder(ZikiActivity.this);
				builder.setTitle("Wybierz województwo:");

				// Same selection logic as the type dialog, but applied to selectedRegionsList. A
				// single region is labelled from regionsShort, and the icon is never changed.
				boolean[] checked=new boolean[getResources().getStringArray(R.array.regions).length];
				for(int i=0;i<getResources().getStringArray(R.array.regions).length;i++){
					if(selectedRegionsList.contains(i))checked[i]=true;
				}
				builder.setMultiChoiceItems(getResources().getStringArray(R.array.regions), checked, new DialogInterface.OnMultiChoiceClickListener() {	
					@Override
					public void onClick(DialogInterface dialog, int which,
							boolean isChecked) {
						if(!selectedRegionsList.contains(which) && isChecked==true)
							selectedRegionsList.add(which);
						if(selectedRegionsList.contains(which) && isChecked==false)
							selectedRegionsList.remove(selectedRegionsList.indexOf(which));

					}
				})
				.setCancelable(true)
				.setPositiveButton("Wybrane", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {

						String regionsS="";
						for(int i=0;i<selectedRegionsList.size();i++){
							regionsS+=selectedRegionsList.get(i)+";";
						}
						Log.d("regions", regionsS);

						if(selectedRegionsList.size()>1){
							rh.sendEmptyMessage(3);
							((exTextView)((RelativeLayout)findViewById(R.id.regionBtn)).getChildAt(1)).setText("Mix");
						}
						else if(selectedRegionsList.size()==1){
							rh.sendEmptyMessage(3);
							((exTextView)((RelativeLayout)findViewById(R.id.regionBtn)).getChildAt(1)).setText(getResources().getStringArray(R.array.regionsShort)[selectedRegionsList.get(0)]);
						}
						else	Toast.makeText(getApplicationContext(), "Nie wybrałeś żadnego województwa", Toast.LENGTH_SHORT).show();

					}
				})
				.setNeutralButton("Wszystkie", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						selectedRegionsList.clear();
						rh.sendEmptyMessage(3);
						((exTextView)((RelativeLayout)findViewById(R.id.regionBtn)).getChildAt(1)).setText("Wszystkie");
					}
				});

				AlertDialog alert = builder.create();
				alert.show();

			}
		});
	}
	View.OnClickListener itemClick;
	/**
	 * Loads a bitmap from the app's internal files by bare file name and puts it into the given
	 * view. Returns false when the file is missing or cannot be read, which callers use as the
	 * signal to start a download.
	 */
	public boolean showImage(String file,ImageView logo){
		FileInputStream fis = null;
		boolean out=false;
		try {
			fis = openFileInput(file);
			try {
				// The buffer is sized from available(), and a single read is expected to fill it
				// before decoding.
				byte[] imgbuffer = new byte[fis.available()];
				fis.read(imgbuffer);
				fis.close();
				Bitmap myLogo = BitmapFactory.decodeByteArray(imgbuffer, 0, imgbuffer.length);
				logo.setImageBitmap(myLogo);
				logo.invalidate();
				out=true;
			} catch (IOException e) {

				Log.d(TAG, e.toString());
			}
		} catch (FileNotFoundException e) {
			Log.d(TAG, e.toString());
		}
		return out;
	}
	/**
	 * Reminder dialog: the period chosen sets how many days before the event start the alarm
	 * fires. Add also records the event in "myJson" and, when the calendar switch is on, opens the
	 * system calendar editor.
	 */
	private void showDialogButtonClick(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Wybierz okres powiadomienia");

		CharSequence[] choiceList={"1 dzień przed","2 dni przed","tydzień przed"};
		builder.setSingleChoiceItems(choiceList, selectedNotify, new DialogInterface.OnClickListener() {	
			@Override
			public void onClick(DialogInterface dialog, int which) {
				selectedNotify=which;		
			}
		})
		.setCancelable(true)
		.setPositiveButton("Dodaj", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {


				// notifyDate is the event's full start date-time string; stringToDate falls back
				// to the current time if neither pattern matches.
				long start=stringToDate(notifyDate).getTime();
				Calendar cal=Calendar.getInstance();
				cal.setTimeInMillis(start);

				Intent intent=new Intent(ZikiActivity.this,notificationService.class);
				// Choices map 0→1 day, 1→2 days and 2→7 days before the start. For example, a
				// start at 20:00 with choice 1 sets the alarm two days earlier at 20:00.
				switch (selectedNotify) {
				case 0:
					cal.add(Calendar.DAY_OF_MONTH, -1);
					intent.putExtra("time", "Już jutro");
					break;
				case 1:
					cal.add(Calendar.DAY_OF_MONTH, -2);
					intent.putExtra("time", "Już za dwa dni");
					break;
				case 2:
					cal.add(Calendar.DAY_OF_MONTH, -7);
					intent.putExtra("time", "Już za tydzień");
					break;
				case 3:
					cal=Calendar.getInstance();
					cal.add(Calendar.SECOND, 20);
					intent.putExtra("time", "Już jutro");
					break;
				}


				intent.putExtra("id", notifyId);
				intent.putExtra("description", notifyDesc);
				addMyEvent(notifyId);
				// The request code comes from the event id, so with FLAG_UPDATE_CURRENT a second
				// reminder for the same event replaces the first alarm instead of adding another.
				PendingIntent sender = PendingIntent.getBroadcast(ZikiActivity.this,notifyId.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
				AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
				am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
				// The calendar switch defaults to on when it has never been set.
				if(prefs.getBoolean("calendar", true)){
					Intent calendarIntent = new Intent(Intent.ACTION_EDIT);
					calendarIntent.setType("vnd.android.cursor.item/event");
					calendarIntent.putExtra("beginTime", start);
					// The event entry is given a fixed length of two hours: 60*60*1000*2 =
					// 7,200,000 ms after the start.
					calendarIntent.putExtra("endTime", start+60*60*1000*2);
					calendarIntent.putExtra("allDay", false);
					calendarIntent.putExtra("title", notifyDesc);
					startActivity(calendarIntent);
				}
			}


		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Dispatches on msg.what. 1/2 download a list icon and redraw the list; 3/4 fetch the event
	 * list and install it; 5/6 fetch and show event detail; 7/8 download and show the large logo;
	 * 9/10 fetch and show news; 11 sends a new-event report. Network work runs on new threads,
	 * which post the follow-up code back here, so view changes happen on the handler's thread.
	 */
	class RefreshHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			boolean downloadOK=true;

			// With the 3g switch off, network codes run only while wifi is connected. Otherwise
			// they fall through to the final else branch.
			if(!prefs.getBoolean("3g", true))downloadOK=ieh.isWifiConnected(ZikiActivity.this);
			if(msg.what==1 && downloadOK){
				final String link=msg.getData().getString("url");
				new Thread(new Runnable() {
					@Override
					public void run() {
						ieh.loadImageFromUrl(link);
						rh.sendEmptyMessage(2);
					}
				}).start();}
			else if(msg.what==2)list.invalidateViews();
			else if(msg.what==3 && downloadOK)
			{
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The all-events JSON is downloaded only once, while "calendarJSON" is
						// absent. An "InternetError" result is not stored, so the next refresh
						// tries again.
						String calendarJSON=prefs.getString("calendarJSON", "none");
						if(calendarJSON.equalsIgnoreCase("none")){
							String calendarJSONsource=ieh.getHtml("http://eventsite.example/app/getEvents2.php?all=true");
							if(!calendarJSONsource.equalsIgnoreCase("InternetError"))edit.putString("calendarJSON", calendarJSONsource);
							edit.commit();
						}
						String path="";
						// Builds the query from the filters. For example, types [2,5] and region
						// [3] give "?type=2;5&region=3". Each substring drops the trailing ';',
						// and every chosen filter is also reported to analytics.
						if(selectedTypesList.size()!=0){
						String typesS="";
							for(int i=0;i<selectedTypesList.size();i++){
								typesS+=selectedTypesList.get(i)+";";
								EasyTracker.getTracker().trackEvent("filtr", "typ imprezy", getResources().getStringArray(R.array.types)[selectedTypesList.get(i)], 0l);
							}
							path+="?type="+typesS.substring(0, typesS.length()-1);
						}
						if(selectedRegionsList.size()!=0){
							if(path.length()==0)path+="?";
							else path+="&";
							String regionsS="";
								for(int i=0;i<selectedRegionsList.size();i++){
									regionsS+=selectedRegionsList.get(i)+";";
									EasyTracker.getTracker().trackEvent("filtr", "region", getResources().getStringArray(R.array.regions)[selectedRegionsList.get(i)], 0l);
								}
								path+="region="+regionsS.substring(0, regionsS.length()-1);
							}
						// With no filters, url equals host, which is how message 4 recognises an
						// unfiltered list.
						final String url=host+path;
						Log.d("link", url);
						String source=ieh.getHtml(url);
						if(source.equalsIgnoreCase("InternetError") || source==null);
						else {						
							JSONobj json=new JSONobj(source);
							// Any filter makes the path at least 7 characters ("?type=0"), so only
							// the unfiltered list has a path shorter than 5 and is stored as
							// "main"; filtered results go to "custom".
							if(json!=null && path.length()<5){

								edit.putString("main", source);
							}
							else {	

								edit.putString("custom", source);
							}
							edit.commit();
							// Passes the request URL on, so message 4 can pick which cached key to
							// read.
							Message msg=new Message();
							msg.what=4;
							msg.getData().putString("url", url);
							rh.sendMessage(msg);
						}}
				}).start();
			}
			else if(msg.what==4 && downloadOK){
				String lastSource=null;
				// Reads back the JSON just stored by message 3 and replaces the adapter, then
				// stops the refresh spinner.
				if(mainHost.equalsIgnoreCase(msg.getData().getString("url")))	lastSource=prefs.getString("main", "none");
				else  lastSource=prefs.getString("custom", "none");
				JSONobj json=new JSONobj(lastSource);
				list.setAdapter(new listAdapter(json));

				spinRefresh(false);
			}
			else if(msg.what==5 && downloadOK){
				// Fetches detail for one event, caches it under the event's id, and then message 6
				// redraws the detail screen from that cache.
				final String id=msg.getData().getString("id");
				new Thread(new Runnable() {
					@Override
					public void run() {
						String source=ieh.getHtml(host+"?id="+id);
						if(source.equalsIgnoreCase("InternetError") || source==null);
						else {						
							JSONobj json=new JSONobj(source, true);
							if(json!=null){	
								edit.putString(id, source);
							}
							edit.commit();
							Message msg=new Message();
							Bundle b=new Bundle();
							b.putString("id", id);
							msg.setData(b);
							msg.what=6;
							rh.sendMessage(msg);
						}}
				}).start();
			}
			else if(msg.what==6){

				// Runs after message 5 has stored the detail, so the key is normally present.
				String lastSource=prefs.getString(msg.getData().getString("id"), "none");
				JSONobj json=new JSONobj(lastSource, true);
				json.loadDetailed();
				fillMoreData(json);
				spinRefresh(false);
			}
			else if(msg.what==7 && downloadOK){
				// Large-logo download. When it finishes, message 8 reads the file name that
				// fillMoreData put in the logoBig tag and shows the saved image.
				final String link=msg.getData().getString("url");
				new Thread(new Runnable() {
					@Override
					public void run() {
						ieh.loadImageFromUrl(link);
						rh.sendEmptyMessage(8);
					}
				}).start();}
			else if(msg.what==8)
				showImage((String)findViewById(R.id.logoBig).getTag(),
						(ImageView)findViewById(R.id.logoBig));
			else if(msg.what==9 && downloadOK){
				
				new Thread(new Runnable() {
					@Override
					public void run() {
						// News fetch. The raw response, including "InternetError", is passed to
						// message 10, which shows either a toast or a newsListAdapter.
						String source=ieh.getHtml("http://eventsite.example/app/getNews.php");
						Message msg=new Message();
						Bundle b=new Bundle();
						b.putString("source", source);
						msg.setData(b);
						msg.what=10;
						rh.sendMessage(msg);
						}
				}).start();
			}
			else if(msg.what==10){
				String source=msg.getData().getString("source");
				if(source.equalsIgnoreCase("InternetError") || source==null)
					Toast.makeText(ZikiActivity.this, "Błąd połączenia z Internetem.", Toast.LENGTH_SHORT).show();
				else {						
					((ListView)findViewById(R.id.newsList)).setAdapter(new newsListAdapter(source));
				}
			}
			else if(msg.what==11 && downloadOK){
				// Sends the encoded form text as a query parameter. The thank-you toast appears at
				// once and does not wait for the request to finish.
				final String link=msg.getData().getString("url");
				new Thread(new Runnable() {
					@Override
					public void run() {
						ieh.getHtml("http://eventsite.example/app/mail.php?content="+link);
					}
				}).start();
				Toast.makeText(ZikiActivity.this, "Zgłoszenie zostało wysłane. Dziękujemy.", Toast.LENGTH_LONG).show();
			}
			else{
				// The first blocked request only sets the flag; the no-wifi toast appears from the
				// second blocked request on. Unknown codes also end up here.
				if(wifiInfoShown==true)Toast.makeText(ZikiActivity.this, "Brak połączenia wifi. Aby pobrać aktualne dane podłącz się do sieci WiFi lub włącz w ustawieniach pobieranie danych przez sieć 3g.", Toast.LENGTH_LONG).show();
				wifiInfoShown=true;}
		}
	};

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" first, then date-only "yyyy-MM-dd". If both fail, it returns
	 * the current time set when output was created.
	 */
	private Date stringToDate(String data){
		Date output=new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			output=sdf.parse(data);
		} catch (ParseException e) {
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
			try {
				output=sdf2.parse(data);

			} catch (ParseException e1) {

				e1.printStackTrace();
			}
			e.printStackTrace();

		}
		return output;
	}

	/**
	 * Adapter over a JSONobj list. Premium events take the first rows and regular events follow;
	 * each getView loads one event into the shared events.event array.
	 */
	public class listAdapter extends BaseAdapter{

		LayoutInflater inflater=getLayoutInflater();
		JSONobj events;
		public listAdapter(	JSONobj j){
			events=j;
			// Shows the "no events" notice when both counts are zero and hides it otherwise, so
			// installing an adapter also updates that notice.
			if(events.getQuantityPremium()+events.getQuantityRegular()==0)
				findViewById(R.id.noEventInfo).setVisibility(View.VISIBLE);
			else findViewById(R.id.noEventInfo).setVisibility(View.INVISIBLE);
		}
		@Override
		public int getCount() {
			return events.getQuantityPremium()+events.getQuantityRegular();
		}
		@Override
		public Object getItem(int arg0) {

			return null;
		}
		@Override
		public long getItemId(int arg0) {

			return 0;
		}
		@Override
		public View getView(int i, View v, ViewGroup arg2) {
			// Recycled row views are reused, so every field and colour set below must be set again
			// for each position.
			if(v==null)v=inflater.inflate(R.layout.row, null,true);
			// With 3 premium and 5 regular events, getCount is 8, and position 4 loads regular
			// event 4-3 = 1.
			if(i<events.getQuantityPremium()){
				events.loadPremium(i);
				((TextView)v.findViewById(R.id.name)).setTextColor(Color.WHITE);
				((TextView)v.findViewById(R.id.date_place)).setTextColor(Color.WHITE);
				v.findViewById(R.id.premium).setVisibility(View.VISIBLE);
			}
			else{
				((TextView)v.findViewById(R.id.name)).setTextColor(Color.BLACK);
				((TextView)v.findViewById(R.id.date_place)).setTextColor(Color.BLACK);
				v.findViewById(R.id.premium).setVisibility(View.INVISIBLE);
				events.loadRegular(i-events.getQuantityPremium());}

			((ImageView)v.findViewById(R.id.type_logo)).setImageResource(typesRes[Integer.valueOf(events.event[1])]);
			((TextView)v.findViewById(R.id.name)).setText(events.event[2]);
			// event[5] is "date time". The text before the first space is parsed to get the
			// weekday name in the default locale.
			cal.setTime(stringToDate(events.event[5].substring(0,events.event[5].indexOf(" "))));
			String date_place=events.event[5].substring(0,events.event[5].indexOf(" "));
			date_place+=" "+cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
			// Takes the text from the space to the last ':' and so drops the seconds: " 19:30:00"
			// becomes " 19:30", keeping the leading space.
			date_place+=" | start godz. "+events.event[5].substring(events.event[5].indexOf(" "),events.event[5].lastIndexOf(":"));
			date_place+=" | "+events.event[4];
			((TextView)v.findViewById(R.id.date_place)).setText(date_place);
			String category_price = "<b>Kategoria:</b> "+getResources().getStringArray(R.array.types)[Integer.valueOf(events.event[1])]+"<br>";
			// A price of "0" is shown as free; any other value is shown as given.
			if(events.event[3].equalsIgnoreCase("0"))category_price+="<b>Płatność:</b> bezpłatny";
			else  category_price+="<b>Płatność:</b> "+events.event[3];
			((TextView)v.findViewById(R.id.category_price)).setText(Html.fromHtml(category_price));
			switch (i%2) {
			case 0:
				v.setBackgroundResource(R.drawable.box2);
				break;
			case 1:
				v.setBackgroundResource(R.drawable.box1);
				break;
			}
			// Icon URLs of 5 characters or fewer count as no icon. The cache file name is the part
			// after the last '/'. If the file is not saved yet, message 1 downloads it, and
			// message 2 redraws the rows so showImage is tried again.
			if(events.event[7].length()>5)
			{		
				if(!showImage(events.event[7].substring(events.event[7].lastIndexOf("/")+1, events.event[7].length()),(ImageView)v.findViewById(R.id.logo_small))){
					Message msg=new Message();
					msg.what=1;
					msg.getData().putString("url", events.event[7]);
					rh.sendMessage(msg);

				}
			}
			// The tag carries the event id that itemClick uses to look up or fetch details.
			v.setTag(events.event[0]);
			v.setOnClickListener(itemClick);
			return v;
		}

	}
	
	/**
	 * Adapter over the "news" array of the fetched JSON. A parse failure leaves an empty array, so
	 * the list shows no rows.
	 */
	public class newsListAdapter extends BaseAdapter{

		LayoutInflater inflater=getLayoutInflater();
		JSONArray all;
		public newsListAdapter(String source){
			try {
				all=new JSONObject(source).getJSONArray("news");
			} catch (JSONException e) {
				all=new JSONArray();
				e.printStackTrace();
			}
			}
		@Override
		public int getCount() {
			return all.length();
		}
		@Override
		public Object getItem(int arg0) {

			return null;
		}
		@Override
		public long getItemId(int arg0) {

			return 0;
		}
		@Override
		public View getView(int i, View v, ViewGroup arg2) {
			if(v==null)v=inflater.inflate(R.layout.news_row, null,true);
			JSONObject o=null;
			try {
				// If the item fails to parse, o stays null and the second try block below throws
				// before the click handler and date are set.
				o = all.getJSONObject(i);
				((TextView)v.findViewById(R.id.newsText)).setText(o.getString("temat"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			switch (i%2) {
			case 0:
				v.setBackgroundResource(R.drawable.box2);
				break;
			case 1:
				v.setBackgroundResource(R.drawable.box1);
				break;
			}
			try {
				// Each row opens the article page built from the item's id in the browser.
				final String url = "http://eventsite.example/newsy/2/1,,"+o.getString("id")+"/";
				v.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent i = new Intent(Intent.ACTION_VIEW);
				        i.setData(Uri.parse(url));
				        startActivity(i);
						
					}
				});
				Calendar cal = Calendar.getInstance();
				String date = o.getString("data");
				// "data" holds Unix seconds, so it is multiplied by 1000 for milliseconds. MONTH
				// is zero-based, hence the +1, and the date is shown as yyyy-MM-dd.
				cal.setTimeInMillis(Long.parseLong(date)*1000);
				date=String.format("%d-%02d-%02d", cal.get(Calendar.YEAR),cal.get(Calendar.MONTH)+1,cal.get(Calendar.DAY_OF_MONTH));
				((TextView)v.findViewById(R.id.newsDate)).setText(date);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return v;
		}

	}


	/**
	 * Shows the map layout only for mapId and hides it for every other screen, because the map is
	 * toggled separately from the flipper children.
	 */
	public void flip(int id){
		EasyTracker.getTracker().trackView(screenNames[id]);

		if(id!=mapId)findViewById(R.id.mapLayout).setVisibility(View.INVISIBLE);
		else findViewById(R.id.mapLayout).setVisibility(View.VISIBLE);
		flipper.setDisplayedChild(id);
	}

	/**
	 * Draws the full detail screen from a loaded detail JSONobj. Used fields: 0 id, 1 type, 2
	 * name, 3 price, 4 place, 5 start, 8 end, 9 description HTML, 10/11 latitude/longitude, 12
	 * website, 13 forum, 14 logo URL.
	 */
	public void fillMoreData(JSONobj json){	

		EasyTracker.getTracker().trackEvent("klik", "pokaz detale wydarzenia", json.event[2], 0l);



		((TextView)findViewById(R.id.singleName)).setText(json.event[2]);

		((ImageView)findViewById(R.id.type_logoBig)).setImageResource(typesRes[Integer.valueOf(json.event[1])]);
		String data="<html style=\"font-size:8px\"><table width=\"100%\"><tr><td width=\"50%\"><b>";
		data+="Data: </b>"+json.event[5].substring(0,json.event[5].indexOf(" "));
		data+="</td><td width=\"50%\"><b>";
		data+="Kategoria: </b>"+getResources().getStringArray(R.array.types)[Integer.valueOf(json.event[1])];
		data+="</td></tr><tr><td width=\"50%\"><b>";
		// Cuts the date part and the last three characters, so "yyyy-MM-dd 19:30:00" gives
		// "19:30". The same cut is applied to the end time below.
		data+="Rozpoczęcie: </b>"+json.event[5].substring(json.event[5].indexOf(" ")+1,json.event[5].length()-3);
		data+="</td><td width=\"50%\"><b>";
		if(json.event[3].equals("0"))data+="Płatność: </b>bezpłatny";
		else data+="Płatność: </b>platny";
		data+="</td></tr><tr><td width=\"50%\"><b>";
		data+="Zakończenie: </b>"+json.event[8].substring(json.event[8].indexOf(" ")+1,json.event[8].length()-3);
		data+="</td><td width=\"50%\"><b>";
		data+="Cena: </b>"+json.event[3];
		if(json.event[3].equals("0"))data+=" PLN/os";
		data+="</td></tr><tr><td width=\"50%\"><b>";
		data+="Miejsce: </b>"+json.event[4];
		// The map link's href is "id;lat;lng". shouldOverrideUrlLoading recognises it by splitting
		// on ';' and opens the map on that one point.
		data+="</td><td width=\"50%\"><a href='"+json.event[0]+";"+json.event[10]+";"+json.event[11]+"'>Zobacz na mapie</a></td></tr></table>";

		data+=json.event[9];
		data+="</html>";
		WebView desc=(WebView)findViewById(R.id.singleDescription);
		WebViewClient mWebClient = new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// A URL with fewer than three ';'-separated parts is left for the WebView to load
				// normally.
				if(url.split(";").length<3)return false;
				initCameraForSingleMarker(url);
				return true;
			}
		};
		desc.setWebViewClient(mWebClient);
		desc.getSettings().setDefaultFontSize(13);
		desc.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
		// The logo's file name is stored as the view tag so message 8 can find the file after
		// message 7 downloads it.
		if(!json.event[14].equals("")){findViewById(R.id.logoBig).setTag(json.event[14].substring(json.event[14].lastIndexOf("/")+1, json.event[14].length()));
		if(!showImage(json.event[14].substring(json.event[14].lastIndexOf("/")+1, json.event[14].length()),(ImageView)findViewById(R.id.logoBig))){
			Message msg=new Message();
			msg.what=7;
			msg.getData().putString("url", json.event[14]);
			rh.sendMessage(msg);

		}}
		findViewById(R.id.website).setTag(json.event[12]);
		findViewById(R.id.website).setOnClickListener(navigate);
		findViewById(R.id.forum).setTag(json.event[13]);
		findViewById(R.id.forum).setOnClickListener(navigate);
		// The notify tag uses the "notify:" prefix that navigate checks; the name and start time
		// go into keyed tags for the reminder dialog.
		findViewById(R.id.notify).setTag("notify:"+json.event[0]);
		findViewById(R.id.notify).setTag(R.string.description, json.event[2]);
		findViewById(R.id.notify).setTag(R.string.date, json.event[5]);
		findViewById(R.id.notify).setOnClickListener(navigate);	
	}

	/**
	 * Shows a partial detail view from the cached full list while the real detail loads. End time
	 * and description show "...", and there is no map link. Nothing changes if the list is not
	 * cached or does not contain the id.
	 */
	public void preloadMore(String id){
		String lastSource=prefs.getString("main", "none");
		if(!lastSource.equalsIgnoreCase("none")){
			JSONobj json=new JSONobj(lastSource);
			if(json.loadFromId(id)){
				((ImageView)findViewById(R.id.type_logoBig)).setImageResource(typesRes[Integer.valueOf(json.event[1])]);

				((TextView)findViewById(R.id.singleName)).setText(json.event[2]);
				String data="<html style=\"font-size:8px\"><table width=\"100%\"><tr><td width=\"50%\"><b>";
				data+="Data: </b>"+json.event[5].substring(0,json.event[5].indexOf(" "));
				data+="</td><td width=\"50%\"><b>";
				data+="Kategoria: </b>"+getResources().getStringArray(R.array.types)[Integer.valueOf(json.event[1])];
				data+="</td></tr><tr><td width=\"50%\"><b>";
				data+="Rozpoczęcie: </b>"+json.event[5].substring(json.event[5].indexOf(" ")+1,json.event[5].length()-3);
				data+="</td><td width=\"50%\"><b>";
				if(json.event[3].equals("0"))data+="Płatność: </b>bezplatny";
				else data+="Płatność: </b>platny";
				data+="</td></tr><tr><td width=\"50%\"><b>";
				data+="Zakończenie: </b>...";
				data+="</td><td width=\"50%\"><b>";
				data+="Cena: </b>"+json.event[3];
				if(json.event[3].equals("0"))data+=" PLN/os";
				data+="</td></tr><tr><td width=\"50%\"><b>";
				data+="Miejsce: </b>"+json.event[4];
				data+="</td><td width=\"50%\"></td></tr></table>";

				data+="...";
				data+="</html>";
				WebView desc=(WebView)findViewById(R.id.singleDescription);
				desc.getSettings().setDefaultFontSize(13);
				desc.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
			}
		}

	}

	/**
	 * Starts the detail fetch (message 5) and switches to the detail screen straight away; message
	 * 6 fills it in later.
	 */
	public void showMore(String id){
		Message msg=new Message();
		Bundle b=new Bundle();
		b.putString("id", id);
		msg.setData(b);
		msg.what=5;
		rh.sendMessage(msg);
		flip(moreId);

	}

	/**
	 * The spinner is changed only when downloads are allowed. With downloads blocked, the
	 * animation is left as it is.
	 */
	public void spinRefresh(boolean on) {
		boolean downloadOK=true;

		if(!prefs.getBoolean("3g", true))downloadOK=ieh.isWifiConnected(this);
		if(downloadOK){
			if(on)findViewById(R.id.refreshBtn).setAnimation(AnimationUtils.loadAnimation(this,R.anim.rotate));
			else findViewById(R.id.refreshBtn).setAnimation(null);}

	}

	/**
	 * Appends the cached detail JSON for the id to the "myJson" array. There is no duplicate
	 * check, so adding the same event twice stores it twice.
	 */
	public void addMyEvent(String id){

		JSONArray myArray=null;
		String myEventsJSON=prefs.getString("myJson", "none");
		if(myEventsJSON.equalsIgnoreCase("none"))myArray=new JSONArray();
		else try {
			myArray=new JSONArray(myEventsJSON);
		} catch (JSONException e) {
			e.printStackTrace();
		}


		String lastSource=prefs.getString(id, "none");
		JSONobj json=new JSONobj(lastSource, true);
		json.loadDetailed();
		myArray.put(json.json);
		System.out.println(myArray.toString());

		edit.putString("myJson", myArray.toString());
		edit.commit();
	}

	/**
	 * Returns "MANUFACTURER:MODEL" for server registration.
	 */
	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		return manufacturer+":"+ model;
	}



	/**
	 * Rebuilds every marker from the cached "main" list at the current zoom. The map is cleared
	 * first. Events close together are merged into one numbered marker, and bounds is rebuilt so
	 * initCamera can fit them.
	 */
	public void initMap(){
		Log.d("map","initMap");
		if(mMap!=null)mMap.clear();
		// Maps each drawn marker to its event id for the info-window click. A new map is created
		// on every rebuild, together with a new listener that captures it.
		final Map<Marker, String> markerMap=new HashMap<Marker, String>();
		mMap=((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map)).getMap();
		mMap.setMyLocationEnabled(true);
		mMap.setOnInfoWindowClickListener(new OnInfoWindowClickListener() {
			
			@Override
			public void onInfoWindowClick(Marker marker) {
				String id=markerMap.get(marker);
				((ImageView)findViewById(R.id.logoBig)).setImageResource(R.drawable.logo_big);
				String lastSource=prefs.getString(id, "none");
				if(lastSource.equalsIgnoreCase("none")){
					preloadMore(id);

				}
				else{
					JSONobj json=new JSONobj(lastSource, true);
					json.loadDetailed();
					fillMoreData(json);
				}
				showMore(id);
				spinRefresh(true);

				
			}
		});

		String lastSource=prefs.getString("main", "none");
		if(!lastSource.equalsIgnoreCase("none")){
			bounds = new LatLngBounds.Builder();
			JSONobj json=new JSONobj(lastSource);
			// Premium events fill the first q slots and regular events follow from index q, the
			// same order as the list.
			int q=json.getQuantityPremium();
			int q2=json.getQuantityRegular();
			mainMarker points[]=new mainMarker[q+q2];

			for(int i=0;i<q;i++){
				json.loadPremium(i);
				LatLng pos=new LatLng(Float.valueOf(json.event[10]),Float.valueOf(json.event[11]));
				
				points[i]=new mainMarker(pos, json.event[2], json.event[0]);
			}
			for(int i=0;i<q2;i++){
				json.loadRegular(i);
				LatLng pos=new LatLng(Float.valueOf(json.event[10]),Float.valueOf(json.event[11]));
				points[i+q]=new mainMarker(pos, json.event[2], json.event[0]);
			}
			// group markers closer than a zoom-dependent distance into the first one
			for(int i=0;i<points.length;i++)
				for(int j=i+1;j<points.length;j++){
					if(points[j].paired==false && points[i].paired==false){
						
						double distance=Math.sqrt(Math.pow(points[i].pos.latitude-points[j].pos.latitude,2)+
								Math.pow(points[i].pos.longitude-points[j].pos.longitude,2));
						// The merge threshold in degrees is 2 - zoom*0.205185. At zoom 0 it is 2;
						// at zoom 5 it is about 0.974; from about zoom 9.75 up it is 0 or less, so
						// nothing merges. An unpaired point absorbs each later unpaired point
						// inside the threshold.
						if(distance<2-zoom*.205185){
							if(points[i].id.equalsIgnoreCase("5") || points[i].id.equalsIgnoreCase("7") ){
								Log.d("distance", String.valueOf(distance));
								}
							
							points[i].count++;
							points[j].paired=true;
					
							
						}
					}
				}

			Marker marker;
			for(int i=0;i<points.length;i++){
				if(points[i].paired==false){
					// A merged marker shows its count and has no title. Only the single-event
					// branch sets a title, which the info window and its click handler rely on.
					if(points[i].count!=1){
			 marker=mMap.addMarker(new MarkerOptions().position(points[i].pos).icon(BitmapDescriptorFactory.fromBitmap(drawTextToBitmap(this,R.drawable.map_sign,String.valueOf(points[i].count)))));
					markerMap.put(marker, points[i].id);
				
					bounds.include(points[i].pos);
				
					}
				else{
					marker=mMap.addMarker(new MarkerOptions().position(points[i].pos).title(points[i].title).icon(
							BitmapDescriptorFactory.fromBitmap(drawTextToBitmap(this,R.drawable.map_sign,"1"))));
				
					markerMap.put(marker, points[i].id);
					bounds.include(points[i].pos);

				}
				}
			}
		}

	}
	/**
	 * pos is the "id;lat;lng" link text from the detail view. The map is cleared and shows only
	 * that event, and bounds is reset to contain just that point.
	 */
	public void initMapWithSingleMarker(String pos){
		if(mMap!=null)mMap.clear();
		mMap=((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map)).getMap();
		mMap.setMyLocationEnabled(true);
		bounds = new LatLngBounds.Builder();
		String parts[]=pos.split(";");
		LatLng eventPos=new LatLng(Float.valueOf(parts[1]),Float.valueOf(parts[2]));
		mMap.addMarker(new MarkerOptions().position(eventPos).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_sign)));
		bounds.include(eventPos);
	}
	/**
	 * The first camera change fits bounds with 50 px padding. Building empty bounds throws, and
	 * the empty catch skips that case. It then stores the zoom, rebuilds the markers, and swaps in
	 * a listener that rebuilds only when the zoom actually changes.
	 */
	public void initCamera(){
		mMap.setOnCameraChangeListener(new OnCameraChangeListener() {

			@Override
			public void onCameraChange(CameraPosition arg0) {
				try{
					mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(),50));}
				catch(Exception e){}
				zoom=mMap.getCameraPosition().zoom;
				initMap();
				// Checking the zoom stops the endless rebuilds that a plain pan, or the camera
				// move made here, would otherwise trigger.
				OnCameraChangeListener zoomListener = new OnCameraChangeListener(){
					public void onCameraChange(CameraPosition position){
							if(position.zoom!=zoom){
							zoom=position.zoom;
						initMap();
					}
					Log.d("zoom", String.valueOf(position.zoom));
					}
				};
				mMap.setOnCameraChangeListener(zoomListener);
			}
		});
	}
	/**
	 * Fits the single point once on the first camera change, then removes the listener so later
	 * moves are not undone, and animates to zoom 10.
	 */
	public void initCameraForSingleMarker(String pos){
		initMapWithSingleMarker(pos);
		flip(mapId);
		mMap.setOnCameraChangeListener(new OnCameraChangeListener() {

			@Override
			public void onCameraChange(CameraPosition arg0) {
				mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 50));	
				mMap.setOnCameraChangeListener(null);
				mMap.animateCamera(CameraUpdateFactory.zoomTo(10));
			}
		});
	}

	/**
	 * Draws the text in black onto a mutable copy of a drawable, for use as a map marker icon.
	 * Returns null if decoding or drawing fails.
	 */
	public Bitmap drawTextToBitmap(Context gContext, 
			int gResId, 
			String gText) {
		Bitmap bitmap;
		try {
			Resources resources = gContext.getResources();
			float scale = resources.getDisplayMetrics().density;

			bitmap =
					BitmapFactory.decodeResource(resources, gResId);

			android.graphics.Bitmap.Config bitmapConfig =
					bitmap.getConfig();
			// set default bitmap config if none
			if(bitmapConfig == null) {
				bitmapConfig = android.graphics.Bitmap.Config.ARGB_8888;
			}
			// resource bitmaps are imutable, 
			// so we need to convert it to mutable one
			bitmap = bitmap.copy(bitmapConfig, true);



			// The copy made just above is mutable; the decoded resource bitmap cannot be drawn on
			// directly.
			Canvas canvas = new Canvas(bitmap);
			// new antialised Paint
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			// text color - black
			paint.setColor(Color.rgb(0, 0, 0));
			// text size in pixels
			paint.setTextSize((int) (18 * scale));

			// The measured text bounds are filled but not used when placing the text.
			Rect bounds = new Rect();
			paint.getTextBounds(gText, 0, gText.length(), bounds);

			// draw text near the right edge of the marker image
			int x = (bitmap.getWidth()*77)/100;
			// The text baseline is at 77% of the width and 25/43 of the height; for a 100×86 image
			// that is x=77, y=50. Text size is 18 px times the screen density, so 36 px at density
			// 2.
			int y = (bitmap.getHeight()*25)/43;

			canvas.drawText(gText, x, y, paint);
		} catch (Exception e) {
			bitmap = null;
		}

		return bitmap;
	}

	/**
	 * One event position for grouping. count is the number of events the marker stands for, and
	 * paired marks a point already merged into an earlier one and not drawn.
	 */
	public class mainMarker {
		boolean paired=false;
		int count=1;
		LatLng pos;
		String title;
		String id;
		public mainMarker(LatLng position, String sTitle, String sId) {
			pos=position;
			title=sTitle;
			id=sId;
		}
	}


	/**
	 * Attaches the settings handlers each time the settings screen opens, replacing the previous
	 * listeners. The checkbox handlers only write preferences, which other methods read when they
	 * next run.
	 */
	public void initSettings(){
		final Button resetBtn=(Button)findViewById(R.id.resetBtn);
		resetBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				edit.putString("myJson", "none");
				edit.commit();
				Toast.makeText(ZikiActivity.this, "Twoje wydarzenia zostały zresetowane.", Toast.LENGTH_LONG).show();
			}
		});
		final Button newEventBtn=(Button)findViewById(R.id.newEventBtn);
		newEventBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				flip(newEventId);
				((Button)findViewById(R.id.eventSend)).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// Each field is URL-encoded and joined with "%0D%0A", an encoded CRLF.
						// Newlines in the free text are turned into CRLF before encoding, and the
						// spaces left in the labels are encoded as %20 below.
						String content = "";
						content+="Email: "+Uri.encode(((TextView)findViewById(R.id.eventMail)).getText().toString());
						content+="%0D%0ANazwa: "+Uri.encode(((TextView)findViewById(R.id.eventName)).getText().toString());
						content+="%0D%0AMiejsce: "+Uri.encode(((TextView)findViewById(R.id.eventPlace)).getText().toString());
						content+="%0D%0AData: "+Uri.encode(((TextView)findViewById(R.id.eventDate)).getText().toString());
						content+="%0D%0ADodatkowe informacje: "+Uri.encode(((TextView)findViewById(R.id.eventMore)).getText().toString().replaceAll("\n", "\r\n"));
						Message msg=new Message();
						msg.what=11;
						Bundle b = new Bundle();
						// The finished string goes to message 11 as a query parameter, and the
						// form then returns to the settings screen.
						b.putString("url", content.replaceAll(" ", "%20"));
						msg.setData(b);
						rh.sendMessage(msg);
						flip(settingsId);
						
					}
				});
			}
		});
		((CheckBox)findViewById(R.id.cbPush)).setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				edit.putBoolean("push", isChecked);
				edit.commit();
			}
		});
		((CheckBox)findViewById(R.id.cb3g)).setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				// Read by RefreshHandler and spinRefresh: when off, downloads run only on wifi.
				edit.putBoolean("3g", isChecked);
				edit.commit();
			}
		});
		((CheckBox)findViewById(R.id.cbCalendar)).setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				edit.putBoolean("calendar", isChecked);
				edit.commit();
			}
		});
	}
}
