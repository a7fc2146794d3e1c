/*
 * Runs the main game screen, where the player drags elements from a category grid onto a drawing
 * surface and drops them on each other. The activity then looks up recipes, replaces the combined
 * pieces with their results, pays coins and records new discoveries. Touches on the grid go
 * through onItemTouch and startDragItem, which share the drag flags and offsets; touches on the
 * field go straight to the game view. Both paths end in redrawGameView, which paints the surface
 * and the progress counter. Preferences hold the shared state (coins, selected category, grid
 * columns, sound and ad request time), and onStop saves the category and the placed items.
 * Rewarded video ads are requested on resume once five minutes have passed since the stored
 * request time, and at once after a reward or a close.
 */
package com.sollatra.alchemydiscovery;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Canvas;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Main activity
 */
public class MainActivity extends Activity implements RewardedVideoAdListener {

	private MainActivityView gameView;
	/**
	 * Copy of the grid element being dragged; created in startDragItem and handed to the game view
	 * once the finger crosses onto the field.
	 */
	private PlacedItem movingItem;
	/**
	 * Floating image that follows the finger over the grid; shown by startDragItem and hidden on
	 * release or when the item reaches the field.
	 */
	private ImageView movingItemView;
	private AbsoluteLayout absoluteLayout;
	private TextView itemCaptionText;
	private TextView categoryCaptionText;
	private TextView statusText;
	private TextView coinsText;
	private TextView coinsAnimationView;
	private SurfaceHolder surfaceHolder;
	/**
	 * Finger position inside the grid at ACTION_DOWN; startDragItem uses it to keep the floating
	 * image at the same spot relative to the finger.
	 */
	private int touchDownX;
	private int touchDownY;
	/**
	 * Offsets added to grid-relative touch coordinates to get the floating image's position in the
	 * absolute layout; set in startDragItem and read on every move and release.
	 */
	private int dragOffsetX;
	private int dragOffsetY;
	/**
	 * Request codes for child activities. The items info list and search both use
	 * itemInfoRequestCode, so either one returning OK adds its chosen items to the field in
	 * onActivityResult.
	 */
	private int itemInfoRequestCode = 1000;
	private int configRequestCode = 2000;
	private int storeRequestCode = 3000;
	/**
	 * Drag state for items taken from the grid. idle allows a new drag to start, itemDragged is
	 * set while the floating copy follows the finger, and overGameView is set once the item has
	 * been handed to the game view.
	 */
	private Boolean itemDragged = false;
	private Boolean idle = true;
	private Boolean overGameView = false;
	private ImageButton configButton;
	private ImageButton clearButton;
	private ImageButton itemsInfoButton;
	private ImageButton storeButton;
	private ImageButton searchButton;
	public GridView itemsGrid;
	private ItemAdapter itemsAdapter;
	private CategoryAdapter categoriesAdapter;
	private RecyclerView categoriesView;
	private PreferenceStore preferences;
	private MediaPlayer mediaPlayer;
	private RewardedVideoAd rewardedVideoAd;
	/**
	 * Set in onRewarded and cleared in onRewardedVideoAdClosed, so the coin toast appears once per
	 * reward, after the ad is dismissed.
	 */
	private Boolean rewardPending;
	private Integer rewardAmount;
	private Tracker tracker;

	/**
	 * Minimum gap, in minutes, between unforced rewarded video requests checked by
	 * checkRewardedVideo.
	 */
	private static final int ADVERT_REQUEST_INTERVAL_MINUTES = 5;

	/**
	 * Dialog ids passed to showDialog and resolved in onCreateDialog; Activity creates each dialog
	 * once and reuses it on later calls.
	 */
	private static final int RATE_DIALOG_ID = 8;
	private static final int LIKE_DIALOG_ID = 16;
	private static final int GUIDE_DIALOG_ID = 32;

