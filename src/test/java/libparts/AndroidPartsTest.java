/*
 * Robolectric tests of small Android helpers: a ConstraintHelperBase that passes its own
 * visibility and elevation on to the views it references, ChipOutlineProvider, two ways of adding
 * a suppressed exception, and ResourceNames. Each test builds just the views or contexts it needs
 * and checks the visible effect.
 */
package libparts;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import androidx.constraintlayout.widget.ConstraintLayout;
import app.resources.ResourceNames;
import com.google.android.material.chip.Chip;
import compat.suppress.SdkSuppressor;
import core.suppress.ThrowableSuppressor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import ui.chip.ChipOutlineProvider;
import ui.constraint.ConstraintHelperBase;

@RunWith(RobolectricTestRunner.class)
public class AndroidPartsTest {
    /**
     * A concrete subclass, so the base can be built from the test's attribute set.
     */
    static class Helper extends ConstraintHelperBase {
        Helper(Context context, AttributeSet attrs) { super(context, attrs); }
    }

    @Test public void helperCopiesVisibilityAndElevation() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConstraintLayout layout = new ConstraintLayout(activity);
        View view = new View(activity);
        view.setId(View.generateViewId());
        view.setTranslationZ(2f);
        layout.addView(view);
        Helper helper = new Helper(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.visibility, "invisible").addAttribute(android.R.attr.elevation, "4px").build());
        helper.setReferencedIds(new int[] {view.getId()});
        layout.addView(helper);
        // Setting the content attaches and lays out the layout; the checks below expect the
        // helper's values to have been applied by then.
        activity.setContentView(layout);
        assertEquals(View.INVISIBLE, view.getVisibility());
        // The helper adds its elevation to the view's own translationZ: 2 + 4 = 6.
        assertEquals(6f, view.getTranslationZ(), 0f);
    }

    @Test public void chipOutlineFollowsItsDrawable() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                com.google.android.material.R.style.Theme_MaterialComponents_Light);
        Chip chip = new Chip(context);
        chip.getChipDrawable().setBounds(0, 0, 120, 32);
        Outline outline = new Outline();
        outline.setAlpha(1f); // as View does before it asks the provider
        new ChipOutlineProvider(chip).getOutline(chip, outline);
        Rect rect = new Rect();
        assertTrue(outline.getRect(rect));
        // The outline is the chip drawable's bounds as a rectangle.
        assertEquals(new Rect(0, 0, 120, 32), rect);
        assertEquals(1f, outline.getAlpha(), 0f);
        // A chip with no drawable: the same outline, left at alpha 1 by the first call, is
        // expected to drop to alpha 0.
        Chip bare = new Chip(context) {
            @Override public Drawable getChipDrawable() { return null; }
        };
        new ChipOutlineProvider(bare).getOutline(bare, outline);
        assertEquals(0f, outline.getAlpha(), 0f);
    }

    // Under Robolectric: off it, SdkSuppressor's Build.VERSION lookup would break that class for the JVM.
    @Test public void suppressorsAddTheException() {
        Throwable cause = new Exception("cause"), a = new Exception("a"), b = new Exception("b");
        new ThrowableSuppressor().addSuppressed(cause, a);
        new SdkSuppressor().addSuppressed(cause, b);
        // Both suppressors add to the same cause, in call order.
        assertArrayEquals(new Throwable[] {a, b}, cause.getSuppressed());
    }

    @Test public void resourceNames() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("text1", ResourceNames.getResourceName(context, android.R.id.text1));
        // -1 gives UNKNOWN rather than a lookup result.
        assertEquals("UNKNOWN", ResourceNames.getResourceName(context, -1));
        // An id with no resource gives ? followed by its decimal value: 0x7f7f0001 is 2139029505.
        assertEquals("?2139029505", ResourceNames.getResourceName(context, 0x7f7f0001));
    }
}
