package app.norvator.tv.norvator.openx;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** A grid's adapter: how many of its items are data (not ads) and how many columns an item spans. */
public abstract class GridSpanAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public int getDataCount() {
        return getItemCount();
    }

    public int getSpanSize(int position, GridLayoutManager manager) {
        return 1;
    }
}
