/*
 * A RecyclerView that reports to an EmptyLayout parent whether its adapter holds any data, sizes
 * grid columns from its measured width, and orders grid layout animations. A RefreshObserver is
 * registered on the adapter when the view is attached or an adapter is set, and removed on detach
 * or replacement; each data change calls updateEmptyState. With a GridLayoutManager, span sizes
 * come from the adapter as a GridSpanAdapter, and onMeasure resets the span count from the width
 * and the values given to setPosterOptions.
 */
package app.norvator.tv.norvator.base_for_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.GridLayoutAnimationController;

import androidx.annotation.Dimension;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.norvator.tv.norvator.common.ui.DeviceScreen;
import app.norvator.tv.norvator.openx.GridSpanAdapter;
import app.norvator.tv.norvator.tv.poster.PosterType;

import tv.norvator.norvator_components.EmptyLayout;

public class EmptyableRecyclerView extends RecyclerView {

    /**
     * Last emptiness state sent to the parent. It starts false, so the first update with zero
     * items sends setEmpty(true).
     */
    private boolean isEmpty;

    /**
     * The observer currently registered on the adapter, or null when there is none. attachObserver
     * checks it so that at most one is registered.
     */
    private AdapterDataObserver viewRefresher;

    private int recommendedWidth;

    @Nullable
    private PosterType posterType;

    /**
     * Any insert, remove, change or full refresh recomputes emptiness; moves are not handled
     * because they leave the item count unchanged.
     */
    private static class RefreshObserver extends AdapterDataObserver {

        private final EmptyableRecyclerView view;

        RefreshObserver(final EmptyableRecyclerView view) {
            this.view = view;
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            view.updateEmptyState();
        }

        @Override
        public void onChanged() {
            view.updateEmptyState();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            view.updateEmptyState();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            view.updateEmptyState();
        }
    }

    private void updateEmptyState() {
        Adapter adapter = getAdapter();

        // No adapter counts as zero items. A GridSpanAdapter is measured by getDataCount instead
        // of getItemCount.
        int count = adapter == null ? 0 : (adapter instanceof GridSpanAdapter ? ((GridSpanAdapter) adapter).getDataCount() : adapter.getItemCount());

        // The parent is told only when emptiness flips: going from 3 to 5 items sends nothing,
        // while going from 1 to 0 sends setEmpty(true).
        if ((count <= 0) != isEmpty) {
            isEmpty = count <= 0;

            ViewParent parent = getParent();
            // Without an EmptyLayout parent the state is still tracked but nothing is shown.
            if (parent instanceof EmptyLayout) {
                ((EmptyLayout) parent).setEmpty(isEmpty);
            }
        }
    }

    public EmptyableRecyclerView(@NonNull Context context) {
        super(context);
    }

    public EmptyableRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context,attrs);
    }

    public EmptyableRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachObserver(getAdapter());
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering before super runs keeps the adapter from holding this view after detach;
        // onAttachedToWindow registers again.
        detachObserver(getAdapter());
        super.onDetachedFromWindow();
    }

    private void attachObserver(Adapter adapter) {
        if (adapter != null && viewRefresher == null) {
            adapter.registerAdapterDataObserver(viewRefresher = new RefreshObserver(this));
        }
    }

    private void detachObserver(Adapter adapter) {
        // viewRefresher is cleared only after it has actually been unregistered.
        if (adapter != null && adapter.hasObservers() && viewRefresher != null) {
            adapter.unregisterAdapterDataObserver(viewRefresher);
            viewRefresher = null;
        }
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        // The observer is removed from the old adapter before super replaces it and added to the
        // new one. Swapping adapters fires no data callback, so emptiness is then recomputed
        // directly.
        detachObserver(getAdapter());
        super.setAdapter(adapter);
        attachObserver(adapter);
        updateEmptyState();
    }

    public int getScrollPosition() {
        LayoutManager layoutManager = getLayoutManager();
        // GridLayoutManager is a LinearLayoutManager, so both branches behave alike. Any other
        // manager gives 0.
        if (layoutManager instanceof GridLayoutManager) {
            return ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
        } else if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        } else
            return 0;
    }

    public void setScrollPosition(int pos) {
        LayoutManager layoutManager = getLayoutManager();
        // With any other layout manager the call does nothing.
        if (layoutManager instanceof GridLayoutManager) {
            layoutManager.scrollToPosition(pos);
        } else if (layoutManager instanceof LinearLayoutManager) {
            layoutManager.scrollToPosition(pos);
        }
    }

    /**
     * Ignored unless the parent is an EmptyLayout.
     */
    public void setEmptyText(@StringRes int text) {
        ViewParent parent = getParent();
        if (parent instanceof EmptyLayout) {
            ((EmptyLayout) parent).setEmptyText(text);
        }
    }

    public void setEmptyText(@Nullable CharSequence text) {
        ViewParent parent = getParent();
        if (parent instanceof EmptyLayout) {
            ((EmptyLayout) parent).setEmptyText(text);
        }
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        if (layout instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) layout;
            super.setLayoutManager(layout);
            // The lookup fetches the adapter on every call, so whenever a grid manager is in use
            // the adapter must be a GridSpanAdapter.
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return ((GridSpanAdapter) getAdapter()).getSpanSize(position, gridManager);
                }
            });
        } else {
            super.setLayoutManager(layout);
        }
    }

    @Override
    protected void attachLayoutAnimationParameters(View child, ViewGroup.LayoutParams params, int index, int count) {
        // Without an adapter the default parameters from super are used.
        if (getAdapter() != null) {
            GridLayoutAnimationController.AnimationParameters animationParams
                    = (GridLayoutAnimationController.AnimationParameters) params.layoutAnimationParameters;

            if (animationParams == null) {
                animationParams = new GridLayoutAnimationController.AnimationParameters();
                params.layoutAnimationParameters = animationParams;
            }

            // A layout manager other than a grid counts as one column, so each child gets its own
            // row.
            int columnsCount = 1;
            if (getLayoutManager() instanceof GridLayoutManager)
                columnsCount = ((GridLayoutManager) getLayoutManager()).getSpanCount();

            animationParams.count = count;
            animationParams.index = index;
            animationParams.columnsCount = columnsCount;
            animationParams.rowsCount = count / columnsCount;

            // positions are counted from the last child so the grid animation runs from the end
            final int invertedIndex = count - 1 - index;
            // Example with count 6 and 3 columns, which gives 2 rows: index 5 has inverted 0, so
            // column 2, row 1; index 0 has inverted 5, so column 0, row 0.
            animationParams.column = columnsCount - 1 - (invertedIndex % columnsCount);
            animationParams.row = animationParams.rowsCount - 1 - invertedIndex / columnsCount;
        } else {
            super.attachLayoutAnimationParameters(child, params, index, count);
        }
    }

    /**
     * Returns this so calls can be chained. The values take effect at the next measure; until they
     * are set, the width is 0 and the type is null.
     */
    public EmptyableRecyclerView setPosterOptions(@Dimension int recommendedWith, @Nullable PosterType posterType) {
        this.recommendedWidth = recommendedWith;
        this.posterType = posterType;
        return this;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // The span count depends on getMeasuredWidth, so it is set after super.onMeasure and
        // recomputed on every measure pass.
        super.onMeasure(widthSpec, heightSpec);
        LayoutManager lm = getLayoutManager();
        if (lm instanceof GridLayoutManager)
            ((GridLayoutManager) lm).setSpanCount(DeviceScreen.computeSpanCount(getContext(), getMeasuredWidth(), recommendedWidth, posterType));
    }


}
