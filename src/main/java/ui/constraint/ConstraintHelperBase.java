/*
 * Base for ConstraintLayout helpers that pass their own visibility and elevation on to the views
 * they reference. init records whether the XML set android:visibility or android:elevation.
 * onAttachedToWindow then copies visibility to each referenced view and adds a positive elevation
 * to its translationZ, finding views by id in the parent. Later visibility and elevation changes
 * call applyLayoutFeatures whenever the parent is a ConstraintLayout.
 */
package ui.constraint;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintHelper;
import androidx.constraintlayout.widget.R;
import androidx.constraintlayout.core.widgets.VirtualLayout;

public abstract class ConstraintHelperBase extends ConstraintHelper {
    /**
     * True only when the XML gave android:elevation, so elevation set only in code is not pushed
     * to the views at attach.
     */
    public boolean applyElevation;
    public boolean applyVisibility;

    public ConstraintHelperBase(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public final void applyLayoutFeaturesInConstraintSet(ConstraintLayout constraintLayout) {
        // Constraint-set application goes through the same applyLayoutFeatures that the setters
        // call.
        applyLayoutFeatures(constraintLayout);
    }

    @Override
    public void init(AttributeSet attributeSet) {
        super.init(attributeSet);
        if (attributeSet != null) {
            TypedArray attributes = getContext().obtainStyledAttributes(attributeSet, R.styleable.ConstraintLayout_Layout);
            int indexCount = attributes.getIndexCount();
            for (int i = 0; i < indexCount; i++) {
                int index = attributes.getIndex(i);
                // These indexes follow the order of R.styleable.ConstraintLayout_Layout. Reordering that array
                // changes which attribute sets each flag. With no attributes, both flags stay
                // false.
                if (index == R.styleable.ConstraintLayout_Layout_android_visibility) {
                    this.applyVisibility = true;
                } else if (index == R.styleable.ConstraintLayout_Layout_android_elevation) {
                    applyElevation = true;
                }
            }
            // The TypedArray is recycled once every index has been read.
            attributes.recycle();
        }
    }

    public void onPreLayout(VirtualLayout widget, int widthMeasureSpec, int heightMeasureSpec) {
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Nothing is pushed at attach unless at least one flag came from XML.
        if (applyVisibility || applyElevation) {
            ViewParent parent = getParent();
            if (parent instanceof ConstraintLayout) {
                ConstraintLayout constraintLayout = (ConstraintLayout) parent;
                int visibility = getVisibility();
                float elevation = getElevation();
                // mCount and mIds come from ConstraintHelper and hold the referenced view ids; ids
                // with no view in the parent are skipped.
                for (int i = 0; i < mCount; i++) {
                    int id = mIds[i];
                    View view = constraintLayout.getViewById(id);
                    if (view != null) {
                        if (applyVisibility) {
                            view.setVisibility(visibility);
                        }
                        if (applyElevation && elevation > 0.0f) {
                            // Elevation is added to each view's existing translationZ instead of
                            // replacing it, so a view at 2 under a helper at 4 ends at 6; zero or
                            // negative elevation adds nothing.
                            view.setTranslationZ(view.getTranslationZ() + elevation);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void setElevation(float elevation) {
        super.setElevation(elevation);
        ViewParent parent = getParent();
        // Only a ConstraintLayout parent triggers applyLayoutFeatures.
        if (parent instanceof ConstraintLayout) {
            // Unlike the attach path, this ignores the XML flags and calls applyLayoutFeatures on
            // every change.
            applyLayoutFeatures((ConstraintLayout) parent);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        ViewParent parent = getParent();
        // As with elevation, a parent other than a ConstraintLayout gets no update.
        if (parent instanceof ConstraintLayout) {
            applyLayoutFeatures((ConstraintLayout) parent);
        }
    }
}
