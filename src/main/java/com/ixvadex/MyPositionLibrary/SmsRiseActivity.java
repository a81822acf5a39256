/*
 * Screen where the user draws with a finger on a MyView, optionally over a background image, and
 * then shares the drawing. onCreate calls initComponents, which opens the DbAdapter, sets the
 * layout and reads the position and carrier from the launching intent. When that intent has
 * extras, it starts WaitBackgroundTask to load a background bitmap, and it builds toolbar buttons
 * whose view ids are the drawable ids in menuSlideIds. Toolbar clicks and menu items lead to
 * editing commands, to SendEmailMmsTask (saves the canvas to a database row and sends
 * ACTION_SEND), or to UploadFilesTask (stores the drawing in MediaStore, uploads it through
 * FileUpload, then calls prepareSms). The tasks and the UI share editview, roundedLat, roundedLng,
 * carrier, sms_body, intentDataforWaitBackgroundTask and mapScreenShotImage.
 */
package com.ixvadex.MyPositionLibrary;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.ixvadex.ImageWorks.CropImage;
import com.ixvadex.ImageWorks.MonitoredActivity;
import com.ixvadex.ImageWorks.Util;

import de.devmil.common.ui.color.ColorSelectorDialog;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.File;

/**
 * 
 * @brief Main Activity for MyPositionLibrary
 */

public class SmsRiseActivity extends MonitoredActivity implements SharedPreferences.OnSharedPreferenceChangeListener { 

	/**
	 * Drawing surface, looked up in initComponents and again in each startCropActivity; every
	 * drawing, save and upload step reads it.
	 */
	MyView editview;
	Gallery galleryMenu;
	/**
	 * Filled by initComponents with one padded button per entry of menuSlideIds.
	 */
	LinearLayout LinearLayoutBottomMenu = null;
	/**
	 * Drawable ids used both as toolbar icons and as the button view ids, so the click and
	 * long-click handlers dispatch by comparing the view id with these drawables; only these four
	 * ids get buttons.
	 */
	private Integer[] menuSlideIds =   {
		R.drawable.ic_input_delete48
		, R.drawable.ic_menu_delete
		, R.drawable.ic_menu_edit
		, R.drawable.ic_menu_pendiameter  
			};

	private static final String LOG_TAG= "Myposition";
	public String androidId;
	private DbAdapter  dbadapter;

	// Menu indices
	private static final int MENU_CLEAR               = Menu.FIRST;
	/**
	 * Ids passed to Menu.add and matched in onOptionsItemSelected; onCreateOptionsMenu adds only
	 * MENU_SHARE, MENU_SEND_SMS and MENU_SLIDE_MENU.
	 */
	private static final int MENU_SAVE_IMAGE          = Menu.FIRST+1;  
	private static final int MENU_LOAD_IMAGE          = Menu.FIRST+2;
	private static final int MENU_SEND_SMS            = Menu.FIRST+5;
	private static final int MENU_SETTINGS            = Menu.FIRST+6;
	private static final int MENU_SHARE               = Menu.FIRST+4;
	private static final int MENU_SLIDE_MENU         = Menu.FIRST+7;

	//Local helper class, no have to transfer through activities.
	class GeoResult {
		/**
		 * Content-provider row of the saved image; SendEmailMmsTask fills it from the savedRodId
		 * preference, then from saveCanvasToFile.
		 */
		long rowId = 0;
		/**
		 * Address text read from GeoInfo after the message is built; used in the share subject.
		 */
		String geocodedadressText;
		/**
		 * Message text used as sms_body, EXTRA_TEXT and clipboard content.
		 */
		String sms_body;

	}

	/**
	 * Handler given to Util.startBackgroundJob for the quick-save job.
	 */
	private final Handler mHandler = new Handler();
	
	/**
	 * Preferences file written by setPereference; the other preference files here are
	 * "SendTc_Preferences", "DATABASEINFO" and PREFERENCE_HELP_SHOWN_BEFORE.
	 */
	public static final String PREFS_NAME = "MyPositonPrefsFile";
	/**
	 * Value of the "carrier" extra, compared with MainActivity.CARRIER_* to pick menu items and
	 * the message format; 0 when the intent has no extras.
	 */
	int carrier;
	/**
	 * Set by uploadScreenShotAndGo just before UploadFilesTask starts, and passed to FileUpload
	 * together with isFilePublic and androidId.
	 */
	public boolean isDeleteFileAfter24Hours;
	public boolean isFilePublic;
	/**
	 * Written by UploadFilesTask on the worker thread, then extended and sent by prepareSms on the
	 * UI thread.
	 */
	String sms_body;

	/**
	 * Display density set in onCreate; getScaledPixelValue uses it, so it is 1 until onCreate
	 * runs.
	 */
	private static float scale = 1f; 

	/**
	 * Refreshed from getApplicationVersionCode by UploadFilesTask before each upload.
	 */
	public static int applicationVersionCode = 0;
	/**
	 * Stay 1.0 until initComponents reads the roundedLat and roundedLng extras; saved as strings
	 * in the database row and passed to GeoInfo and FileUpload.
	 */
	Double roundedLat = 1.0;
	Double roundedLng = 1.0;

