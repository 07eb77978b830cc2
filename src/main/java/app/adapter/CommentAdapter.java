/*
 * Shows teacher comments in a ListView; each row has an avatar loaded from a URL through the
 * shared image loader, a nickname, a time, the comment text and a five-checkbox star rating. The
 * list given to the constructor is kept by reference and is never copied or replaced here, so new
 * data must go into that same list and be followed by a refresh for it to show. View lookups
 * happen once per inflated row and are cached in a ViewHolder kept as the row's tag.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.TeacherDetailsData;
import com.wellera.view.CircleNetworkImage;

import java.util.List;

public class CommentAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<TeacherDetailsData.ListBean> comments;

    public CommentAdapter(Context context, List<TeacherDetailsData.ListBean> comments) {
        inflater = LayoutInflater.from(context);
        this.comments = comments;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView is not asked for any row in that case.
        return comments == null ? 0 : comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.comment_list, null);
            holder.headIcon = (CircleNetworkImage) convertView.findViewById(R.id.head_icon);
            holder.nameText = (TextView) convertView.findViewById(R.id.id_name);
            holder.timeText = (TextView) convertView.findViewById(R.id.id_time);
            holder.contentText = (TextView) convertView.findViewById(R.id.id_content);
            holder.starOne = (CheckBox) convertView.findViewById(R.id.id_check_one);
            holder.starTwo = (CheckBox) convertView.findViewById(R.id.id_check_two);
            holder.starThree = (CheckBox) convertView.findViewById(R.id.id_check_three);
            holder.starFour = (CheckBox) convertView.findViewById(R.id.id_check_four);
            holder.starFive = (CheckBox) convertView.findViewById(R.id.id_check_five);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // Falls back to the default icon when the avatar at the comment's URL fails to load.
        holder.headIcon.setErrorImageResId(R.mipmap.default_icon);
        holder.headIcon.setImageUrl(comments.get(position).getIcon(),
                App.imageLoader);
        holder.nameText.setText(comments.get(position).getUsernick());
        holder.timeText.setText(comments.get(position).getAddtime());
        holder.contentText.setText(comments.get(position).getAdvise());
        // All five stars are cleared first because a recycled row still holds the checks of the
        // comment it showed before; the switch below only turns stars on.
        holder.starOne.setChecked(false);
        holder.starTwo.setChecked(false);
        holder.starThree.setChecked(false);
        holder.starFour.setChecked(false);
        holder.starFive.setChecked(false);
        // The rating checks the first N stars, e.g. a value of 3 checks stars one to three and
        // leaves four and five clear. Any value other than 1 to 4 falls to the default and checks
        // all five, and that includes 5, 0 and negative numbers.
        switch (comments.get(position).getXing()) {
            case 1:
                holder.starOne.setChecked(true);
                break;
            case 2:
                holder.starOne.setChecked(true);
                holder.starTwo.setChecked(true);
                break;

            case 3:
                holder.starOne.setChecked(true);
                holder.starTwo.setChecked(true);
                holder.starThree.setChecked(true);
                break;
            case 4:
                holder.starOne.setChecked(true);
                holder.starTwo.setChecked(true);
                holder.starThree.setChecked(true);
                holder.starFour.setChecked(true);
                break;
            default:
                holder.starOne.setChecked(true);
                holder.starTwo.setChecked(true);
                holder.starThree.setChecked(true);
                holder.starFour.setChecked(true);
                holder.starFive.setChecked(true);
                break;
        }

        return convertView;
    }

    class ViewHolder {
        CircleNetworkImage headIcon;
        TextView nameText;
        TextView timeText;
        TextView contentText;
        CheckBox starOne;
        CheckBox starTwo;
        CheckBox starThree;
        CheckBox starFour;
        CheckBox starFive;
    }
}
