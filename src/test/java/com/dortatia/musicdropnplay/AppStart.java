/*
 * Prints the app's visible text as a tree to standard out: once on the playlist tab after start,
 * and again after the explorer menu item has been clicked. printScreen renders the current tab's
 * root view and any dialog still showing; print walks the tree, shows only visible views and
 * expands list rows through their adapters.
 */
package com.dortatia.musicdropnplay;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (see README): runs the app in Robolectric on the sample account and prints what the
 * screen shows. Not a test; surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        AppHarness app = AppHarness.start();
        printScreen(app);
        // the playlist tab's menu opens the explorer on the account's root
        Shadows.shadowOf(app.activity).clickMenuItem(R.id.open_explorer);
        // Waits for the explorer's folder fetch dialog to close, so the second print shows the
        // root folder's rows.
        app.waitFor(() -> app.host().currentDialog == null);
        printScreen(app);
        app.stop();
    }

    private static void printScreen(AppHarness app) {
        // The heading is the simple class name of the current tab.
        StringBuilder screen = new StringBuilder("=== ").append(app.host().current.getClass().getSimpleName()).append(" ===\n");
        print(app.host().current.getRootView(), "", screen);
        // Only the newest dialog is considered, and only if it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            screen.append("--- dialog ---\n");
            print(dialog.getWindow().getDecorView(), "", screen);
        }
        System.out.println(screen);
    }

    private static void print(View view, String indent, StringBuilder out) {
        // An invisible view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only text views with non-empty text print a line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(indent).append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            // Rows are built fresh through the adapter with no convert view, so they print even if
            // the list laid out no children.
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                out.append(indent).append("- row ").append(i).append('\n');
                // Row contents are indented four spaces under the row heading.
                print(list.getAdapter().getView(i, null, list), indent + "    ", out);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Ordinary groups keep the same indent, so nested layouts do not add levels.
                print(group.getChildAt(i), indent, out);
            }
        }
    }
}
