/*
 * Checks the two dialogs UIUtils builds on a plain Robolectric activity. The custom dialog must
 * give its two text fields and call its positive and negative button listeners. The progress
 * dialog must already be showing when returned.
 */
package com.valbedor.mobilepayment.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.valbedor.mobilepayment.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UIUtilsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void customDialogGivesItsFieldsAndButtons() {
        UIUtils.CustomDialog dialog = UIUtils.genCustomDialog(activity);
        List<String> clicked = new ArrayList<>();
        // Listeners run in click order, so the list records positive, then negative.
        dialog.setOnPositiveListener(v -> clicked.add("positive"));
        dialog.setOnNegativeListener(v -> clicked.add("negative"));
        dialog.show();

        dialog.getEt_property1().setText("a");
        dialog.getEt_property2().setText("b");
        assertEquals("a", dialog.getEt_property1().getText().toString());
        // A parent shows that the second field is part of the dialog's layout.
        assertNotNull(dialog.getEt_property2().getParent());
        dialog.findViewById(R.id.positiveButton).performClick();
        dialog.findViewById(R.id.negativeButton).performClick();
        assertEquals(List.of("positive", "negative"), clicked);
    }

    @Test
    public void progressDialogShows() {
        UIUtils.CustomProgressDialog dialog = UIUtils.showCustomProgressDialog(activity);
        assertTrue(dialog.isShowing());
        // The first child of the content frame must be the progress bar itself.
        View content = dialog.findViewById(android.R.id.content);
        assertTrue(((android.view.ViewGroup) content).getChildAt(0) instanceof android.widget.ProgressBar);
    }
}