	public static ProgressDialog dialogWait = null;

	public static final int DIALOG_FINGER_SIZE = 10;
	private static final int DIALOG_WAIT_UPLOAD = 9;

	public static final int DIALOG_SEND_SETUP = 7;
	public static final int DIALOG_SMSCHOICE = 8;

	private Paint paintBackground; 

	public int tempFileQuality;

	/**
	 * Background bitmap set by WaitBackgroundTask on the worker thread and handed to editview in
	 * onPostExecute.
	 */
	Bitmap mapScreenShotImage;

	/**
	 * Name of a preferences file, not a key; it holds the isSlideMenuHelpShownBefore flag.
	 */
	private static final String PREFERENCE_HELP_SHOWN_BEFORE = "PREFERENCE_HELP_SHOWN_BEFORE";
			
	public static final String PREFS_DONT_SHOW_AGAIN = "dontshowagain";

	/**
	 * Activity started by MENU_SETTINGS; public and non-final, so a subclass can return a
	 * different class.
	 */
	public Class  getSettingsActivityClass()
	{
		return Settings.class;
	}
	/**
	 * One ImageView per menuSlideIds entry with the gallery background; getItem and getItemId both
	 * return the position itself, and getView builds a new view on every call instead of reusing
	 * convertView.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
			return menuSlideIds.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView i = new ImageView(mContext);
			i.setImageResource(menuSlideIds[position]);
			i.setAdjustViewBounds(true);
			i.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			i.setBackgroundResource(R.drawable.gallery_background_1);

			return i;
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Runs after onCreate, so editview exists; the colors come from onSaveInstanceState, and
		// the literals are the fallbacks when a key is missing.
		editview.setColorBackground( savedInstanceState.getInt("colorBackground", 0xFFFFFFFF));
		editview.getPaintFinger().setColor(savedInstanceState.getInt("colorFinger", 0x9FFF0050));

		super.onRestoreInstanceState(savedInstanceState);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// Only the two colors go into the bundle; drawn paths and bitmaps are not stored here.
		outState.putInt("colorBackground", editview.getColorBackground());
		outState.putInt("colorFinger", editview.getPaintFinger().getColor());

		// Always call the superclass so it can save the view hierarchy state
		super.onSaveInstanceState(outState);
	}

	/**
	 * 
	 * Handles results of the gallery, the gallery grid and the crop activity
	 *
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent ) {
		// Results other than RESULT_OK are ignored. The request codes 0, 1 and 2 differ, so at
		// most one branch runs: gallery leads to cropping, the grid leads to WaitBackgroundTask,
		// and the crop result becomes editview's thumbnail.
		if (resultCode  == RESULT_OK) {
			if(requestCode == REQUEST_CODE_GetImageFromGallery)
			{
				startCropActivity(intent.getData());
			}	
			if(requestCode == REQUEST_CODE_GetImageFromGalleryGrid)
			{
				// WaitBackgroundTask reads this field in doInBackground instead of taking a
				// parameter, so it must be set before execute; it is replaced even when the extras
				// check below returns early.
				intentDataforWaitBackgroundTask = intent;
				Bundle extras;
				try {	
					extras = intent.getExtras();
					if (extras ==null)
					{
						return;
					}	
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				try {
					// A new task is created on each result; exceptions while starting it are
					// swallowed.
					new WaitBackgroundTask().execute(0);
				} catch (Exception e) {
				}

			}
			if(requestCode == REQUEST_CODE_GetImageFromGallery_CROP)
			{
				Bundle extras = intent.getExtras();
				if (extras != null)
				{

					// The crop was requested with return-data, so the cropped bitmap arrives as
					// the parcelable "data".
					Bitmap bitmapThumb = (Bitmap) extras.getParcelable("data");
					editview.setBitmapThumb(bitmapThumb);
				}	
			}
		}
	}
	/**
	 * 
	 * Crop image, onActivityResult handles results.
	 *
	 */


