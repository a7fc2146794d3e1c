/*
 * Shows one element, given as the "item_id" extra: its image and category, the first combination
 * that produces it, and, once the element is discovered, the combinations it goes into whose parts
 * are all discovered. onCreate loads the element, its recipes and two flags, isKnown (discovered)
 * and isUnlocked (bought), then fills the header and the recipes. The unlock dialog spends coins,
 * records the id, sets isUnlocked and rebuilds the recipes so the ingredient images appear. Recipe
 * rows are assembled from item, plus and equals cells, all inflated from item_recipe_layout with
 * one child revealed.
 */
package com.sollatra.alchemydiscovery;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.HashSet;

public class ItemInfoActivity extends Activity {
    private Element item;
    /**
     * True once the id is in the saved known ids, either from an earlier visit or from paying in
     * the unlock dialog.
     */
    private Boolean isUnlocked;
    /**
     * True when the element is in the discovered map; it decides whether results, the "=" sign and
     * the used-in recipes are shown.
     */
    private Boolean isKnown;
    private CombinationGroup recipes;
    private TextView coinsText;
    private Button unlockButton;

    private Dialog createUnlockDialog() {
        final PreferenceStore preferences = new PreferenceStore(this);
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        final Activity activity = this;

        b.setTitle(getResources().getString(R.string.unlock_recipe));
        LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.unlock_recipe_layout, null);
        TextView coinsView = (TextView) view.findViewById(R.id.unlock_recipe_total_coins);
        TextView priceView = (TextView) view.findViewById(R.id.unlock_recipe_price);
        CoinManager manager = new CoinManager();

        coinsView.setText(getResources().getString(R.string.game_coins) + " : " + preferences.getGameCoins());

        // The price comes from the first producing combination, so the element must have at least
        // one; get(0) throws on an empty list. onPrepareDialog computes the price the same way.
        final int cost = manager.getCost(recipes.getProducedBy().get(0));

