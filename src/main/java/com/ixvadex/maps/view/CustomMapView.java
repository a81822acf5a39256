/*
 * Map view with one settable listener that sees every touch before the map does. Setting a
 * listener replaces the previous one, and null turns the listener off.
 */
package com.ixvadex.maps.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.gms.maps.MapView;

/**
 * MapView that hands every touch event to its listener before the map handles it.
 */
public class CustomMapView extends MapView {

	private OnDispatchTouchEventListener onDispatchTouchEventListener;

	public CustomMapView(Context context) {
		super(context);
	}

	public CustomMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnDispatchTouchEventListener(OnDispatchTouchEventListener listener) {
		onDispatchTouchEventListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The listener only watches: the map still gets the event.
		if (onDispatchTouchEventListener != null) {
			onDispatchTouchEventListener.dispatchTouchEvent(event);
		}
		return super.dispatchTouchEvent(event);
	}

	public interface OnDispatchTouchEventListener {
		/**
		 * dispatchTouchEvent never reads the returned boolean, so it cannot stop the map from
		 * handling the event.
		 */
		boolean dispatchTouchEvent(MotionEvent event);
	}
}