	public void startCropActivity( Uri uriImage) {
		int availableWidth = 0;
		int availableHeigth = 0;

		// If the view is missing or not laid out yet its width is 0, and the display size minus 48
		// pixels is used instead.
		editview = (MyView)findViewById(R.id.MyView);
		if (editview !=null)
		{
			availableWidth = editview.getWidth();
			availableHeigth = editview.getHeight();

		}

		//if availableHeigth small try another way, editview not ready yet
		if (availableWidth < 1)
		{
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
			availableWidth = display.getWidth();
			availableHeigth = display.getHeight() - 48;
		}

		Intent i = new Intent(getApplicationContext(), CropImage.class);
		i.setData(uriImage);
		Log.d("SendTc", "path: " +  uriImage.getPath());
		i.putExtra("noFaceDetection", true);

		// Output is a square a quarter of the available height: height 800 gives outputX = outputY
		// = 200 with a 1:1 aspect; the width only serves the layout test above.
		i.putExtra("outputX", availableHeigth/4);
		i.putExtra("outputY", availableHeigth/4);
		i.putExtra("aspectX", 1);
		i.putExtra("aspectY", 1);
		i.putExtra("scale", true);

		i.putExtra("return-data", true);
		startActivityForResult(i, REQUEST_CODE_GetImageFromGallery_CROP);
	}
	/**
	 * 
	 * Crop image, onActivityResult handles results.
	 *
	 */
	public void startCropActivity( Bitmap bitmap) {
		int availableWidth = 0;
		int availableHeigth = 0;

		editview = (MyView)findViewById(R.id.MyView);
		if (editview !=null)
		{
			availableWidth = editview.getWidth();
			availableHeigth = editview.getHeight();

		}

		//if availableHeigth small try another way, editview not ready yet
		if (availableWidth < 1)
		{
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
			availableWidth = display.getWidth();
			availableHeigth = display.getHeight() - 48;
		}

		Intent i = new Intent(getApplicationContext(), CropImage.class);

		// The bitmap travels in the intent extras under "data", so no file or Uri is involved.
		i.putExtra("data", bitmap);

		i.putExtra("noFaceDetection", true);
		// Output covers the whole available area with aspect width:height; for example, 480 by 752
		// requests a 480x752 crop.
		i.putExtra("outputX", availableWidth);
		i.putExtra("outputY", availableHeigth);

		i.putExtra("aspectX", availableWidth );
		i.putExtra("aspectY", availableHeigth);

		i.putExtra("scale", true);

		i.putExtra("return-data", true);
		startActivityForResult(i, REQUEST_CODE_GetImageFromGallery_CROP );
	}



	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Read before initComponents so that any scaled sizes computed later use the real density.
		scale = getResources().getDisplayMetrics().density;

