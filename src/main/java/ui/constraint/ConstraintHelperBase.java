package ui.constraint;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.c_2;

import u.k_2;

/**
 * A helper that can copy its own visibility and elevation to the views it references in the parent
 * ConstraintLayout.
 */
public abstract class ConstraintHelperBase extends c_2 {
    public boolean applyElevation;
    public boolean applyVisibility;

    public ConstraintHelperBase(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public final void e(ConstraintLayout constraintLayout) {
        d(constraintLayout);
    }

    @Override
    public void g(AttributeSet attributeSet) {
        super.g(attributeSet);
        if (attributeSet != null) {
            TypedArray obtainStyledAttributes = getContext().obtainStyledAttributes(attributeSet, Styleables.layoutAttrs);
            int indexCount = obtainStyledAttributes.getIndexCount();
            for (int i = 0; i < indexCount; i++) {
                int index = obtainStyledAttributes.getIndex(i);
                // These indexes follow the order of Styleables.layoutAttrs. Reordering that array
                // changes which attribute sets each flag. With no attributes, both flags stay
                // false.
                if (index == 6) {
                    this.applyVisibility = true;
                } else if (index == 22) {
                    applyElevation = true;
                }
            }
            // Recycle only after the loop, since getIndex reads from this TypedArray.
            obtainStyledAttributes.recycle();
        }
    }

    public void onPreLayout(k_2 widget, int i, int i2) {
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (applyVisibility || applyElevation) {
            ViewParent parent = getParent();
            // Nothing is copied unless the direct parent is a ConstraintLayout.
            if (parent instanceof ConstraintLayout) {
                ConstraintLayout constraintLayout = (ConstraintLayout) parent;
                int visibility = getVisibility();
                float elevation = getElevation();
                for (int i = 0; i < b; i++) {
                    int i2 = a[i];
                    View view = constraintLayout.a.get(i2);
                    // Ids with no matching view in the parent are skipped.
                    if (view != null) {
                        if (applyVisibility) {
                            view.setVisibility(visibility);
                        }
                        // Elevation adds to the view's current translationZ and is not set, so
                        // each attach adds it again. For example, elevation 4 on a view at 2 gives
                        // 6, and a second attach gives 10. Zero or negative elevation is ignored.
                        if (applyElevation && elevation > 0.0f) {
                            view.setTranslationZ(view.getTranslationZ() + elevation);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void setElevation(float f) {
        super.setElevation(f);
        ViewParent parent = getParent();
        // Only a ConstraintLayout parent triggers d. The null check adds nothing beyond
        // instanceof.
        if (parent != null && (parent instanceof ConstraintLayout)) {
            d((ConstraintLayout) parent);
        }
    }

    @Override
    public void setVisibility(int i) {
        super.setVisibility(i);
        ViewParent parent = getParent();
        if (parent != null && (parent instanceof ConstraintLayout)) {
            d((ConstraintLayout) parent);
        }
    }
}
