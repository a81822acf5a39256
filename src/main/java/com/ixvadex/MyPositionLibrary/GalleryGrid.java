/*
 * Shows the screenshots stored in the database's content-provider table as a grid of thumbnails
 * and hands the chosen one back to the calling activity. A tap returns the image file path and the
 * rounded coordinates as the activity result, and a long press offers delete or a copy into the
 * system gallery. fillData replaces the shared cursor and caches its column indexes, and the
 * adapter and both listeners read them. It must run after the grid view is found and again after
 * every delete. DbHelper is opened in onCreate and closed in onDestroy.
 */
package com.ixvadex.MyPositionLibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import java.io.File;

public class GalleryGrid extends Activity {
	/**
	 * A new instance is built on every fillData call, so the grid picks up the new cursor count.
	 */
	ImageAdapter myImageAdapter; 
	private DbAdapter DbHelper;
	private static final int CONTEXTMENU_DELETE = 1;
	private static final int CONTEXTMENU_TO_GALLERY = 2;
	/**
	 * Shared by the adapter, the click listener and the context-menu handler, and each of them
	 * moves its position. Any reader must call moveToPosition before reading a column.
	 */
	Cursor cursorForGridView;
	/**
	 * The three indexes are set in fillData from the current cursor and are -1 when the column is
	 * absent.
	 */
	int columnIndex_CONTENTPROVIDER_BINARYDATA;
	int columnIndex_CONTENTPROVIDER_THUMB_BINARYDATA;
	int columnIndex_CONTENTPROVIDER_LINK;
	
	File[] myFileList;
    private GridView myGridView;
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        DbHelper = new DbAdapter(this);
        DbHelper.open();
                
        myFileList = this.getFilesDir().listFiles();
        
        setContentView(R.layout.gallerygrid);
        myGridView = (GridView)findViewById(R.id.myGridGallery);
        
        // Must follow findViewById, because fillData sets the adapter on myGridView.
        fillData();
       