		initComponents();
		initComponentsAdsRelated();
		showFirstComeCrouton();

		
		// firstRun is called only while the static CommonLibrary.isCreatedBefore flag is false.
		if (! CommonLibrary.isCreatedBefore)
		{
			CommonLibrary ixvaDexCommon	=new CommonLibrary();
			
			ixvaDexCommon.firstRun(this);
		}	
	}

	/**
	 * Empty hook called from onCreate after initComponents; public, so a subclass can override it.
	 */
	public void initComponentsAdsRelated()
	{
		
	}

	/**
	 * Initialize common components of Activity
	 * 
	 */
	public void initComponents() 
	{
		
		// Opened here and closed in onDestroy; saveCanvasToFile needs it open.
		dbadapter = new DbAdapter(SmsRiseActivity.this);
		dbadapter.open();

		setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Must come before every findViewById lookup below.
		setContentView(R.layout.sendtcactivity);
		editview = (MyView)findViewById(R.id.MyView);

		SharedPreferences mPrefs  = getSharedPreferences("SendTc_Preferences", Context.MODE_PRIVATE);
		mPrefs.registerOnSharedPreferenceChangeListener(this);
		// The handler runs once with a null key and once per stored key, so initial values go
		// through the same path as later changes; the handler here is empty, so this matters only
		// for an override.
		onSharedPreferenceChanged(mPrefs, null);

		Object[] mPrefsKeySet = mPrefs.getAll().keySet().toArray();
		// The key array is taken once, while the bound re-reads getAll() on each pass.
		for (int i = 0; i <  mPrefs.getAll().size(); i++) {
			onSharedPreferenceChanged(mPrefs,mPrefsKeySet[i].toString());
		}

		Bundle extras = getIntent().getExtras();
		if (extras !=null)
		{
			// The launching intent is kept for WaitBackgroundTask, which takes the background from
			// its "data" bitmap or from a file path in its action.
			intentDataforWaitBackgroundTask = getIntent();

			try {
				if (extras !=null)
				{
					// A value of another type throws ClassCastException, which the outer catch
					// prints, and the task is then not started; getInt gives 0 when "carrier" is
					// absent.
					roundedLat = (Double) extras.get("roundedLat");
					roundedLng = (Double) extras.get("roundedLng");
					carrier =  extras.getInt("carrier");
				}

				try {
					new WaitBackgroundTask().execute(0); 
				} catch (Exception e) {
				}
			} catch (Exception e) {

				e.printStackTrace();

			}
		}


		//Prepare bottom menu with buttons
		LinearLayoutBottomMenu = (LinearLayout )findViewById(R.id.LinearLayoutBottomMenu );

		// Each button shows its icon on the left and uses the drawable id as its view id, which is
		// what the handlers compare; each is wrapped in a LinearLayout with raw-pixel padding.
		for (int i = 0; i < menuSlideIds.length; i++) {

			Button currentButton = new Button (SmsRiseActivity.this);
			currentButton.setBackgroundResource(R.drawable.gallery_background_1);
			currentButton.setCompoundDrawablesWithIntrinsicBounds( menuSlideIds[i], 0, 0, 0);
			currentButton.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			currentButton.setId(menuSlideIds[i]);
			currentButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onSlideMenuClickListener(v.getId());
				}
			});
			currentButton.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					onSlideMenuLongClickListener(v.getId());
					// Returning true consumes the long press, so no click follows the tooltip.
					return true;

				}
			});

			LinearLayout linearLayoutKare = new LinearLayout (SmsRiseActivity.this);
			linearLayoutKare.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			linearLayoutKare.setPadding(7, 2, 7, 0);
			linearLayoutKare.addView( currentButton  );
			LinearLayoutBottomMenu.addView( linearLayoutKare   );

		}	

	}

	public void showFirstComeCrouton()
	{
		// Restore preferences
		SharedPreferences settings = getSharedPreferences("DATABASEINFO", MODE_PRIVATE);
		// The flag in "DATABASEINFO" is set right after the first display, so the message appears
		// once per installation data; commit writes synchronously.
		boolean isFirstComeCroutonShowed = settings.getBoolean("isFirstComeCroutonShowedSmsRiseActivity", false);

		if (!isFirstComeCroutonShowed)
		{
			Crouton croutonLang =   Crouton.makeText(this, R.string.FirstComeCroutonSmsRiseActivity, Style.INFO,R.id.linearLayoutForCrouton);
			croutonLang.show();

			// We need an editor object to make preference changes.
			// All objects are from android.context.Context
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("isFirstComeCroutonShowedSmsRiseActivity", true); 

			// Commit the edits!
			editor.commit();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The adapter is closed after super.onDestroy; any task still saving after this would use
		// a closed adapter.
		dbadapter.close();
	}
	/**
	 * 
	 * Shows a tooltip for a long pressed tool bar button
	 *
	 */

	public void onSlideMenuLongClickListener(int i) {
		// Maps a button id to a tooltip; ids with no match show no toast.
		String toastText = null;
		if ( i== R.drawable.ic_input_delete48)
		{
			toastText = "Delete Last";
		}
		else if ( i== R.drawable.ic_menu_delete)
		{
			toastText = "Delete All";
		}
		else if ( i== R.drawable.ic_menu_edit)
		{
			toastText = "Finger Color";
		}
		else if ( i== R.drawable.ic_menu_compose)
		{
			toastText = "Background Color";
		}
		else if ( i== R.drawable.ic_menu_pendiameter)
		{
			toastText = "Finger Size";
		}
		else if ( i== R.drawable.ic_menu_share)
		{
			toastText = "Share";
		}
		else if ( i== R.drawable.ic_menu_save)
		{
			toastText = "Quick Save";
		}
		else if ( i== R.drawable.ic_menu_load)
		{
			toastText = "Quick Load";
		}
		if (toastText != null)
		{
			Toast.makeText(this, toastText, Toast.LENGTH_SHORT).show();
		}

	}
	public void onSlideMenuClickListener(int i) {
		if ( i== R.drawable.ic_input_delete48)
		{
			commandMENU_CLEAR();
		}
		else if ( i== R.drawable.ic_menu_delete)
		{
			editview.deleteAllPath();
		}
		else if ( i== R.drawable.ic_menu_edit)
		{
			// The dialog starts from the current finger color, and the listener applies each
			// chosen color straight to the finger paint.
			ColorSelectorDialog.OnColorChangedListener  mOnColorChangedListener = new ColorSelectorDialog.OnColorChangedListener() {
				public void colorChanged(int color) {
					editview.getPaintFinger().setColor(color);

				}
			};
			new ColorSelectorDialog(this,mOnColorChangedListener ,editview.getPaintFinger().getColor() ).show();
		}
		else if ( i== R.drawable.ic_menu_pendiameter)
		{
			// showDialog builds this dialog once through onCreateDialog and reuses it, so the
			// SeekBar keeps its last position between openings.
			showDialog(DIALOG_FINGER_SIZE);

		}
		else if ( i== R.drawable.ic_menu_share)
		{
			try {
				new SendEmailMmsTask().execute(0); 
			} catch (Exception e) {
			}
		}
		else if ( i== R.drawable.ic_menu_save)
		{
			// -1 forces an insert of a new row, and a null name makes saveCanvasToFile pick an
			// unused file name.
			Util.startBackgroundJob(this, null,
					"Saving Image...",
					new Runnable() {
						public void run() {
							saveCanvasToFile(-1,null);
						}
					}, mHandler);

		}
		else if ( i== R.drawable.ic_menu_load)
		{

			// The picked image returns through onActivityResult with
			// REQUEST_CODE_GetImageFromGalleryGrid.
			Intent galleryGridIntent = new Intent(getApplicationContext(),  GalleryGrid.class );
			startActivityForResult( galleryGridIntent, REQUEST_CODE_GetImageFromGalleryGrid );

		}
	}


	/**
	 * Menu items depend on the carrier passed in the intent
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Email/MMS gets Share, both SMS carriers get Send SMS, and the Tool Bar item is always
		// added.
		if (carrier==MainActivity.CARRIER_EMAILMMS)
		{
			MenuItem menuItemShare = menu.add(0, MENU_SHARE, 0, getString(R.string.menu_share));
			menuItemShare.setIcon(R.drawable.ic_menu_share_grey);
			menuItemShare.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
		}

		if (carrier==MainActivity.CARRIER_SMS || carrier==MainActivity.CARRIER_SMS_WITHMAPSLINK)
		{

			MenuItem menuItemSendSms = menu.add(0, MENU_SEND_SMS	, 0, getString(R.string.menu_send_sms));
			menuItemSendSms.setIcon(R.drawable.ic_menu_send_grey);
			menuItemSendSms.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS);

		}

		MenuItem menuItemSlideMenu = menu.add(0, MENU_SLIDE_MENU, 0, "Tool Bar");
		menuItemSlideMenu.setIcon(R.drawable.ic_menu_menuorta);
		menuItemSlideMenu.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS);

		return true;
	}



	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		return true;
	}


	/**
	 * Handle menu item selection
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case MENU_SHARE:
		{

			try {
				new SendEmailMmsTask().execute(0); 
			} catch (Exception e) {

				Log.d("Acme.MyPosition",e.toString());
			}


			return true;
		}

		case MENU_SEND_SMS:
		{
			uploadScreenShotAndGo();
			return true;
		}



		case MENU_SLIDE_MENU:
		{
			SharedPreferences settings = getSharedPreferences(PREFERENCE_HELP_SHOWN_BEFORE, MODE_PRIVATE);
			// The hint toast appears only on the first toggle; the flag is then committed.
			boolean isSlideMenuHelpShownBefore = settings.getBoolean("isSlideMenuHelpShownBefore", false);

			if (! isSlideMenuHelpShownBefore)
			{
				Toast.makeText(this, "Long press for tooltip" , Toast.LENGTH_LONG).show();
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("isSlideMenuHelpShownBefore", true);
				editor.commit();
			}

			HorizontalScrollView HorizontalScrollViewToolBarMenu = (HorizontalScrollView)findViewById(R.id.HorizontalScrollViewToolBarMenu  );
			// GONE also removes the bar's space from the layout, unlike INVISIBLE.
			if (HorizontalScrollViewToolBarMenu.getVisibility() == View.VISIBLE)
			{
				HorizontalScrollViewToolBarMenu.setVisibility(View.GONE);
			}
			else
			{
				HorizontalScrollViewToolBarMenu.setVisibility(View.VISIBLE);
			}
			return true;
		}
		case MENU_SETTINGS:
		{
			Intent detailIntent  = new Intent(this, getSettingsActivityClass());
			// The settings activity is started with FLAG_ACTIVITY_NEW_TASK.
			detailIntent .addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);

			startActivity(detailIntent);

			return true;
		}

		}

		// Ids not handled above go to the superclass.
		return super.onOptionsItemSelected(item);
	}


	/**
	 * Deletes the last drawn path
	 */
	public void commandMENU_CLEAR() {
		editview.deleteLastPath();
	}
	protected void uploadScreenShotAndGo()
	{
		// Upload options read by UploadFilesTask: the file is deleted after 24 hours and is not
		// public.
		isDeleteFileAfter24Hours = true;
		isFilePublic = false;
		androidId =  getAndroidId();
		tempFileQuality = 100;


		try {
			new UploadFilesTask().execute(0); 
		} catch (Exception e) {
		}
	}

	/**
	 * 
	 * Prepare sms body and open the sms application
	 * 
	 */

	protected void prepareSms(String uploadFileResult )  
	{

		// Runs on the UI thread from UploadFilesTask.onPostExecute; uploadFileResult must be
		// non-null because length() is called on it.
		Toast.makeText(this, getString(R.string.toast_message_copied_clipboard	), Toast.LENGTH_LONG).show();

		//check if we have an upload link
		if (uploadFileResult.length()> 0)
		{
			// With a link "L" the body becomes body + "\n" + label + ":\n" + L; an empty result
			// adds nothing.
			sms_body = sms_body + "\n" + getString(R.string.message_body_screenshot_link) +":\n" + 	uploadFileResult;
		}
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(sms_body);

		// smsto with an empty number opens the messaging app without a recipient, with the text
		// prefilled and also on the clipboard.
		Uri phoneUri =  Uri.fromParts("smsto", "", null);
		Intent sendIntent = new Intent(Intent.ACTION_VIEW, phoneUri);
		sendIntent.putExtra("sms_body", sms_body);

		try {
			startActivity(sendIntent);
		} catch (ActivityNotFoundException anfe)
		{
			Toast.makeText(SmsRiseActivity.this, "There is no Activity found to handle this action.", Toast.LENGTH_SHORT).show();
			anfe.printStackTrace();

		}

	}


	@Override
	protected Dialog onCreateDialog(int id) {

		// Called once per id by the managed-dialog mechanism; ids without a case here return null.
		Dialog dialog = null;

		LayoutInflater factory = LayoutInflater.from(this);
		CommonLibrary ixvaDexCommon    =new CommonLibrary();
		switch (id)
		{
		case DIALOG_WAIT_UPLOAD:
		{
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;

			progressDialog.setMessage(getString(R.string.dialog_please_wait_uploading) + "...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			break;

		}
		case DIALOG_FINGER_SIZE:
		{
			final SeekBar seekbarFingerSize = new SeekBar(SmsRiseActivity.this);
			// Range 0 to 40 dp starting at 5; 0 is raised to 1 on Ok, and 10 at density 1.5
			// becomes a 15 px stroke.
			seekbarFingerSize.setMax(40);
			seekbarFingerSize.setProgress(5);
			seekbarFingerSize.setPadding(8, 6, 8, 6);
			seekbarFingerSize.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

			dialog = new AlertDialog.Builder(SmsRiseActivity.this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setView(seekbarFingerSize  )
			.setTitle("Finger Size")
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

					int fingerSize = seekbarFingerSize.getProgress();
					if (fingerSize<1)
					{
						fingerSize=1;
					}
					editview.getPaintFinger().setStrokeWidth( getScaledPixelValue(fingerSize));
				}
			}).create();

			break;

		}

		// DIALOG_KEY_WAIT is the shared wait dialog for SendEmailMmsTask and WaitBackgroundTask. Both
		// dismiss it by this id.
		case CommonLibrary.DIALOG_KEY_WAIT:
			// wait dialog provided by CommonLibrary
			dialog = ixvaDexCommon.getDIALOG_KEY_WAIT(this);
		break;	
		case CommonLibrary.DIALOG_EULA:
			dialog = ixvaDexCommon.getDIALOG_EULA(this);
			break;
		case CommonLibrary.DIALOG_OTHERAPP:
			dialog = ixvaDexCommon.getDIALOG_OTHERAPP(this);
			break;
		}
		return dialog;
	}


	public void  setPereference (String key, String value)
	{
		// The value is written as a string into PREFS_NAME; commit blocks until it is stored.
		SharedPreferences settings =   getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		editor.commit();
	}


	public long  saveCanvasToFile(long rodIdUpdateOrInsert, String fileName)  
	{

		Helper helper = new Helper();


		if (fileName == null)
		{
			fileName = 	getNewFileName();
		}

		String mime_type =   "image/jpeg";

		// The view must be laid out: createBitmap throws IllegalArgumentException for a zero width
		// or height. The view is drawn from the calling thread, which is a worker thread for both
		// callers shown.
		Bitmap bitmapFinger =  Bitmap.createBitmap(editview.getWidth() ,  editview.getHeight(), Bitmap.Config.ARGB_8888);

		editview.draw( new Canvas(bitmapFinger));

		Bitmap bitmapThumb = helper.getThumbImage(bitmapFinger);

		//file big
		File bigFile  = helper.OutPutPicture(this, bitmapFinger,fileName, Bitmap.CompressFormat.JPEG, 70);

		String bigFilePath = bigFile.getPath();
		Log.d("Myposition", "screenShotFilePath=" + bigFilePath);

		boolean isUpdated = false;	
		// Only ids above 0 are updated; if the update reports failure, a new row is inserted. Ids
		// 5 with a successful update returns 5, and -1 returns the id of the new row.
		if(rodIdUpdateOrInsert>0)
		{
			isUpdated = dbadapter.updateTableCONTENTPROVIDER(Long.valueOf(rodIdUpdateOrInsert), bigFilePath, 
					mime_type,""+roundedLat,""+roundedLng ,helper.getBitmaptoByte(bitmapThumb, Bitmap.CompressFormat.JPEG, 50));


		}

		long rowIdReturning = 0;
		if (! isUpdated)
		{
			rowIdReturning = 
					dbadapter.insertTableCONTENTPROVIDER(bigFilePath, 
							mime_type, ""+roundedLat,""+roundedLng ,helper.getBitmaptoByte(bitmapThumb, Bitmap.CompressFormat.JPEG, 50));

		}
		else
		{
			rowIdReturning = rodIdUpdateOrInsert;
		}


		// Both bitmaps are recycled after their bytes are written, so they must not be used after
		// this method returns.
		bitmapFinger.recycle();
		bitmapThumb.recycle();
		
		return rowIdReturning;

	}

	/**
	 * Get new and unique filename not existed
	 * @return
	 */
	private String getNewFileName() {
		File directory = this.getFilesDir();
		Log.d("Myposition", "directory.toString()="+ directory.toString());		       

		// Counts from 1 until getFilesDir holds no myposition-N.jpg: with -1 and -2 present it
		// returns "myposition-3.jpg", the bare name without the directory.
		int fileNameNumber = 0;
		String fileInitString = "myposition.jpeg";

		String justFilename = fileInitString;
		int fileNameLastIndexOfDot = fileInitString.lastIndexOf(".");
		if (fileNameLastIndexOfDot != -1 )  //fileName have a "."
		{
			justFilename = fileInitString.substring(0,fileNameLastIndexOfDot);
		}

		boolean isFileExist=true;
		String fileExistControlString = "";

			do
			{
				fileNameNumber++;
				
				fileExistControlString =
						directory.toString() + "/" +  	justFilename  +"-" + fileNameNumber + ".jpg";
				
				 File file = new File(fileExistControlString);
	        	
	        	isFileExist = file.exists();

			} while (isFileExist);

	        	final	String FILENAME =	justFilename + "-" + fileNameNumber +".jpg";
	        	
				 return 	FILENAME ;
	}

	

	public int getApplicationVersionCode()
	{
		// Shadows the static field of the same name; returns 0 if the package lookup fails, and
		// the caller assigns the result to the static field.
		int applicationVersionCode = 0;
		PackageManager pm = this.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
			applicationVersionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();

		}

		return applicationVersionCode;
	}

	
	/**
	 * Get Android ID
	 * @return
	 */
	public String getAndroidId()
	{
		String androidId = android.provider.Settings.Secure.getString(this.getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
		if(androidId==null)
		{
			// Gives FileUpload the literal "null" instead of a null reference when no ANDROID_ID
			// exists.
			androidId="null";
		}
		return androidId;
	}


	/**
	 * Get trusted unique id
	 * @return
	 */
	public String getMoreTrustableUniqeId()
	{
		String MoreTrustableUniqeId = "";

		Log.i("acme-share.example","MoreTrustableUniqeId=" + MoreTrustableUniqeId);

		return MoreTrustableUniqeId;


	}


	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

	}

	public int getScaledPixelValue(int dip)
	{
		// Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.0 gives (int) 20.5 = 20, and
		// at 1.5 gives 15.
		int scaledPixelValue= (int) (dip*scale + 0.5f);
		return scaledPixelValue;
	}
	public int getDipfromPixel(int pixel)
	{
		// Reads the density fresh instead of the static scale: 45 px at density 1.5 gives (int)
		// 30.5 = 30 dp.
		final float scale = getResources().getDisplayMetrics().density;
		int dip     =   (int) (pixel/scale + 0.5f);
		return dip;
	}
	public   Intent intentDataforWaitBackgroundTask;

	/**
	 * Distinct request codes that onActivityResult uses to tell the three sources apart.
	 */
	int REQUEST_CODE_GetImageFromGallery = 0;
	int REQUEST_CODE_GetImageFromGallery_CROP = 1;
	int REQUEST_CODE_GetImageFromGalleryGrid = 2;

	
	/**
	 * Saves the drawing and shares it with the geocoded position text.
	 */
	private class SendEmailMmsTask extends AsyncTask<Integer, Integer, GeoResult> {

		/** 
		 * Show a simple wait, during background operations.
		 */
		protected void onPreExecute() {

			// Shares DIALOG_KEY_WAIT with WaitBackgroundTask, so each must dismiss it by the same
			// id.
			showDialog(CommonLibrary.DIALOG_KEY_WAIT);
		}
		// automatically done on worker thread (separate from UI thread)
		protected GeoResult  doInBackground(Integer... dummyInt) {
			GeoResult geoResult = new GeoResult();

			SharedPreferences appInfo = SmsRiseActivity.this.getSharedPreferences("DATABASEINFO", MODE_PRIVATE);
			// Reuses the row saved by the previous share (-1 the first time, which forces an
			// insert), then stores the returned id, so repeated shares keep updating one row.
			geoResult.rowId = appInfo.getLong("savedRodId", -1);
			geoResult.rowId = saveCanvasToFile(geoResult.rowId,"myposition.jpeg");


			// We need an editor object to make preference changes.
			// All objects are from android.context.Context
			SharedPreferences.Editor editor = appInfo.edit();
			editor.putLong("savedRodId",   geoResult.rowId);

			// Commit the edits!
			editor.commit();


			GeoInfo geoinfo = new GeoInfo(SmsRiseActivity.this);
			// GeoInfo builds the message from the coordinates on the worker thread;
			// geocodedadressText is read only after this call has filled it.
			geoResult.sms_body = geoinfo.getEmailSmsMyPositionString(	SmsRiseActivity.this.roundedLat,
					SmsRiseActivity.this.roundedLng);

			geoResult.geocodedadressText = geoinfo.geocodedadressText;

			return geoResult;
		}
		// can use UI thread here
		protected void onPostExecute(final GeoResult geoResult) {

			String mime_type = "image/jpeg";

			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(geoResult.sms_body);


			final  Intent sendIntentEmail;

			sendIntentEmail = new Intent(android.content.Intent.ACTION_SEND );

			sendIntentEmail.putExtra("sms_body", geoResult.sms_body);

			// The image is attached as a content URI built from Constants.getUriContent() and the
			// row id, so the receiving app reads it through the provider.
			Uri resUri  =  Uri.parse(Constants.getUriContent() + geoResult.rowId) ;
			sendIntentEmail.putExtra(Intent.EXTRA_STREAM,   resUri);    
			sendIntentEmail.putExtra(Intent.EXTRA_TEXT, geoResult.sms_body);
			sendIntentEmail.putExtra(Intent.EXTRA_SUBJECT, "My position @" +  geoResult.geocodedadressText);

			sendIntentEmail.setType(mime_type);  

			try {
				// The dialog may already be gone, so the IllegalArgumentException from dismissing
				// it is ignored.
				dismissDialog(CommonLibrary.DIALOG_KEY_WAIT);
			} catch (IllegalArgumentException e) {
			}
			startActivity(sendIntentEmail);

		}
	}
