/*
 * Shows exercise entries, one row each with the module name; setData replaces the whole list and
 * redraws. The list starts empty so the adapter can be attached before data arrives.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellera.R;
import com.wellera.bean.DoExercise;

import java.util.ArrayList;
import java.util.List;

/**
 * The practice modules of a course, one row per module name.
 */
public class ExerciseListAdapter extends BaseAdapter {

    private final Context context;
    private List<DoExercise> exercises = new ArrayList<>();

    public ExerciseListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the reference rather than copying it. The list must not be null, since getCount reads
     * its size directly.
     */
    public void setData(List<DoExercise> exercises) {
        this.exercises = exercises;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return exercises.size();
    }

    @Override
    public Object getItem(int position) {
        return exercises.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when no recycled view is given; a recycled row keeps its view
            // and only has its text replaced.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_do_exercise, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.exercise_module_tv)).setText(exercises.get(position).getModule());
        return convertView;
    }
}
