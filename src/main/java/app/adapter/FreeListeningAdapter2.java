/*
 * Shows lessons in a flat list, where each row's title color and mark view follow the lesson's
 * ischeck flag. To highlight the lesson playing now, a caller changes the flags in the shared list
 * and refreshes. The adapter keeps the caller's list, so such changes appear on the next refresh.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.wellera.R;
import com.wellera.bean.FreeListeningBean;

import java.util.List;

/**
 * Playlist of free trial lessons; the lesson playing now is highlighted.
 */
public class FreeListeningAdapter2 extends BaseAdapter {
    private final Context context;
    private final List<FreeListeningBean.FreeListening> lessons;

    public FreeListeningAdapter2(Context context, List<FreeListeningBean.FreeListening> lessons) {
        this.context = context;
        this.lessons = lessons;
    }

    @Override
    public int getCount() {
        return lessons.size();
    }

    @Override
    public FreeListeningBean.FreeListening getItem(int position) {
        return lessons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_free_listening_play, parent, false);
        }
        FreeListeningBean.FreeListening lesson = getItem(position);
        TextView title = convertView.findViewById(R.id.free_listening_play_title);
        title.setText(lesson.getTitle());
        // Both branches set a color, so a recycled row that was highlighted loses the highlight
        // when it is rebound to an unchecked lesson.
        title.setTextColor(ContextCompat.getColor(context, lesson.isIscheck() ? R.color.theme_bar_title : R.color.g333333));
        // INVISIBLE rather than GONE keeps the mark's space, so titles line up whether or not a
        // row is marked.
        convertView.findViewById(R.id.free_listening_play_mark).setVisibility(lesson.isIscheck() ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