/**
 * 
 * In background new thread operation of Loading
 *
 */
	private class WaitBackgroundTask extends AsyncTask<Integer, Integer, String> {

		protected void onPreExecute() {
			showDialog(CommonLibrary.DIALOG_KEY_WAIT);

		}
		// automatically done on worker thread (separate from UI thread)
		protected String doInBackground(final Integer... args) {

			String result ="";
			Bundle extras = intentDataforWaitBackgroundTask.getExtras();
			if (extras != null) {
				// A "data" bitmap is preferred; otherwise the intent action is treated as a file
				// path and decoded, and if decoding fails the result is null.
				Bitmap  croppedImage = (Bitmap) extras.getParcelable("data");
				if (croppedImage == null)   
				{
					String currImageURIString = intentDataforWaitBackgroundTask.getAction();
					Log.d("Myposition", "SmartCubeSettings  onActivityResult croppedImageUrl="+ currImageURIString);

					croppedImage = BitmapFactory.decodeFile(currImageURIString);

					File f = new File(currImageURIString);
					if (f.exists())
					{
						// Only files whose name contains "deleteme.jpg" are deleted after
						// decoding.
						if (f.getName().indexOf("deleteme.jpg")!=-1)
						{
							Log.d("Myposition", "f.exists() yes");
							boolean isDeleted = f.delete();
							Log.d("Myposition", "isDeleted="+  isDeleted);

						}
					}
				}
				mapScreenShotImage = croppedImage;

			}

			
			try {
				// The wait dialog is dismissed at the end of the background step, not in
				// onPostExecute, and any exception is printed.
				dismissDialog(CommonLibrary.DIALOG_KEY_WAIT);
			}  catch (Exception e) {
				e.printStackTrace();
			}
		
			return result;

		}

		// can use UI thread here
		protected void onPostExecute(final String result) {
			// mapScreenShotImage keeps its earlier value when the result had no extras.
			editview.setMapScreenShotImage(mapScreenShotImage);
			editview.invalidate();
		}

	}

	
	/***
	 * 
	 * Upload image to server file Service
	 * After saving image, it is uploaded to the server for storage
	 */
	private class UploadFilesTask extends AsyncTask<Integer, Integer, String> {


		/** 
		 * Show a simple wait, during background operations.
		 */
		protected void onPreExecute() {

			// Uses its own upload dialog, not the shared wait dialog.
			showDialog(DIALOG_WAIT_UPLOAD);
		}
		// automatically done on worker thread (separate from UI thread)
		protected String  doInBackground(Integer... dummyInt) {

			Bitmap	bitmapFinger = Bitmap.createBitmap(editview.getWidth() ,  editview.getHeight(), Bitmap.Config.ARGB_8888);

			editview.draw( new Canvas(bitmapFinger));

			// Returns the new image's content URL, or null when the image cannot be stored; null
			// makes the task return "error".
			String insertedImageUrl = MediaStore.Images.Media.insertImage(getContentResolver(), 
					bitmapFinger, "myposition", null);	



			String result = "error";	
			if (insertedImageUrl==null)
			{
				return result; 
			}
			else
			{

				GeoInfo geoinfo = new GeoInfo(SmsRiseActivity.this);

				// Plain SMS gets the text without a maps link; every other carrier gets the
				// version with the link.
				if (SmsRiseActivity.this.carrier == MainActivity.CARRIER_SMS)
				{
					sms_body = geoinfo.getEmailSmsMyPositionString_withoutMapsLink(
							SmsRiseActivity.this.roundedLat,
							SmsRiseActivity.this.roundedLng);
				}
				else
				{
					sms_body = geoinfo.getEmailSmsMyPositionString(
							SmsRiseActivity.this.roundedLat,
							SmsRiseActivity.this.roundedLng);
				}
				String geocodedadressText = geoinfo.geocodedadressText;
				// A null or empty address is sent as "n/a".
				if (geocodedadressText ==null || geocodedadressText.length() <=0)
				{
					geocodedadressText = "n/a"; 
				}
				applicationVersionCode = getApplicationVersionCode();
				FileUpload fileupload = new FileUpload(SmsRiseActivity.this	, Uri.parse(insertedImageUrl) ,   
						SmsRiseActivity.this.roundedLat, 
						SmsRiseActivity.this.roundedLng ,
						geocodedadressText			,  
						SmsRiseActivity.this.isDeleteFileAfter24Hours ,
						SmsRiseActivity.this.isFilePublic ,   
						SmsRiseActivity.this.androidId);


				// The returned string is taken as the link that prepareSms appends.
				result =fileupload.doFileUpload();
			}

			return result;
		}
		// can use UI thread here
		protected void onPostExecute(final String result) {

			try {
				dismissDialog(DIALOG_WAIT_UPLOAD);
			}  catch (IllegalArgumentException e) {
			}

			// Only the exact string "error" shows the storage toast; any other result, including
			// an empty one, goes to prepareSms.
			if(result.equals("error"))
			{
				Toast.makeText(SmsRiseActivity.this, "Sd Card should be avaible.", Toast.LENGTH_LONG).show();
			}
			else
			{			
				prepareSms(result);

			}
		}
	}

}