	/* Show coins count earned */
	private void showCoinsAnimation(int count, int x, int y) {
		// The label starts at the given point and, over two seconds, rises by twice max_item_size
		// while fading out; for example, with max_item_size 60 px and y 400 it ends at 280.
		coinsAnimationView.setText("+" + Integer.toString(count));
		coinsAnimationView.setX(x);
		coinsAnimationView.setY(y);
		ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(coinsAnimationView, View.ALPHA, 1f, 0f);
		ObjectAnimator yAnim = ObjectAnimator.ofFloat(coinsAnimationView, View.Y, y, y - this.getResources().getDimension(R.dimen.max_item_size) * 2f);
		alphaAnim.setDuration(2000);
		yAnim.setDuration(2000);
		// Only the alpha animator has a listener. Both animators share the same duration, so
		// hiding the view when the fade ends also ends the rise.
		alphaAnim.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				coinsAnimationView.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationCancel(Animator animator) {
			}

			@Override
			public void onAnimationRepeat(Animator animator) {
			}
		});
		// Made visible before starting so the fade can be seen; the end listener sets it back to
		// GONE.
		coinsAnimationView.setVisibility(View.VISIBLE);
		alphaAnim.start();
		yAnim.start();
	}

    /* Handle touch on item grid */
	private void onItemTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch resets the drag state: idle lets startDragItem begin a drag, and
			// overGameView is cleared so the item can be handed over again.
			touchDownX = (int) event.getX();
			touchDownY = (int) event.getY();
			overGameView = false;
			idle = true;
			return;
		case MotionEvent.ACTION_UP:
			// Release ends any drag. idle becomes false, so no new drag can start until the next
			// ACTION_DOWN.
			idle = false;
			itemDragged = false;
			overGameView = false;
			movingItemView.setVisibility(View.GONE);
			// The drop point is moved into field coordinates; for example, a touch at (50, 300)
			// with offsets (10, -20) and layout top 80 is released at (60, 360).
			int x1 = (int) event.getX() + dragOffsetX;
			int y1 = (int) event.getY() + dragOffsetY + absoluteLayout.getTop();
			gameView.releaseAt(x1, y1);
			break;
		case MotionEvent.ACTION_MOVE:
			// The floating image is positioned in layout coordinates without the layout top, while
			// the game view gets the same point shifted by absoluteLayout.getTop().
			int x2 = (int) event.getX() + dragOffsetX;
			int y2 = (int) event.getY() + dragOffsetY;
			if (itemDragged && !overGameView) {
				// Once the finger is past the grid's right edge by half the floating image width,
				// the item is added to the game view. overGameView keeps later moves from adding
				// it again.
				if ((int) event.getX() > itemsGrid.getRight() + movingItemView.getWidth() / 2) {
					overGameView = true;
					movingItemView.setVisibility(View.GONE);
					gameView.addItem(movingItem);
				}
			}
			// The floating image follows the finger only while the item is still over the grid;
			// after the hand-over the game view draws it.
			if (!overGameView && itemDragged) {
				AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(movingItemView.getWidth(), movingItemView.getHeight(), x2, y2);
				movingItemView.setLayoutParams(layoutParams);
			}
			// Called on every move event, whether or not a drag is in progress.
			gameView.dragTo(x2, y2 + absoluteLayout.getTop());
			break;
		default:
			return;
		}
		// Only release and move reach the redraw; down and other actions return earlier.
		redrawGameView();
	}

	/* Check need of request rewarded video and request it */
	private void checkRewardedVideo(Boolean force) {
		// The stored time is text in yyyy-MM-dd HH:mm:ss, so intervals are measured to the second
		// in local time.
		PreferenceStore ps = new PreferenceStore(this);
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Calendar calendar = Calendar.getInstance();
			Date nowDate = calendar.getTime();
			String lastDate = ps.getRewardedVideoDate();
			// Forced requests skip the interval check but still record the request time, so the
			// next unforced check waits a full interval from now.
			if (force) {
				 ps.setRewardedVideoDate(format.format(nowDate));
				 loadRewardedVideo();
				 return;
			}
			// When no time is stored, as on first run or after a failure cleared it, a request is
			// made at once.
			if (lastDate == null || lastDate.trim().isEmpty()) {
				ps.setRewardedVideoDate(format.format(nowDate));
				loadRewardedVideo();
				return;
			}
			Date lastParsedDate = format.parse(lastDate);
			long diff = nowDate.getTime() - lastParsedDate.getTime();
			// A stored time at or after now, such as after the clock was set back, also triggers a
			// request so the timer cannot stall.
			if (diff <= 0) {
				ps.setRewardedVideoDate(format.format(nowDate));
				loadRewardedVideo();
				return;
			}
			// Whole minutes, truncated: stored 10:00:00 and now 10:04:59 gives 4, so nothing is
			// requested; at 10:05:00 it gives 5 and an ad is loaded.
			long minutes = TimeUnit.MILLISECONDS.toMinutes(diff);
			if (minutes >= ADVERT_REQUEST_INTERVAL_MINUTES) {
				ps.setRewardedVideoDate(format.format(nowDate));
				loadRewardedVideo();
			}
		} catch (Exception e) {
			ps.setRewardedVideoDate(null);
			tracker.send(new HitBuilders.EventBuilder()
					.setCategory("Advertising")
					.setAction("Request rewarded video exception. " + e.toString())
					.build());
		}
	}

	/* Try start activity */
	private boolean tryStartActivity(Intent intent) {
		// Returns false instead of throwing when no installed app can handle the intent, which
		// lets openPlayStore try a second address.
		try {
			startActivity(intent);
			return true;
		} catch (ActivityNotFoundException ex) {
			return false;
		}
	}

	/* Extract infos from placed items */
	private ArrayList<Element> getItemInfos(ArrayList<PlacedItem> placedItems) {
		// Keeps the order of the placed items, so index i of the result matches items.get(i).
		ArrayList<Element> items = new ArrayList<Element>();
		for (PlacedItem item : placedItems) {
			items.add(item.getItem());
		}
		return items;
	}

	/* Add items placed from activity */
	private void addItemsFromIntent(Intent intent) {
		// Item ids come from the child activity's result. The field is read with SearchActivity's
		// key for both child activities that share itemInfoRequestCode.
		int[] itemIds = intent.getExtras().getIntArray(SearchActivity.EXTRA_ITEM_IDS);
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int screenWidth = size.x;
		int screenHeight = size.y;
		// Layout starts 30 px below the header and 120 px from the left. Every row uses the
		// tallest item's height, so rows never overlap.
		int row = (int) getResources().getDimension(R.dimen.header_height) + 30;
		int cell = 120;
		ArrayList<PlacedItem> placedItems = new ArrayList<PlacedItem>();
		int placedItemHeight = 0;
		PlacedItem placedItem;
		// Each id is looked up among discovered elements only. Ids not found are skipped, and the
		// result keeps the order of itemIds.
		for (int searchId : itemIds) {
			List<Element> items = DiscoveryManager.getDiscoveredElements(getBaseContext());
			for (Element item : items) {
				if (item.getId() == searchId) {
					placedItem = new PlacedItem(item, this, 0, 0);
					placedItems.add(placedItem);
					if (placedItemHeight < placedItem.getHeight()) {
						placedItemHeight = placedItem.getHeight();
					}
					break;
				}
			}
		}
		// Items flow left to right with 10 px gaps and wrap when the next one would pass the
		// screen width. Example: with a screen 800 px wide and items 100 px wide, x goes 120, 230,
		// 340, 450, 560, 670; the next would end at 880, so it wraps to x 120 on a new row.
		// Placement stops at the first item whose row would pass the screen height, and the
		// remaining items are not added.
		for (PlacedItem item : placedItems) {
			if (cell + item.getWidth() > screenWidth) {
				row += placedItemHeight + 10;
				cell = 120;
			}
			if (row + placedItemHeight > screenHeight) {
				break;
			}
			item.moveTo(cell, row);
			cell += item.getWidth() + 10;
			gameView.getItemViews().add(item);
		}
	}

	/* Get sound ID for effect */
	private int getRawSoundId(int activatorId) {
		// The sound name comes from the recipe table for the result element and is resolved as a
		// raw resource; an unknown name gives id 0.
		String name = AlchemyRecipes.getSoundName(activatorId);
		return getResources().getIdentifier(name, "raw", getPackageName());
	}

	private void playSoundEffect(int id) {
		// Sound can be turned off in preferences; then nothing is played.
		if (!preferences.isSoundEnabled()) {
			return;
		}
		try {
			// The player is reset first so a new source can be set even while the last effect is
			// still playing. It then prepares asynchronously and starts in the onPrepared listener
			// set in initMediaPlayer. Any error, such as a missing resource, is ignored so a sound
			// failure never stops the combine flow.
			AssetFileDescriptor afd = getResources().openRawResourceFd(id);
			mediaPlayer.reset();
			mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
					afd.getDeclaredLength());
			afd.close();
			mediaPlayer.prepareAsync();
		} catch (Exception ignored) {
		}
	}

	/* Initialize MediaPlayer */
	private void initMediaPlayer() {
		// One player is reused for every effect: onPrepared starts playback, and onCompletion
		// resets it so the next playSoundEffect finds it idle. It is released in onDestroy.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) { mp.start();
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.reset();
			}
		});
	}

	/* Return selected category ID */
	private int getSelectedCategory() {
		// A stored id of zero or less means nothing was chosen yet, so the first active category
		// is stored and returned.
		int id = preferences.getSelectedCategory();
		if (id <= 0) {
			preferences.setSelectedCategory(getActiveCategory().getId());
		}
		return preferences.getSelectedCategory();
	}

	/* Return active Category */
	private Category getActiveCategory() {
		// Returns the first category, in AlchemyRecipes order, whose isActive is true, or null if
		// none is.
		for (Category category : AlchemyRecipes.getCategories()) {
			if (category.isActive()) {
				return category;
			}
		}
		return null;
	}

	/* Create Facebook Like dialog */
	private Dialog createLikeDialog() {
		// Both buttons mark the like prompt as answered, so combineItems stops showing it. Only
		// the positive button grants the small bonus and opens the page in a browser.
		final Context activity = this;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.facebook_like_layout, null);
		builder.setTitle(getResources().getString(R.string.facebook_like_caption));
		builder.setView(linearLayout);
		builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				new PreferenceStore(activity).setFacebookLiked();
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(getResources().getString(R.string.like), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				CoinManager manager = new CoinManager();
				manager.grantSmallBonus(activity);
				updateCoinsText();
				new PreferenceStore(activity).setFacebookLiked();
				Uri address = Uri.parse("https://www.facebook.com/example-page");
				Intent openLink = new Intent(Intent.ACTION_VIEW, address);
				startActivity(openLink);
				dialog.dismiss();
			}
		});
		return builder.create();
	}

	// Update items grid columns count
	private void updateGridColumns() {
		// Columns come from preferences but are capped at screen width divided by column width,
		// minus two, with a floor of one. Example: a 1080 px screen and 120 px columns give 9 - 2
		// = 7; a stored 10 is cut to 7 and saved back, and the grid becomes 840 px wide.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int screenWidth = displayMetrics.widthPixels;
		int itemsWidth = (int) this.getResources().getDimension(R.dimen.main_activity_items_width);
		int columns = preferences.getItemColumns();
		int maxColumns = (screenWidth / itemsWidth) - 2;
		if (maxColumns <= 0) maxColumns = 1;
		if (columns > maxColumns) {
			columns = maxColumns;
			preferences.setItemColumns(columns);
		}
		// A stored count of zero or less is repaired to one and saved.
		if (columns <= 0) {
			preferences.setItemColumns(1);
			columns = 1;
		}
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(columns * itemsWidth, ViewGroup.LayoutParams.MATCH_PARENT);
		itemsGrid.setNumColumns(columns);
		itemsGrid.setLayoutParams(layoutParams);
	}

	/* Create rate Google Play dialog */
	private Dialog createRateDialog() {
		// Both buttons mark the app as rated, so combineItems stops prompting. Only the positive
		// button grants the large bonus and opens the store page.
		final Context activity = this;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.rate_app_layout, null);
		builder.setTitle(getResources().getString(R.string.rate_app_caption));
		builder.setView(linearLayout);
		builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				new PreferenceStore(activity).setAppRated();
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(getResources().getString(R.string.rate_it), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				CoinManager manager = new CoinManager();
				manager.grantLargeBonus(activity);
				updateCoinsText();
				new PreferenceStore(activity).setAppRated();
				openPlayStore();
				dialog.dismiss();
			}
		});
		return builder.create();
	}

	/* Open Google Play */
	private void openPlayStore() {
		// Tries the store app's market link first. If no app handles it, the same page is opened
		// over https; if that also fails, nothing happens.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=com.sollatra.alchemydiscovery"));
		if (!tryStartActivity(intent)) {
			intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.sollatra.alchemydiscovery"));
			tryStartActivity(intent);
		}
	}

	/* Update coins counter */
	private void updateCoinsText() {
		// Reads the count from preferences on every call; callers invoke it after each grant or
		// payment.
		PreferenceStore ps = new PreferenceStore(this);
		int coins = ps.getGameCoins();
		coinsText.setText(Integer.toString(coins));
    }

	private void hideLoadingOverlay() {
	}

	private void showLoadingOverlay() {
	}

	/* Load rewarded video */
	private void loadRewardedVideo() {
		// Each request is logged as an analytics event before the ad is loaded through the
		// rewarded video instance set up in onCreate.
		tracker.send(new HitBuilders.EventBuilder()
				.setCategory("Advertising")
				.setAction("Request for load rewarded video")
				.build());
		rewardedVideoAd.loadAd("ca-app-pub-0000000000000000/0000000000", new AdRequest.Builder().build());
	}

	@Override
	public void onRewardedVideoAdLoaded() {
		showLoadingOverlay();
	}

	@Override
	public void onRewardedVideoAdFailedToLoad(int code) {
		hideLoadingOverlay();
	}

	@Override
	public void onRewarded(RewardItem reward) {
		// Coins are granted here. rewardPending and rewardAmount carry the amount to
		// onRewardedVideoAdClosed, which shows the toast.
		hideLoadingOverlay();
		CoinManager manager = new CoinManager();
		manager.grantPoints(this, reward.getAmount());
		updateCoinsText();
		rewardPending = true;
		rewardAmount = reward.getAmount();
		tracker.send(new HitBuilders.EventBuilder().setCategory("Advertising")
				.setAction("User got rewarded coins for video")
				.build());
		// Forces a new ad request right away, ignoring the five-minute interval, so another video
		// can be ready.
		checkRewardedVideo(true);
	}

	@Override
	public void onRewardedVideoAdOpened() {
		hideLoadingOverlay();
	}

	@Override
	public void onRewardedVideoStarted() {
		hideLoadingOverlay();
	}

	@Override
	public void onRewardedVideoAdClosed() {
		hideLoadingOverlay();
		// rewardPending is true only when onRewarded ran during this ad, so closing an ad early
		// shows no toast.
		if (rewardPending) {
			rewardPending = false;
			Toast toast = Toast.makeText(this, String.format(getResources().getString(R.string.reward_coins_message), rewardAmount), Toast.LENGTH_LONG);
			toast.show();
		}
		updateCoinsText();
		// Closing always forces a new request, whether or not a reward was given.
		checkRewardedVideo(true);
	}

	@Override
	public void onRewardedVideoAdLeftApplication() {
		hideLoadingOverlay();
	}

	@Override
	public void onRewardedVideoCompleted() {
	}

    /* Process start drag item from a warehouse (grid) */
    public void startDragItem(Element item, View view) {
        // One drag per touch: ACTION_DOWN sets idle true, and this method and the release set it
        // false.
        if (!idle)
            return;
        itemDragged = true;
        idle = false;
        // The floating copy starts over the tapped grid cell, centred horizontally inside it.
        movingItem = new PlacedItem(item, this, view.getLeft(), absoluteLayout.getTop() + view.getTop());
		// Centres the item within the cell; for example, a cell 120 px wide and an item 80 px wide
		// give 60 - 40 = 20.
		int centerOffset = ((view.getRight() - view.getLeft()) / 2) - movingItem.getWidth() / 2;
        // Adding this offset to a later grid touch point gives the image's left edge, so the image
        // keeps its position relative to the finger. The grid's left edge is added because the
        // image lives in the absolute layout.
        dragOffsetX = view.getLeft() - touchDownX + itemsGrid.getLeft() + centerOffset;
        dragOffsetY = view.getTop() - touchDownY;
        AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(movingItem.getWidth(), movingItem.getHeight(), view.getLeft() + itemsGrid.getLeft() + centerOffset, view.getTop());
        // The image is the drawable named after the element, in lower case.
        int resourceId = getResources().getIdentifier(item.getName().toLowerCase(), "drawable", getPackageName());
        movingItemView.setImageResource(resourceId);
        movingItemView.setLayoutParams(layoutParams);
        movingItemView.setVisibility(View.VISIBLE);
    }

    /* Set caption for current item */
    public void setItemCaption(String name) {
        itemCaptionText.setText(name);
    }

    /* Try combine items in item list placed to main field */
    public void combineItems(ArrayList<PlacedItem> items) {
        String itemTitle;
        // Fewer than two items cannot form a recipe, so nothing happens.
        if (items.size() <= 1)
            return;
        itemTitle = "";
        for (PlacedItem item : items) {
            if (itemTitle.length() > 0)
                itemTitle += " + ";
            itemTitle += item.getItem().getName();
        }
        ArrayList<Element> elements = getItemInfos(items);
        PlacedItem firstItem = items.get(0);
        int newStartX = firstItem.getPosX();
        int newStartY = firstItem.getPosY();
		// A negative origin means no result has been placed yet. The first result sets it to its
		// own left edge and one item height above its top, where the coin label starts.
		int newOriginX = -100;
		int newOriginY = 0;
		PreferenceStore preferences = new PreferenceStore(this);
		// isNewRecipes causes fully discovered combinations to be skipped; isItemsUnlocked is
		// passed to the satisfaction check.
		Boolean discoveriesOnly = preferences.isNewRecipes();
		Boolean statsEnabled = preferences.isItemsUnlocked();
		CoinManager manager = new CoinManager();
		List<Combination> availableCombinations = DiscoveryManager.collectCombinations(elements);
		// Only the first combination that is satisfied and not skipped is applied; the break at
		// the end of this block stops the loop.
		for (Combination combination : availableCombinations) {
			if (DiscoveryManager.isCombinationSatisfied(combination, elements, statsEnabled, manager)) {
				if (discoveriesOnly && manager.isFullyDiscovered(combination, this)) {
					continue;
				}
				// Payment happens before the inputs are removed; the returned amount drives the
				// coin animation below.
				int paid = manager.payForDiscovery(combination, this);
				for (PlacedItem oldItem : items) {
					gameView.getItemViews().remove(oldItem);
				}
				Boolean discoveredNew = false;
				int deltaOffset = (int)this.getResources().getDimension(R.dimen.new_items_separator_size);
				// Each result is placed one separator step further right and down than the last,
				// starting one step from the first input. Example: a first input at (200, 300)
				// with a 40 px step gives results at (240, 340), then (280, 380).
				for (int newId : combination.getResultIds()) {
					newStartX = newStartX + deltaOffset;
					newStartY = newStartY + deltaOffset;
					Element item = DiscoveryManager.getElementMap().get(newId);
					PlacedItem newItem = new PlacedItem(item, this, newStartX, newStartY);
					if (newOriginX < 0) {
						newOriginX = newItem.getPosX();
						newOriginY = newItem.getPosY() - newItem.getHeight();
					}
					gameView.getItemViews().add(newItem);
					// A result not yet in the discovered map is appended to the discovered list.
					// Any such result makes the block below save the order and refresh both
					// adapters once for this combination.
					if (!DiscoveryManager.getDiscoveredMap(this).containsKey(newId)) {
						List<Element> discoveredItems = DiscoveryManager.getDiscoveredElements(this);
						discoveredItems.add(item);
						discoveredNew = true;
					}
				}
				if (discoveredNew) {
					DiscoveryManager.saveDiscoveredOrder(this);
					itemsAdapter.invalidateItems();
					itemsAdapter.notifyDataSetChanged();
					categoriesAdapter.resetCategories();
					categoriesAdapter.refresh();
				}
				if (paid > 0) {
					// The origin is in field coordinates, so the layout top is subtracted to place
					// the label in the absolute layout.
					showCoinsAnimation(paid, newOriginX, newOriginY - absoluteLayout.getTop());
				}
				// The sound is chosen by the first result id.
				playSoundEffect(getRawSoundId(combination.getResultIds().get(0)));
				updateCoinsText();
				gameView.saveItems();
				// The like prompt appears once discoveries reach 50 and the rating prompt at 60,
				// each until it is answered; at 60 or more both can be requested.
				int discoveredCount = DiscoveryManager.getDiscoveredMap(this).size();
				if (discoveredCount >= 60 && !preferences.isAppRated()) {
					showDialog(RATE_DIALOG_ID);
				}
				if (discoveredCount >= 50 && !preferences.isFacebookLiked()) {
					showDialog(LIKE_DIALOG_ID);
				}
				break;
			}
		}
    }

	/* Set assigned category caption */
	public void setCategoryCaption(int category) {
		String caption = LocaleNames.getCategoryName(category, this);
		categoryCaptionText.setText(caption);
	}

    /* Redraw game view */
    public void redrawGameView() {
        // lockCanvas returns null while the surface is not ready. In that case the frame is
        // skipped, and unlock is only called for a canvas that was locked.
        synchronized (surfaceHolder) {
            Canvas c = null;
            try {
                c = surfaceHolder.lockCanvas(null);
                if (c != null) {
                    gameView.drawItems(c);
                }
            } finally {
                if (c != null) {
                    surfaceHolder.unlockCanvasAndPost(c);
                }
            }
            // Progress shows the discovered count over all elements, for example 12 / 400.
            int done = DiscoveryManager.getDiscoveredMap(this).size();
            int all = DiscoveryManager.getElementMap().size();
            String progress = Integer.toString(done) + " / " + Integer.toString(all);
            statusText.setText(progress);
        }
    }

	/* Calling then activity closed */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Coins and grid columns are refreshed after every child activity, whatever the result.
        updateCoinsText();
        updateGridColumns();
		// A reset flag is handled first and ends processing, even if the result was not OK: the
		// field is rebuilt, the category is read again and the adapters are refreshed.
		if (DiscoveryManager.getResetFlag()) {
			DiscoveryManager.setResetFlag(false);
			gameView.initItems(itemsGrid.getRight());
			itemsAdapter.setCategory(getSelectedCategory(), true);
			itemsAdapter.notifyDataSetChanged();
			categoriesAdapter.resetCategories();
			categoriesAdapter.setSelectedId(getSelectedCategory());
			categoriesAdapter.refresh();
			redrawGameView();
			return;
		}
		// When hints are enabled, the grid items are rebuilt once; clearing the flag keeps this
		// from happening on later returns.
		if (DiscoveryManager.getHintsEnabled()) {
			DiscoveryManager.setHintsEnabled(false);
			itemsAdapter.invalidateItems();
			itemsAdapter.notifyDataSetChanged();
		}
        if (resultCode != RESULT_OK)
            return;
        // Both the info list and search use this code, and both deliver item ids for
        // addItemsFromIntent.
        if (requestCode == itemInfoRequestCode) {
            addItemsFromIntent(data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// The locale is applied before the layout is inflated, so the strings it loads use the
		// chosen language.
		LocaleNames.applyLocale(getBaseContext());
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.main_activity);
        preferences = new PreferenceStore(this);
        gameView = (MainActivityView) findViewById(R.id.main_activity_view);
        // The game view receives the surface callbacks, and redrawGameView locks this same holder
        // to draw.
        surfaceHolder = gameView.getHolder();
        surfaceHolder.addCallback(gameView);
        gameView.setFocusable(true);
        gameView.setMainActivity(this);
        configButton = (ImageButton) findViewById(R.id.btn_goto_configuration);
        clearButton = (ImageButton) findViewById(R.id.btn_clear_items);
        itemsInfoButton = (ImageButton) findViewById(R.id.btn_show_items_info_list);
        storeButton = (ImageButton) findViewById(R.id.btn_goto_store);
        searchButton = (ImageButton) findViewById(R.id.btn_goto_search);
        statusText = (TextView) findViewById(R.id.main_game_status);
        coinsText = (TextView) findViewById(R.id.main_game_coins);
        itemCaptionText = (TextView) findViewById(R.id.main_item_caption);
        categoryCaptionText = (TextView) findViewById(R.id.main_activity_category_caption);
        absoluteLayout = (AbsoluteLayout) findViewById(R.id.main_activity_absolute_layout);
        movingItemView = (ImageView) findViewById(R.id.main_activity_moving_item);
        movingItemView.setVisibility(View.GONE);
        coinsAnimationView = (TextView) findViewById(R.id.main_activity_coins_animation);
        coinsAnimationView.setVisibility(View.GONE);
		// getSelectedCategory stores a default on first run, so the later calls here return the
		// same id.
		setCategoryCaption(getSelectedCategory());
        itemsGrid = (GridView)findViewById(R.id.main_activity_items);
        itemsAdapter = new ItemAdapter(this);
		itemsAdapter.setCategory(getSelectedCategory(), false);
        itemsGrid.setAdapter(itemsAdapter);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		categoriesView = (RecyclerView) findViewById(R.id.main_activity_categories);
		categoriesView.setLayoutManager(layoutManager);
		// The category adapter receives the item adapter, linking the category strip to the grid.
		categoriesAdapter = new CategoryAdapter(this, itemsAdapter);
		categoriesAdapter.setSelectedId(getSelectedCategory());
		categoriesView.setAdapter(categoriesAdapter);
		UiHelper.applyTextMargins(this, statusText);
		tracker = ((GameApplication) getApplication()).getTracker();
        updateCoinsText();
        updateGridColumns();
        initMediaPlayer();
        gameView.loadItems(itemsGrid.getRight());
        // Returning itemDragged lets the grid handle touches normally until a drag starts; after
        // that the listener consumes the events.
        itemsGrid.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                onItemTouch(v, event);
                return itemDragged;
            }
        });
        configButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, ConfigurationActivity.class);
                startActivityForResult(intent, configRequestCode);
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remove all placed items from main field
                gameView.recycleItems();
                // Saving right after clearing keeps the stored field empty as well.
                gameView.saveItems();
                redrawGameView();
            }
        });
        itemsInfoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, ItemInfoListActivity.class);
				startActivityForResult(intent, itemInfoRequestCode);
			}
		});
        storeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				tracker.send(new HitBuilders.EventBuilder()
						.setCategory("ButtonClick")
						.setAction("Goto store button click")
						.build());
                Intent intent = new Intent(MainActivity.this, StoreActivity.class);
                startActivityForResult(intent, storeRequestCode);
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SearchActivity.class);
                startActivityForResult(intent, itemInfoRequestCode);
            }
        });
        new PreferenceStore(this).markVersion();
		rewardPending = false;
		// The rewarded ad instance is created here; it is first requested from onResume, which
		// runs after onCreate.
		rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
		rewardedVideoAd.setRewardedVideoAdListener(this);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case LIKE_DIALOG_ID:
				dialog = createLikeDialog();
                break;
            case RATE_DIALOG_ID:
                dialog = createRateDialog();
                break;
			case GUIDE_DIALOG_ID:
				dialog = UiHelper.createGuideDialog(this);
				break;
            default:
                dialog = null;
        }
        return dialog;
    }

    @Override
    public void onDestroy() {
        // Frees the shared sound player; playSoundEffect must not be called after this.
        mediaPlayer.release();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateCoinsText();
        // Each resume requests an ad only if the five-minute interval has passed.
        checkRewardedVideo(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        PreferenceStore store = new PreferenceStore(this);
        // The guide dialog is requested on every start while the preference asks for it.
        if (store.isShowGuideDialog()) {
            showDialog(GUIDE_DIALOG_ID);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping saves the selected category and the placed items, so they survive the process
        // being killed.
        preferences.setSelectedCategory(categoriesAdapter.getSelectedId());
        gameView.saveItems();
    }

	/* Handle touch on main field */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int historyCount;
        boolean mustSave;

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Field touches are passed straight to the game view in the activity's coordinates.
            gameView.pressAt((int) event.getX(), (int) event.getY());
            break;
        case MotionEvent.ACTION_UP:
            // releaseAt reports whether the field changed; items are saved only then.
            mustSave = gameView.releaseAt((int) event.getX(), (int) event.getY());
            if (mustSave)
                gameView.saveItems();
            break;
        case MotionEvent.ACTION_MOVE:
            // Moves use the most recent historical sample rather than the current point, and an
            // event with no history is ignored.
            historyCount = event.getHistorySize() - 1;
            if (historyCount < 0)
                break;
            gameView.dragTo((int) event.getHistoricalX(historyCount),
                    (int) event.getHistoricalY(historyCount));
            break;
        default:
            // Other actions are not consumed and skip the redraw.
            return false;
        }
        redrawGameView();
        return true;
    }
}
