/*
 * Bitmap helpers. They render a view into a bitmap and save a screenshot as a private JPEG. Each
 * save records its path, type, rounded coordinates and a thumbnail blob through DbAdapter. They
 * also load images from a content URI or a resource, downsampled and then stretched to the display
 * size. saveBitmapToFile recycles the bitmap it is given, so callers must not draw it afterwards.
 */
package com.ixvadex.MyPositionLibrary;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Helper {

	public Bitmap saveCanvasToBitmap(View img) {
		
		// The view must already be laid out, since a zero width or height makes createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(img.getWidth(), img.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		img.draw(canvas);
		return bitmap;
	}

	/**
	 * With rowId > 0 it first tries an update. It inserts a new row when the update reports false
	 * or rowId is not positive, and returns that insert's result instead.
	 */
	public long saveBitmapToFile(Context context, Bitmap bitmap, DbAdapter dbAdapter, long rowId, String fileName, Double roundedLatAt, Double roundedLngAt) {
		/* Return the rowId or < 0 */
		
		String FILENAME = fileName;
		
		// A null name gets a fresh numbered name, while a given name overwrites any file of that
		// name.
		if (FILENAME == null) FILENAME = getNewFileName(context);
		
		String mime_type = "image/jpeg";
		
		
		Bitmap thumbImage = getThumbImage(bitmap);
		
		File screenShotFile = OutPutPicture(context, bitmap, FILENAME, Bitmap.CompressFormat.JPEG, 100);
		
		String screenShotFilePath = screenShotFile.getPath();
		
		Log.d("Myposition", "screenShotFilePath=" + screenShotFilePath);
		
		boolean isUpdated = false;
		if (rowId > 0) {
			// Concatenating with "" turns a null Double into the text "null", which GalleryGrid
			// reads back as 0.
			isUpdated = dbAdapter.updateTableCONTENTPROVIDER(rowId, screenShotFilePath, mime_type, roundedLatAt + "", roundedLngAt + "", getBitmaptoByte(thumbImage, Bitmap.CompressFormat.JPEG, 50));
		}
		
		long insertCONTENTPROVIDER_ENTRY_rowId = rowId;
		
		if (!isUpdated) {
			insertCONTENTPROVIDER_ENTRY_rowId = dbAdapter.insertTableCONTENTPROVIDER(screenShotFilePath, mime_type, roundedLatAt + "", roundedLngAt + "", getBitmaptoByte(thumbImage, Bitmap.CompressFormat.JPEG, 50));
		}
		
		// Both bitmaps are recycled here, including the caller's.
		bitmap.recycle();
		thumbImage.recycle();
		
		return insertCONTENTPROVIDER_ENTRY_rowId;
		
	}
	
	
	/**
	 * Strips the extension from the base name to get "myposition". It then tries myposition-1.jpg,
	 * myposition-2.jpg and so on in the files directory and returns the first name not yet
	 * present. The extension written is .jpg.
	 */
	private String getNewFileName(Context context) {
		String FILENAME;
		File directory = context.getFilesDir();
	    Log.d("Myposition", "directory.toString()=" + directory.toString());
	    
		int counter = 0;
		
		FILENAME = "myposition.jpeg";
		String fileNameWithoutExtension = FILENAME;
		int fileNameLastIndexOfDot = fileNameWithoutExtension.lastIndexOf(".");
		if (fileNameLastIndexOfDot != -1 ) fileNameWithoutExtension = fileNameWithoutExtension.substring(0, fileNameLastIndexOfDot);
		
		/* First numbered name not yet present in the files directory */
		while (true) {
	    	counter += 1;
	    	if (! new File(directory.toString() + "/" + fileNameWithoutExtension + "-" + counter + ".jpg").exists()) {
	    		FILENAME = fileNameWithoutExtension + "-" + counter + ".jpg";
	    		break;
	    	}
	    }
		
		return FILENAME;
    }
	
	/**
	 * Keeps the aspect ratio with the longer side at 120. An 800x600 bitmap (ratio 1.33) becomes
	 * 120x90, and a 600x800 one (ratio 0.75) becomes 90x120.
	 */
	public Bitmap getThumbImage(Bitmap bitmapLarge) {
    	final int THUMBNAIL_SIZE = 120;
    	int w = THUMBNAIL_SIZE;
    	int h = THUMBNAIL_SIZE;

    	double widthHeightRatio = (double) bitmapLarge.getWidth() / (double) bitmapLarge.getHeight();

    	if (widthHeightRatio < 1) {
    	    w = (int) (w * widthHeightRatio);
    	}else {
    	    h = (int) (h / widthHeightRatio);
    	}

    	Bitmap thumbImage = Bitmap.createScaledBitmap(
    	    bitmapLarge, w, h, true
    	);
    	
		return thumbImage;
	}
	
	
	/**
	 * Writes through openFileOutput in private mode, replacing any existing file of that name. It
	 * returns the File from getFileStreamPath for that name.
	 */
	public File OutPutPicture(Context context, Bitmap mBitmap, String FILENAME, Bitmap.CompressFormat compressformat, int quality) {
	    File file;
	    FileOutputStream fOut = null;
	    try {
	      
	      fOut = context.openFileOutput(FILENAME, Context.MODE_PRIVATE);
	    } catch (FileNotFoundException e) {

	      e.printStackTrace();
	    }
	    
	    mBitmap.compress(compressformat, quality, fOut);
	    
	    try {
	      fOut.flush();
	    } catch (IOException e) {
	      e.printStackTrace();
	    }
	    try {
	      fOut.close();
	    } catch (IOException e) {

	      e.printStackTrace();
	    }

	    file = context.getFileStreamPath(FILENAME);
	    
	    return file;

	  }
	
	/**
	 * Compresses into memory, giving the bytes stored as a database blob.
	 */
	public byte[] getBitmaptoByte(Bitmap mBitmap, Bitmap.CompressFormat compressformat, int quality) {
	    ByteArrayOutputStream screenShotImageOutputStream = new ByteArrayOutputStream();

		mBitmap.compress(compressformat, quality, screenShotImageOutputStream);

		byte[] screenShotImageBuffer = screenShotImageOutputStream.toByteArray();
	
		return screenShotImageBuffer;
	}
	
	
	/**
	 * A content URI is resolved to a file path, then decoded with downsampling, then scaled to
	 * exactly the display's width and height.
	 */
	public Bitmap createBitmapFromUri(Context context, Activity activity, Uri bitmapUri) {
        Bitmap bitmap = null;
        Bitmap temp_bitmap = null;
        Bitmap scaled_bitmap = null;

 	    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE); 
 	    Display display = wm.getDefaultDisplay(); 
 	    int width = display.getWidth(); 
   	    int height = display.getHeight(); 

 	    String image_path = getRealPathFromURI(activity, bitmapUri);
 	    
 	    temp_bitmap = getProcessedBitmap(context,image_path,width,height);
 	    scaled_bitmap = getScaledBitmap(temp_bitmap,width,height);
 	    bitmap = scaled_bitmap;

 	    return(bitmap);
    }
	
	public String getRealPathFromURI(Activity activity, Uri contentUri) {
		String realPath = "";
		// Every media type uses the same "_data" column name, so the audio constant also reads
		// image paths.
		String[] proj = { MediaStore.Audio.Media.DATA };
		Cursor cursor = activity.managedQuery(contentUri, proj, null, null,	null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
		cursor.moveToFirst();
		realPath = cursor.getString(column_index);
		return realPath;
	}
	
	public Bitmap getProcessedBitmap(Context context, String image_path, int xwidth,int yheight) {

        Bitmap bitmap = null;
		
        try {

            BitmapFactory.Options options = new BitmapFactory.Options();
            
            // The bounds-only pass fills outWidth and outHeight without allocating pixels. Both
            // stay -1 when the file cannot be decoded.
            options.inJustDecodeBounds = true;
            bitmap = BitmapFactory.decodeFile(image_path, options);
            
            if (options.outHeight == -1 && options.outWidth == -1) {
                bitmap = null;
            }
            else {
            	
            	int width = options.outWidth;
            	int height = options.outHeight;
            	
            	//downsample so the decoded bitmap is not larger than needed
            	float scaleWidth = (float) width / (float) xwidth;
            	float scaleHeight = (float) height / (float) yheight;
            	
            	// Takes the floor of the smaller ratio so neither side drops below the target. A
            	// 3000x2000 image for 480x800 gives ratios 6.25 and 2.5, so the factor is 2 and
            	// the image decodes at 1500x1000.
            	int scaleFactorInt = (int) Math.floor(Math.min(scaleWidth, scaleHeight));
            
            if (scaleFactorInt < 1) scaleFactorInt = 1;
           
            options.inJustDecodeBounds = false;
            options.inSampleSize = scaleFactorInt;
            bitmap = BitmapFactory.decodeFile(image_path, options);
            
            }

        } catch (Exception e) {
        }

        return bitmap;
    }
	
	/**
	 * The same two-pass downsampling as the file version, but decoding a drawable resource.
	 */
	public Bitmap getProcessedBitmap(Context context,
			int intDrawableId, int xwidth, int yheight) {

		Bitmap bitmap = null;

		try {

			BitmapFactory.Options options = new BitmapFactory.Options();

			options.inJustDecodeBounds = true;
			bitmap = BitmapFactory.decodeResource(context.getResources(), intDrawableId, options);

			if (options.outHeight == -1 && options.outWidth == -1) {
				bitmap = null;
			} else {

				int width = options.outWidth;
				int height = options.outHeight;

				// downsample so the decoded bitmap is not larger than needed
				float scaleWidth = (float) width / (float) xwidth;
				float scaleHeight = (float) height / (float) yheight;

				int scaleFactorInt = (int) Math.floor(Math.min(scaleWidth,
						scaleHeight));

				if (scaleFactorInt < 1)
					scaleFactorInt = 1;

				options.inJustDecodeBounds = false;
				options.inSampleSize = scaleFactorInt;
				bitmap = BitmapFactory.decodeResource(context.getResources(), intDrawableId, options);

			}

		} catch (Exception e) {
		}

		return bitmap;
	}
	
	
	

	/**
	 * Scales x and y independently, so the output is exactly xwidth by yheight and stretches when
	 * the aspect ratios differ. A null input or any other exception is caught and returns null.
	 */
	public Bitmap getScaledBitmap(Bitmap originalBitmap, int xwidth, int yheight) {

        Bitmap bitmap = null;

        try {

        	int width = originalBitmap.getWidth();
        	int height = originalBitmap.getHeight();

        	float scaleWidth = ((float) xwidth) / width;
        	float scaleHeight = ((float) yheight) / height;

        	Matrix matrix = new Matrix();

        	matrix.postScale(scaleWidth, scaleHeight);

        	bitmap = Bitmap.createBitmap(originalBitmap, 0, 0, width, height, matrix, true);

        } catch (Exception e) {
        }

        return bitmap;
    }
}
