/*
 * Static helpers for Android screens: counting ids, building the guide dialog, decoding drawables
 * by name, sizing margins from screen width and orientation, and caching the page background. The
 * background bitmap and its drawable live in static fields. The bitmap is decoded again when the
 * orientation changes or the bitmap was recycled, and the drawable is reset at that moment so the
 * next getPageBackgroundDrawable wraps the new bitmap.
 */
package com.sollatra.alchemydiscovery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class UiHelper {

	private static Bitmap backgroundBitmap;
	private static BitmapFactory.Options decodeOptions;
	private static BitmapDrawable backgroundDrawable;
	/**
	 * Starts at -1, which matches no Configuration orientation value, so the first
	 * getPageBackgroundBitmap call always decodes.
	 */
	private static int cachedOrientation = -1;

	static {
		// Shared options with inScaled false, so decodeNamedResource returns the resource at its
		// stored pixel size without density scaling.
		decodeOptions = new BitmapFactory.Options();
		decodeOptions.inScaled = false;
	}

	/**
	 * For example, id 5 in [5, 2, 5] gives 2, and an empty list gives 0.
	 */
	public static int countOccurrences(int id, ArrayList<Integer> items) {

		int c = 0;

		for (Integer i : items) {
			if (i.intValue() == id) {
				c = c + 1;
			}
		}

		return c;
	}

	/**
	 * Only builds the dialog, so the caller must show it. OK stores the flag that stops the guide
	 * before dismissing it, and dismissing any other way leaves the flag unchanged.
	 */
	public static Dialog createGuideDialog(final Activity activity) {

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		// use guide_layout
		LayoutInflater inflater = activity.getLayoutInflater();
		LinearLayout inflated = (LinearLayout) inflater.inflate(R.layout.guide_layout, null);

		// set title
		String dialogTitle = activity.getResources().getString(R.string.alchem_discovery_guide);
		builder.setTitle(dialogTitle);

		// set inflated content
		builder.setView(inflated);

		// add OK button
		String textOK = activity.getResources().getString(R.string.ok);
		builder.setPositiveButton(textOK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// stop showing alchem discovery guide after pressing OK
				PreferenceStore store = new PreferenceStore(activity);
				store.setShowGuideDialog(false);
				dialog.dismiss();
			}
		});

		return builder.create();
	}

	public static Bitmap decodeNamedResource(String name, String packageName, Resources resources) {

		int identifier = resources.getIdentifier(name, "drawable", packageName);
		return BitmapFactory.decodeResource(resources, identifier, decodeOptions);
	}

	public static String getNotDiscoveredKey() {
		return "not_discovered";
	}

	public static void applyPageBackground(Activity activity, View view) {
		BitmapDrawable drawable = UiHelper.getPageBackgroundDrawable(activity);
		view.setBackgroundDrawable(drawable);
	}

	/**
	 * All four margins derive from widthPixels, top and bottom included, and the casts truncate.
	 * For example, portrait width 1080 gives sides of 57 (57.24) and top and bottom of 74 (74.52);
	 * landscape width 1920 gives sides of 61 and top and bottom of 51.
	 */
	public static void applyScreenMargins(Activity activity, LinearLayout layout) {

		// determine screen orientation
		int orientation = activity.getResources().getConfiguration().orientation;

		int leftMarginPx, rightMarginPx;
		int topMarginPx, bottomMarginPx;

		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			leftMarginPx = (int) (displayMetrics.widthPixels * 0.032);
			rightMarginPx = leftMarginPx;
		} else {
			leftMarginPx = (int) (displayMetrics.widthPixels * 0.053);
			rightMarginPx = leftMarginPx;
		}

		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			topMarginPx = (int) (displayMetrics.widthPixels * 0.027);
			bottomMarginPx = topMarginPx;
		} else {
			topMarginPx = (int) (displayMetrics.widthPixels * 0.069);
			bottomMarginPx = topMarginPx;
		}

		UiHelper.setMargins(layout, leftMarginPx, topMarginPx, rightMarginPx, bottomMarginPx);
	}

	/**
	 * Only the right margin is set, because left, top and b stay 0. l equals the side value in
	 * both orientations; for example, portrait width 1080 gives (int) 70.2 = 70.
	 */
	public static void applyTextMargins(Activity activity, TextView t) {

		// determine screen orientation
		int orientation = activity.getResources().getConfiguration().orientation;

		int leftMarginPx, rightMarginPx;
		int l, b;
		b = 0;

		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			leftMarginPx = (int) (displayMetrics.widthPixels * 0.036);
			rightMarginPx = leftMarginPx;
		} else {
			leftMarginPx = (int) (displayMetrics.widthPixels * 0.065);
			rightMarginPx = leftMarginPx;
		}

		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			l = leftMarginPx;
		} else {
			l = rightMarginPx;
		}

		UiHelper.setMargins(t, 0, 0, l, b);
	}

	/**
	 * Does nothing when the layout params are not MarginLayoutParams, null included. requestLayout
	 * makes the new margins take effect.
	 */
	public static void setMargins(View view, int left, int top, int right, int bottom) {
		if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
			p.setMargins(left, top, right, bottom);
			view.requestLayout();
		}
	}

	/**
	 * Expects the drawable to be a BitmapDrawable, or the cast throws. After recycling, the bitmap
	 * must not be drawn again.
	 */
	public static void recycleImage(ImageView view) {

		if (view != null && view.getDrawable() != null) {

			Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}

	/**
	 * Fetches the bitmap first, because that call clears a stale drawable, so the check below
	 * rebuilds it around the current bitmap.
	 */
	public static BitmapDrawable getPageBackgroundDrawable(Activity activity) {

		Bitmap b = getPageBackgroundBitmap(activity);

		if (backgroundDrawable == null) {
			Resources resources = activity.getResources();
			backgroundDrawable = new BitmapDrawable(resources, b);
		}

		return backgroundDrawable;
	}

	public static String getLockedKey() {
		return "locked";
	}

	public static Bitmap getPageBackgroundBitmap(Activity activity) {

		int orientation = activity.getResources().getConfiguration().orientation;

		// Decodes again on the first call, after a rotation, or when someone recycled the cached
		// bitmap.
		if (cachedOrientation != orientation || backgroundBitmap == null || backgroundBitmap.isRecycled()) {
			cachedOrientation = orientation;

			if (backgroundBitmap != null) {
				backgroundBitmap.recycle();
				// The old bitmap is recycled before the new one is decoded; System.gc is only a
				// hint to the runtime.
				System.gc();
			}

			String pageBackgroundResourceName = "page_background";
			String packageName = activity.getPackageName();
			int identifier = activity.getResources().getIdentifier(pageBackgroundResourceName, "drawable", packageName);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled = false;
			// RGB_565 stores 2 bytes per pixel and no alpha, half the size of ARGB_8888.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			backgroundBitmap = BitmapFactory.decodeResource(activity.getResources(), identifier, options);
			// Clears the cached drawable, which still wraps the old bitmap.
			backgroundDrawable = null;
		}

		return backgroundBitmap;
	}
}
