/*
 * Feeds a RecyclerView with one square icon per category and tracks which category is selected.
 * The category list is loaded lazily from DiscoveryManager and cached until resetCategories clears
 * it; refresh then makes the view ask for it again. Tapping an icon moves the selected state to
 * that icon and updates the caption on the host activity. It then points the ItemAdapter at the
 * tapped category and tells it to redraw. Selection is held two ways: as an id, which survives
 * rebinding, and as the last selected view, which the click handler unselects directly.
 */
package com.sollatra.alchemydiscovery;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter {
    private Activity activity;
    private int backgroundRes;
    /**
     * Last view marked selected; the click handler clears its selected state before selecting the
     * tapped one.
     */
    private View selectedView;
    /**
     * Category id whose row binds as selected; -1 until setSelectedId or a tap changes it.
     */
    private int selectedId = -1;
    private ItemAdapter itemAdapter;
    private ArrayList<Category> categories;

    public CategoryAdapter(Activity activity, ItemAdapter itemAdapter) {
        this.activity = activity;
        this.backgroundRes = R.drawable.category_background;
        this.itemAdapter = itemAdapter;
    }

    /**
     * Loads the list on first use and then returns the same list, so count and positions agree
     * between calls until resetCategories sets it back to null.
     */
    private ArrayList<Category> getCategories() {
        if (this.categories != null) return this.categories;
        this.categories = DiscoveryManager.listAvailableCategories(this.activity);
        return this.categories;
    }

    @Override
    public int getItemCount() {
        return getCategories().size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return this.createHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindCategory((CategoryHolder) holder, position);
    }

    public void bindCategory(CategoryHolder holder, final int position) {
        // Extract key from object
        Category category = this.getCategories().get(position);
        String name = category.getName();
        // The icon resource name comes from the category name, e.g. a category named Water looks
        // up category_water.
        String key = "category_" + name.toLowerCase();
        Bitmap bitmap = UiHelper.decodeNamedResource(key, this.activity.getPackageName(), this.activity.getResources());
        holder.icon.setImageBitmap(bitmap);
        // Get size in pixels
        int size = (int)this.activity.getResources().getDimension(R.dimen.category_item_size);
        // getDimension returns pixels as a float; both casts truncate, e.g. 48.75 becomes 48.
        int padding = (int)this.activity.getResources().getDimension(R.dimen.category_item_padding);
        holder.icon.setPadding(padding, padding, padding, padding);
        // The icon is the item view itself (see CategoryHolder), so padding, size and background
        // all land on one view.
        holder.icon.setLayoutParams(new Gallery.LayoutParams(size, size));
        holder.itemView.setBackgroundResource(this.backgroundRes);
        // Reapplies the selected state from selectedId on every bind, since a recycled view may
        // still carry the state of the row it showed before.
        if (this.getCategories().get(position).getId() != this.getSelectedId()) {
            holder.itemView.setSelected(false);
        }
        else {
            holder.itemView.setSelected(true);
            this.selectedView = holder.itemView;
        }
        // The listener captures the position from this bind and reads the category at that index
        // of the cached list when tapped.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CategoryAdapter.this.selectedView != null) {
                    CategoryAdapter.this.selectedView.setSelected(false);
                }
                v.setSelected(true);
                CategoryAdapter.this.selectedView = v;
                Category category = CategoryAdapter.this.getCategories().get(position);
                // After reading the id, the host is cast to MainActivity to set its caption, so
                // this adapter only works when created with a MainActivity.
                int categoryId = category.getId();
                ((MainActivity)CategoryAdapter.this.activity).setCategoryCaption(categoryId);
                CategoryAdapter.this.setSelectedId(categoryId);
                // force is false, so tapping the category that is already current keeps the
                // ItemAdapter's cached items; only a different id clears them before the redraw.
                CategoryAdapter.this.itemAdapter.setCategory(categoryId, false);
                CategoryAdapter.this.itemAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Every row is a bare PressableView built in code, and viewType plays no part because all rows
     * look alike.
     */
    public CategoryAdapter.CategoryHolder createHolder(ViewGroup viewGroup, int viewType) {
        PressableView view = new PressableView(this.activity);
        return new CategoryAdapter.CategoryHolder(view);
    }

    public class CategoryHolder extends RecyclerView.ViewHolder {
        public PressableView icon;

        /**
         * The item view doubles as the icon, so itemView and icon are the same object.
         */
        public CategoryHolder(View itemView) {
            super(itemView);
            this.icon = (PressableView) itemView;
        }
    }

    public void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
    }

    public int getSelectedId() {
        return this.selectedId;
    }

    public void resetCategories() {
        // Only drops the cache; nothing reloads until the adapter is next queried, e.g. through
        // refresh.
        this.categories = null;
    }

    /**
     * Makes the category bar ask for its list again, which reloads it after resetCategories.
     */
    public void refresh() {
        notifyDataSetChanged();
    }
}
