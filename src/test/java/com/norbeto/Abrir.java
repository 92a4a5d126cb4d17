/*
 * Opens MainActivity under Robolectric, waits for either an error dialog or a loaded list, then
 * prints the category labels, channel names and any dialog text. It reuses MainActivityTest's
 * esperar and textos helpers and asserts nothing.
 */
package com.norbeto;

import android.app.AlertDialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/** The start, as Android's host: prints what the screen shows. Not matched by surefire's patterns; see README. */
@RunWith(RobolectricTestRunner.class)
public class Abrir {
    @Test
    public void abrir() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grade = activity.findViewById(R.id.recyclerview_id);
        // && binds tighter than ||, so waiting ends on a dialog, or on a visible Header with the
        // grid laid out. The result is ignored, so after about 10 s whatever is shown gets
        // printed.
        MainActivityTest.esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                || activity.findViewById(R.id.Header).getVisibility() == View.VISIBLE && !grade.isLayoutRequested());
        System.out.println("Categorias: " + MainActivityTest.textos(activity.findViewById(R.id.categorias), 0));
        System.out.println("Canais: " + MainActivityTest.textos(grade, R.id.nome));
        // Null when the list loaded without an error dialog.
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        if (dialogo != null) {
            System.out.println(shadowOf(dialogo).getTitle() + " " + shadowOf(dialogo).getMessage());
        }
    }
}
