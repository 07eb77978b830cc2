package com.wellera.support;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.wellera.R;
import com.wellera.activities.MainActivity;
import com.wellera.fragments.ClassHomeFragment;

import org.robolectric.Robolectric;

/** The class tab as the program opens it: the main screen, then "课堂" in the bottom bar. */
public final class ClassTab {

    public final MainActivity main;
    public final ClassHomeFragment tab;

    private ClassTab(MainActivity main, ClassHomeFragment tab) {
        this.main = main;
        this.tab = tab;
    }

    /** Opens it and waits until the study-centre grid is drawn. */
    public static ClassTab open(Context context) throws Exception {
        ClassTab classTab = show(context);
        RecyclerView grid = classTab.tab.getView().findViewById(R.id.study_center_rv);
        TestServer.waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == grid.getAdapter().getItemCount());
        return classTab;
    }

    /** Opens it without waiting for its class page (a user without a course may get none). */
    public static ClassTab show(Context context) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup().get();
        RecyclerView bar = main.findViewById(R.id.mainbar_rv);
        TestServer.waitFor(() -> bar.getAdapter() != null && bar.getChildCount() == bar.getAdapter().getItemCount());
        bar.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return new ClassTab(main, (ClassHomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content_fl));
    }

    /** Taps the study-centre tile with this title and returns the intent it started (or null). */
    public Intent tile(String title) throws InterruptedException {
        TestServer.waitFor(() -> ((TabLayout) tab.getView().findViewById(R.id.home_tablayout)).getTabCount() > 0); // courses in
        RecyclerView grid = tab.getView().findViewById(R.id.study_center_rv);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView tile = grid.getChildAt(i).findViewById(R.id.study_center_item_tv);
            if (tile.getText().toString().equals(title)) {
                tile.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return shadowOf(main).getNextStartedActivity();
            }
        }
        throw new AssertionError("no tile " + title);
    }
}
