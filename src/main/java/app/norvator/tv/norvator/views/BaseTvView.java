package app.norvator.tv.norvator.views;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.IdRes;

import app.norvator.tv.norvator.base_for_views.EmptyableRecyclerView;
import nl.streamgroup.skylinkcz.R;

/**
 * Base of the pages shown in tabs and lists: a frame with a list that knows when it is empty and an
 * optional progress indicator. A page gets its arguments as a Bundle; a newer Bundle and the saved
 * state come through {@link #onBundleUpdate}, {@link #onSaveState} and {@link #onRestoreState}.
 */
public class BaseTvView extends FrameLayout {

    private EmptyableRecyclerView recycler;
    private View progress;

    public BaseTvView(Context context, Bundle args) {
        super(context);
    }

    /** Takes the list (id {@code recyclerId}) and the progress indicator ({@code progressBar}, if any) of {@code root}. */
    protected void assignViews(View root, @IdRes int recyclerId) {
        recycler = root.findViewById(recyclerId);
        progress = root.findViewById(R.id.progressBar);
    }

    public EmptyableRecyclerView getRecycler() {
        return recycler;
    }

    public void setInProgress(boolean inProgress) {
        if (progress != null) progress.setVisibility(inProgress ? VISIBLE : GONE);
    }

    public void setTextOnEmptyList(String text) {
        recycler.setEmptyText(text);
    }

    public void onBundleUpdate(Bundle args) {
    }

    public void onSaveState(Bundle state) {
    }

    public void onRestoreState(Bundle savedState) {
    }
}