        priceView.setText(getResources().getString(R.string.unlock_coins_cost) + " : " + cost);
        b.setView(view);
        b.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }
        );
        b.setPositiveButton(getResources().getString(R.string.unlock), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // isUnlocked is set before populateRecipes so that the rebuilt row shows
                        // the ingredient images.
                        isUnlocked = true;

                        // The id is added only when it is missing, so paying again does not
                        // duplicate it; saveKnownIds then persists the updated collection.
                        if (!DiscoveryManager.loadKnownIds(activity).contains(item.getId())) {
                            DiscoveryManager.loadKnownIds(activity).add(item.getId());
                            DiscoveryManager.saveKnownIds(activity);
                        }

                        // The balance is clamped at 0, so 30 coins against a cost of 50 would
                        // store 0.
                        int balance = preferences.getGameCoins() - cost;

                        if (balance < 0) balance = 0;

                        preferences.setGameCoins(balance);
                        populateRecipes();
                        dialog.dismiss();

                        // Placing the "-cost" label is best-effort: any exception is caught after
                        // the coins are spent and the recipe is shown, so the purchase stands.
                        try {
                            int[] xy = new int[2];
                            int x, y;
                            AbsoluteLayout layout = (AbsoluteLayout) findViewById(R.id.main_activity_absolute_layout);

                            unlockButton.getLocationInWindow(xy);
                            // x is the button's horizontal centre. y is the button's top in window
                            // coordinates, moved into the layout's space and raised by half the
                            // button height: a top of 800, height of 100 and layout top of 50 give
                            // 800 − 50 − 50 = 700.
                            x = xy[0] + unlockButton.getWidth() / 2;
                            y = xy[1] - layout.getTop() - unlockButton.getHeight() / 2;

                            showCoinsAnimation(cost, x, y);
                        }catch (Exception ex){}
                    }
                }
        );
        return b.create();
    }


    /**
     * Builds one cell: the element's image, plus an "NX" label when it appears N times, such as
     * "3X". Unknown elements get the shared not-discovered image; known ones use the resource
     * named by their lowercase name.
     */
    private LinearLayout createItemView(int elementId, int count, LayoutInflater inflater, Boolean known) {
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.item_recipe_layout, null);
        TextView countView = (TextView) linearLayout.findViewById(R.id.item_recipe_count);
        ImageView imageView = (ImageView) linearLayout.findViewById(R.id.item_recipe_image);
        Element element = DiscoveryManager.getElementMap().get(elementId);

        if (count > 1) {
            countView.setVisibility(View.VISIBLE);
            countView.setText(Integer.toString(count) + "X");
        }

        imageView.setVisibility(View.VISIBLE);

        String elementName;

        if (known) {
            elementName = element.getName().toLowerCase();
        } else {
            elementName = UiHelper.getNotDiscoveredKey();
        }

        imageView.setImageBitmap(UiHelper.decodeNamedResource(elementName, getPackageName(), getResources()));

        return linearLayout;
    }

    /**
     * Reuses the item cell layout but reveals only its plus sign.
     */
    private LinearLayout createPlusView(LayoutInflater inflater) {
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.item_recipe_layout, null);
        TextView plusView = (TextView) linearLayout.findViewById(R.id.item_recipe_plus);
        plusView.setVisibility(View.VISIBLE);

        return linearLayout;
    }

    /**
     * Places the cells from createRecipeViews in one horizontal row sized to its content.
     */
    private LinearLayout createRecipeLayout(Combination c, Boolean known) {
        LinearLayout layout = new LinearLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(params);

        for (LinearLayout view : createRecipeViews(c, getLayoutInflater(), known))
            layout.addView(view);

        return layout;
    }

    /**
     * True only when every ingredient and every result is already discovered; a combination with
     * no ids counts as known.
     */
    private Boolean areIngredientsKnown(Combination c) {
        for (Integer i : c.getIngredientIds())
            if (!DiscoveryManager.getDiscoveredMap(this).containsKey(i)) return false;

        for (Integer i : c.getResultIds())
            if (!DiscoveryManager.getDiscoveredMap(this).containsKey(i)) return false;

        return true;
    }

    /**
     * Ingredients show real images when the element is known or bought; the "=" and result cells
     * follow only when it is known. A bought but undiscovered element therefore shows its
     * ingredients and no result, while one neither known nor bought shows only not-discovered
     * ingredient images.
     */
    private ArrayList<LinearLayout> createRecipeViews(Combination c, LayoutInflater inflater, Boolean known) {
        ArrayList<LinearLayout> views = new ArrayList<LinearLayout>();

        views.addAll(createItemViews(c.getIngredientIds(), inflater, known || isUnlocked));

        if (!known) return views;

        views.add(createEqualityView(inflater));
        views.addAll(createItemViews(c.getResultIds(), inflater, known));

        return views;
    }

    /**
     * Merges repeated ids into one counted cell, keeps first-seen order and puts a plus cell
     * between cells. For example, [3, 3, 5] gives a "2X" cell for 3, a plus cell, then a cell for
     * 5. An empty list gives no cells.
     */
    private ArrayList<LinearLayout> createItemViews(ArrayList<Integer> ids, LayoutInflater inflater, Boolean known) {
        HashSet<Integer> processedIds = new HashSet<Integer>();
        ArrayList<LinearLayout> views = new ArrayList<LinearLayout>();

        for(Integer id : ids) {
            int elementId = id;

            if (processedIds.contains(elementId)) continue;

            processedIds.add(elementId);

            int count = UiHelper.countOccurrences(elementId, ids);

            if (views.size() > 0)
                views.add(createPlusView(inflater));

            views.add(createItemView(elementId, count, inflater, known));
        }

        return views;
    }

    /**
     * Shows "-coins" at (x, y) and starts both animators together: over 2000 ms the text fades
     * from opaque to clear while rising by twice max_item_size. Afterwards the view stays visible
     * at zero alpha.
     */
    private void showCoinsAnimation(int coins, int x, int y) {
        coinsText.setText("-" + Integer.toString(coins));
        coinsText.setX(x);
        coinsText.setY(y);

        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(coinsText,
                View.ALPHA, 1, 0);
        ObjectAnimator positionAnimator = ObjectAnimator.ofFloat(coinsText,
                View.Y, y, y - 2 * getResources().getDimension(R.dimen.max_item_size));

        alphaAnimator.setDuration(2000);
        positionAnimator.setDuration(2000);

        alphaAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        coinsText.setVisibility(View.VISIBLE);
        alphaAnimator.start();
        positionAnimator.start();
    }

    private LinearLayout createEqualityView(LayoutInflater inflater) {
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.item_recipe_layout, null);
        TextView equalityView = (TextView) linearLayout.findViewById(R.id.item_recipe_equality);

        equalityView.setVisibility(View.VISIBLE);

        return linearLayout;
    }

    /**
     * The item image is the element's own only once it is discovered. The category comes from
     * DiscoveryManager.findHint, and its image is the resource named "category_" plus the
     * lowercase category name. Both captions are localized names looked up by id.
     */
    private void populateViews() {
        ImageView itemImage = (ImageView) findViewById(R.id.item_info_item_image);
        ImageView categoryImage = (ImageView) findViewById(R.id.item_info_category_image);
        TextView itemCaption = (TextView) findViewById(R.id.item_info_item_caption);
        TextView categoryCaption = (TextView) findViewById(R.id.item_info_category_caption);

        Category category = DiscoveryManager.findHint(item.getId());
        String itemImageName;
        String categoryImageName = "category_" + category.getName().toLowerCase();

        if (DiscoveryManager.getDiscoveredMap(this).containsKey(item.getId()))
            itemImageName = item.getName().toLowerCase();
        else
            itemImageName = UiHelper.getNotDiscoveredKey();

        Bitmap itemBitmap = UiHelper.decodeNamedResource(itemImageName, getPackageName(), getResources());
        Bitmap categoryBitmap = UiHelper.decodeNamedResource(categoryImageName, getPackageName(), getResources());

        String itemName = LocaleNames.getItemName(item.getId(), this);
        String categoryName = LocaleNames.getCategoryName(category.getId(), this);

        itemCaption.setText(itemName);
        categoryCaption.setText(categoryName);
        itemImage.setImageBitmap(itemBitmap);
        categoryImage.setImageBitmap(categoryBitmap);
    }

    /**
     * Runs from onCreate and again after an unlock. The produced-by holder is emptied before
     * adding, so the rerun replaces the row rather than stacking a second one. For undiscovered
     * elements the used-in section is hidden and nothing more is built.
     */
    private void populateRecipes() {
        ArrayList<Combination> producedBy = recipes.getProducedBy();
        ArrayList<Combination> usedIn = recipes.getUsedIn();

        // With the element discovered or bought, nothing is left to pay for, so the unlock panel
        // is removed.
        if (isKnown || isUnlocked)
            findViewById(R.id.item_info_unlock_recipe_content).setVisibility(View.GONE);

        if (producedBy.size() > 0) {
            LinearLayout producedByHolder = (LinearLayout) findViewById(R.id.item_info_final_items_recipe);

            producedByHolder.removeAllViews();
            producedByHolder.addView(createRecipeLayout(producedBy.get(0), isKnown));
        }

        if (!isKnown) {
            findViewById(R.id.item_info_first_items_info).setVisibility(View.GONE);
            return;
        }

        for (Combination r : usedIn)
            if (areIngredientsKnown(r))
                ((LinearLayout) findViewById(R.id.item_info_first_items_recipe)).addView(createRecipeLayout(r, true));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LocaleNames.applyLocale(getBaseContext());

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.item_info_activity);

        UiHelper.applyPageBackground(this, findViewById(R.id.item_info_root));

        UiHelper.applyScreenMargins(
                this,
                (LinearLayout) this.findViewById(R.id.item_info_content_layout));

        // The starting intent must carry extras. A missing "item_id" reads as 0, and whichever id
        // results must exist in the element map, because item is used right away.
        Bundle b = getIntent().getExtras();
        int itemId = b.getInt("item_id");

        item = DiscoveryManager.getElementMap().get(itemId);
        isKnown = DiscoveryManager.getDiscoveredMap(this).containsKey(item.getId());
        recipes = DiscoveryManager.getCombinationMap().get(item.getId());
        isUnlocked = DiscoveryManager.loadKnownIds(this).contains(item.getId());

        coinsText = (TextView) findViewById(R.id.item_info_activity_coins_animation);
        // Stays hidden until showCoinsAnimation places and reveals it.
        coinsText.setVisibility(View.GONE);

        populateViews();
        populateRecipes();

        unlockButton = (Button) findViewById(R.id.item_info_unlock_recipe);

        final ImageButton backButton = (ImageButton) findViewById(R.id.item_info_back);

        unlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog(1);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");

        PreferenceStore pref = new PreferenceStore(this);
        AdView mAdView = (AdView) findViewById(R.id.item_info_ad_view);

        // Banner ads load only while items are not unlocked in preferences; otherwise the ad view
        // is removed from the layout.
        if (!pref.isItemsUnlocked()) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            mAdView.loadAd(adRequest);
        } else {
            mAdView.setVisibility(View.GONE);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 1:
                return createUnlockDialog();
            default:
                return null;
        }
    }

    /**
     * Unlike onCreateDialog, this runs before every showing of the unlock dialog. It disables OK
     * when the cost exceeds the current coins, for example a cost of 50 against 30 coins.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case 1:
                final AlertDialog dlg = (AlertDialog) dialog;
                final Button ok = dlg.getButton(AlertDialog.BUTTON_POSITIVE);

                PreferenceStore preferences = new PreferenceStore(this);
                CoinManager manager = new CoinManager();
                final int cost = manager.getCost(recipes.getProducedBy().get(0));

                if (cost > preferences.getGameCoins())
                    ok.setEnabled(false);
        }
    }

}
