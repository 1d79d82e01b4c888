/*
 * Configures a RecyclerView through chained calls that each return the helper. setPosterSize
 * derives the poster width from a height dimen and a float ratio and installs a grid starting at
 * one column. For an EmptyableRecyclerView it also passes on the width and the orientation.
 * setSpacing adds equal offsets around every item, and setItemSize does the same as setPosterSize.
 */
package app.norvator.tv.norvator.common.ui;

import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.norvator.tv.norvator.base_for_views.EmptyableRecyclerView;
import app.norvator.tv.norvator.tv.poster.PosterType;

/** Lays a list out as a grid of posters of a given size, with a given spacing around each. */
public class RecyclerLayoutHelper<T extends RecyclerView> {

    private final T recycler;

    public RecyclerLayoutHelper(T recycler) {
        this.recycler = recycler;
    }

    /** Posters {@code heightRes} high and {@code aspectRatioRes} (width / height, a float dimen) wide: as many columns as fit. */
    public RecyclerLayoutHelper<T> setPosterSize(@DimenRes int aspectRatioRes, @DimenRes int heightRes) {
        TypedValue ratio = new TypedValue();
        recycler.getResources().getValue(aspectRatioRes, ratio, true);
        int height = recycler.getResources().getDimensionPixelSize(heightRes);
        // Width is height times ratio, rounded: a 200 px height with ratio 1.5 gives 300 px. A
        // ratio of at least 1 counts as landscape, and below 1 as portrait.
        int width = Math.round(height * ratio.getFloat());
        recycler.setLayoutManager(new GridLayoutManager(recycler.getContext(), 1));
        if (recycler instanceof EmptyableRecyclerView) {
            ((EmptyableRecyclerView) recycler).setPosterOptions(width, ratio.getFloat() >= 1f ? PosterType.LANDSCAPE : PosterType.PORTRAIT);
        }
        return this;
    }

    public RecyclerLayoutHelper<T> setItemSize(@DimenRes int aspectRatioRes, @DimenRes int heightRes) {
        return setPosterSize(aspectRatioRes, heightRes);
    }

    public RecyclerLayoutHelper<T> setSpacing(@DimenRes int spacingRes) {
        final int spacing = recycler.getResources().getDimensionPixelSize(spacingRes);
        recycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Each item gets the spacing on all four sides, so neighbours end up two spacings
                // apart; calling setSpacing again adds another decoration whose offsets add to
                // these.
                outRect.set(spacing, spacing, spacing, spacing);
            }
        });
        return this;
    }
}
