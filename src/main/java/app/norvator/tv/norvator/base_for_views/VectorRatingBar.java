/*
 * A rating bar that draws its stars from vector resources and shrinks itself when it does not fit
 * inside its parent. The constructor installs a layered progress drawable and records the width of
 * one star tile by drawing the star vector onto a bitmap. onMeasure sets the width to that tile
 * width times the star count. After each measure it posts a check that compares this width with
 * the room left inside the parent. If the stars overflow, it applies a uniform scale anchored at
 * the left edge.
 */
package app.norvator.tv.norvator.base_for_views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.appcompat.R;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import tv.norvator.norvator_components.DrawableHelper;

public class VectorRatingBar extends AppCompatRatingBar {

    /**
     * Pixel width of one drawn star, set once during construction and multiplied by the star count
     * in onMeasure.
     */
    private int tileWidth;

    public VectorRatingBar(@NonNull Context context) {
        this(context, null);
    }

    public VectorRatingBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Falls back to the AppCompat rating bar style attribute.
        this(context, attrs, R.attr.ratingBarStyle);
    }

    public VectorRatingBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initRatingDrawables();
    }

    private void initRatingDrawables() {
        LayerDrawable ratingDrawable = DrawableHelper.createRatingLayers(
                getResources(),
                nl.streamgroup.skylinkcz.R.drawable.button_rating_star,
                nl.streamgroup.skylinkcz.R.drawable.button_rating_star_focused
        );

        BitmapDrawable starDrawable = toBitmapDrawable(
                VectorDrawableCompat.create(
                        getResources(),
                        nl.streamgroup.skylinkcz.R.drawable.button_rating_star,
                        null
                )
        );
        tileWidth = starDrawable.getBitmap().getWidth();
        setProgressDrawable(ratingDrawable);
    }

    private BitmapDrawable toBitmapDrawable(Drawable vectorDrawable) {
        // The vector must report a positive intrinsic width and height, because
        // Bitmap.createBitmap rejects zero or negative sizes.
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(),
                vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        vectorDrawable.draw(canvas);

        return new BitmapDrawable(getResources(), bitmap);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // For example, 5 stars of 24 px give 120 px, which resolveSizeAndState then fits to the
        // parent's spec while the height from super is kept.
        int desiredWidth = tileWidth * getNumStars();
        setMeasuredDimension(resolveSizeAndState(desiredWidth, widthMeasureSpec, 0),
                getMeasuredHeight());

        // Runs after every measure pass, and only when the parent is a View.
        if (getParent() instanceof View) {
            postAlignToParent((View) getParent(), desiredWidth);
        }
    }

    private void postAlignToParent(@NonNull View parent, int desiredWidth) {
        // Posted so the check runs after layout, when getRight and getLeft hold real positions.
        post(() -> checkOverflow(parent, desiredWidth));
    }

    private void checkOverflow(@NonNull View parent, int desiredWidth) {
        // Width from this view's left position to the parent's right edge minus its right padding;
        // for example, 300 - 20 - 200 = 80.
        int availableWidth = parent.getRight() - parent.getPaddingRight() - getLeft();
        if (availableWidth < desiredWidth) {
            applyScale(desiredWidth, availableWidth);
        }
    }

    private void applyScale(int desiredWidth, int availableWidth) {
        int overflowWidth = desiredWidth - availableWidth;
        float scale = computeScale(desiredWidth, overflowWidth);
        // Pivot at x = 0 keeps the first star in place, and the matching Y scale keeps the stars'
        // aspect ratio.
        setPivotX(0);
        setScaleX(scale);
        setScaleY(scale);
    }

    private float computeScale(int desiredWidth, int overflowWidth) {
        // This equals availableWidth / desiredWidth; for example, desired 120 and overflow 40 give
        // 80 / 120 ≈ 0.67.
        return (float) (desiredWidth - overflowWidth) / desiredWidth;
    }

}