        /* Selecting a picture returns its file path and position to the caller */
        myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView parent, View v, int position, long id) {
            	
            	// Grid positions equal cursor rows, because the adapter's count is the cursor
            	// count.
            	cursorForGridView.moveToPosition(position);
    			
            	byte[] binarydata = cursorForGridView.getBlob(columnIndex_CONTENTPROVIDER_BINARYDATA);
    			
    			// A row whose binarydata is null does nothing on tap: no result is set and the
    			// activity stays open.
    			if (binarydata != null) {
    				String roundLatString = cursorForGridView.getString(cursorForGridView.getColumnIndex("roundedLat"));
    				String roundLngString = cursorForGridView.getString(cursorForGridView.getColumnIndex("roundedLng"));
    				// Coordinates are stored as text, and a null Double stored through Helper
    				// becomes the text "null". Here both null and "null" map to "0", so
    				// parseDouble yields 0.0 instead of failing.
    				if (roundLatString == null || roundLatString.equals("null")) roundLatString = "0";
    				if (roundLngString == null || roundLngString.equals("null")) roundLngString = "0";
    				double roundLat = Double.parseDouble(roundLatString);
    				double roundLng = Double.parseDouble(roundLngString);
    			
    				String imageFilePath = cursorForGridView.getString(columnIndex_CONTENTPROVIDER_LINK);
    				
    				Bundle extras = new Bundle();
    	            Intent editScreenShotIntent = new Intent();
    				
    	            extras.putDouble("roundedLat", roundLat);
    	            extras.putDouble("roundedLng", roundLng);
    	            extras.putInt("carrier", MainActivity.CARRIER_EMAILMMS);
    	            
    	            editScreenShotIntent.setType("image/jpeg");
    	            // The file path travels in the intent's action field, not its data, so the
    	            // caller has to read it with getAction().
    	            editScreenShotIntent.setAction(imageFilePath);
    	            editScreenShotIntent.putExtras(extras);
    	      
    	            // The result must be set before finish() so the caller's onActivityResult
    	            // receives it.
    	            setResult(RESULT_OK, editScreenShotIntent );
    	    		finish();
    			}
            }
            });
        
        Toast myToast = Toast.makeText(this, getString(R.string.toast_press_select_long_delete), Toast.LENGTH_LONG);
        myToast.show();
        
        
        // A long press on a tile opens the menu built in onCreateContextMenu.
        registerForContextMenu(myGridView);
       
    
    }
    
    private void fillData() {
    	// The old cursor is released from activity management before closing, so the activity
    	// never requeries a closed cursor.
    	if (cursorForGridView != null) {
    		stopManagingCursor(cursorForGridView);
    		cursorForGridView.close();
    	}
    	
    	cursorForGridView = DbHelper.getCONTENTPROVIDER_Cursor();
		startManagingCursor(cursorForGridView);
		
		columnIndex_CONTENTPROVIDER_BINARYDATA = cursorForGridView.getColumnIndex("binarydata");
		columnIndex_CONTENTPROVIDER_THUMB_BINARYDATA = cursorForGridView.getColumnIndex("thumbbinarydata");
		// MediaStore.Images.Media.DATA names the "_data" column, which holds the image file path.
		columnIndex_CONTENTPROVIDER_LINK = cursorForGridView.getColumnIndex(MediaStore.Images.Media.DATA);
		
		myImageAdapter = new ImageAdapter(this);
        myGridView.setAdapter(myImageAdapter);
		
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);

        // These item ids are the cases switched on in onContextItemSelected.
        menu.add(0, CONTEXTMENU_DELETE, 0, R.string.context_menu_delete);
        menu.add(0, CONTEXTMENU_TO_GALLERY, 0, R.string.menu_save_to_gallery);
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case CONTEXTMENU_DELETE: {
        	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        	/* Get row ID */
            int columnIndex_ROWID = cursorForGridView.getColumnIndex("_id");
            // The menu info position is the grid position, which is the same as the cursor row.
            cursorForGridView.moveToPosition(info.position);
        	long rowId = cursorForGridView.getLong(columnIndex_ROWID);
            
        	DbHelper.deleteCONTENTPROVIDER_ENTRY(rowId);             
        	// Reloads the cursor and rebuilds the adapter, so the deleted tile disappears and the
        	// cached indexes match the new cursor.
        	fillData();
        	
            return true;
        } 
        
        case CONTEXTMENU_TO_GALLERY: {
        	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        	cursorForGridView.moveToPosition(info.position);
        	
        	String imageFilePath = cursorForGridView.getString(columnIndex_CONTENTPROVIDER_LINK);
            
        	// With a null path, nothing happens and no toast is shown.
        	if (imageFilePath != null) {
        		Bitmap image = BitmapFactory.decodeFile(imageFilePath);
                if (image != null) {
                	
                	// Copies the decoded bitmap into the system media store with the title
                	// "sendtc". The toast shows whatever URL string insertImage returns.
                	String screenShotUrl = MediaStore.Images.Media.insertImage(getContentResolver(), image,
                			"sendtc", null);
                	Toast myToast = Toast.makeText(this, getString(R.string.toast_screenshot_saved_to_gallery) + ".\n" + screenShotUrl, Toast.LENGTH_LONG);
                   	myToast.show();
                }
                else {
                	Toast myToast = Toast.makeText(this, "Error: Screenshot couldn't saved", Toast.LENGTH_LONG);
                	myToast.show();
                }
        	}
        	
        	return true;
        }
        
        default:
            return super.onContextItemSelected(item);
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The database stays open for the activity's whole life and is closed only here.
        DbHelper.close();
    }
    
    /**
     * A cursor adapter whose cells are filled by MySimpleCursorAdapter2ViewBinder. getCount is
     * fixed at 3 and item ids are positions, not row ids.
     */
    public class MySimpleCursorAdapter2 extends SimpleCursorAdapter {
    	@Override
        public int getCount() {
            return 3;
        }
    	
    	@Override
        public Object getItem(int position) {
            return position;
        }

    	@Override
        public long getItemId(int position) {
            return position;
        }
    	
    	public MySimpleCursorAdapter2(Context context, int layout, Cursor c,
				String[] from, int[] to) {
			super(context, layout, c, from, to);
			this.setViewBinder(new MySimpleCursorAdapter2ViewBinder());
		}
    }
    
    /**
     * Decodes the binarydata blob into the ImageView for that column. It returns true for every
     * column, so SimpleCursorAdapter never applies its default binding to any column.
     */
    public class MySimpleCursorAdapter2ViewBinder implements SimpleCursorAdapter.ViewBinder {
    	
    	int columnIndex_CONTENTPROVIDER_BINARYDATA = -1;
    	byte[] binarydata = null;
    	
		@Override
		public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
	    	// -1 marks the index as not looked up yet. If the column is missing the lookup repeats
	    	// on every call and no column ever matches.
	    	if (columnIndex_CONTENTPROVIDER_BINARYDATA < 0) columnIndex_CONTENTPROVIDER_BINARYDATA = cursor.getColumnIndex("binarydata");
			
	    	if (columnIndex_CONTENTPROVIDER_BINARYDATA == columnIndex) {
	    		ImageView myImageView = (ImageView)view; 
	    		binarydata = null;
				binarydata = cursor.getBlob(columnIndex);
				if (binarydata != null) {
					Bitmap displaypicturebitmap = BitmapFactory.decodeByteArray(binarydata, 0, binarydata.length);
		            // When decoding yields null, the view keeps whatever image it already had.
		            if (displaypicturebitmap != null) myImageView.setImageBitmap(displaypicturebitmap);
				}
	    	  
	    	}
	    	
			return true;
		}
    	
    }
    
    /* IMAGE ADAPTER METHODS BEGINS*/
    public class ImageAdapter extends BaseAdapter {
        private Context mContext;
        public ImageAdapter(Context c) {
            mContext = c;
        }

        public int getCount() {
            return cursorForGridView.getCount();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            if (convertView == null) { 
                imageView = new ImageView(mContext);
                // 120 px matches the longer side produced by Helper.getThumbImage, so
                // CENTER_INSIDE shows thumbnails at their own size.
                imageView.setLayoutParams(new AbsListView.LayoutParams(120, 120));
                imageView.setAdjustViewBounds(false);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView.setPadding(2, 2, 2, 2);
             }
             else {
                 imageView = (ImageView) convertView;
             }
            
    		cursorForGridView.moveToPosition(position);
    		// Clearing first stops a recycled view from showing the previous row's picture when
    		// this row's blob is null or does not decode.
    		imageView.setImageDrawable(null);
    		
    		// Uses the thumbnail column, not the full binarydata, to keep grid decoding small.
    		byte[] binarydata = cursorForGridView.getBlob(columnIndex_CONTENTPROVIDER_THUMB_BINARYDATA);
    		if (binarydata != null) {
    			Bitmap displaypicturebitmap = BitmapFactory.decodeByteArray(binarydata, 0, binarydata.length);
                if (displaypicturebitmap != null) imageView.setImageBitmap(displaypicturebitmap);
    		}
			
             return imageView;
        }

  
    }
    /* IMAGE ADAPTER METHODS ENDS */

}
