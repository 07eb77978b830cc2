/*
 * Feeds an expandable list of chapters from a LivePlayback. Each entry of playback.getList() is a
 * group row, and each entry of that group's getOnelist() is a child row. Group rows show a title,
 * an expand arrow and a download icon whose click goes to the ChapterClickListener set through
 * setClickListener. Child rows show a title, a size, and either a download icon or a state label,
 * chosen by matching the child's vid against one of the activity's download lists. The activity's
 * downloadType picks which list is read, so each child reflects the activity's download state as
 * it stands when the row is bound.
 */
package app.adapter2;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellera.R;
import com.wellera.bean.LivePlayback;
import com.wellera.offline.DownloadState;
import com.wellera.offline.activity.SelectCourseListActivity;

/**
 * 章节下载列表
 */
public class ChapterListAdapter extends BaseExpandableListAdapter{
    /**
     * Host screen; used to inflate rows and read on every child bind for downloadType,
     * tvDownloadList and downloadList.
     */
    private SelectCourseListActivity activity;
    /**
     * May stay null; group download clicks are then ignored.
     */
    private ChapterClickListener clickListener;
    /**
     * Source of all groups and children; a null playback gives zero groups.
     */
    private LivePlayback playback;

    public ChapterListAdapter(SelectCourseListActivity activity,LivePlayback playback){
        this.activity=activity;
        this.playback=playback;
    }

    @Override
    public int getGroupCount() {
        // A null playback yields 0 so nothing is shown; the other accessors dereference playback
        // directly.
        return playback == null ? 0 : playback.getList().size();
    }

    @Override
    public int getChildrenCount(int position) {
        // A group whose child list is null counts as having no children.
        return playback.getList().get(position).getOnelist() == null ? 0 : playback.getList().get(position).getOnelist().size();
    }

    @Override
    public Object getGroup(int position) {
        return playback.getList().get(position);
    }

    @Override
    public Object getChild(int position, int childPosition) {
        return playback.getList().get(position).getOnelist().get(childPosition);
    }

    @Override
    public long getGroupId(int position) {
        // Ids are plain positions and hasStableIds returns false, so ids carry no meaning across
        // data changes.
        return position;
    }

    @Override
    public long getChildId(int position, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * 第一级的列表项
     */
    @Override
    public View getGroupView(int position, boolean isExpanded, View convertView, ViewGroup parent) {
        // Rows are recycled: views are looked up once when a row is inflated, and the holder kept
        // in the tag lets later binds skip findViewById.
        GroupViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_chapter_down_one, null);
            holder = new GroupViewHolder();
            holder.expandIcon = ((ImageView) convertView.findViewById(R.id.chapter_expaland));
            holder.downloadIcon = ((ImageView) convertView.findViewById(R.id.chapter_down_image));
            holder.title = ((TextView) convertView.findViewById(cn.udesk.R.id.title));
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        final LivePlayback.ListBean listBean = (LivePlayback.ListBean) getGroup(position);
        holder.title.setText(listBean.getOne());
        // A group flagged as fully downloaded hides its download icon; otherwise the icon is shown
        // again, which also undoes a hidden icon left on a recycled row.
        if (listBean.isIsdownall())
            holder.downloadIcon.setVisibility(View.GONE);
        else holder.downloadIcon.setVisibility(View.VISIBLE);
        // The arrow image follows the expanded flag the list passes in on each bind.
        if (isExpanded)
            holder.expandIcon.setImageResource(R.mipmap.siecondaryconnd);
        else
            holder.expandIcon.setImageResource(R.mipmap.siecondaryconjd);

        // A new listener is set on every bind, so a recycled icon reports the group now shown and
        // not the one it was first made for; clicks before setClickListener do nothing.
        holder.downloadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener!=null){
                    clickListener.onDownloadClick(listBean);
                }
            }
        });
        return convertView;
    }

    /**
     * The field is read when the icon is clicked, not when the row is bound, so this can be called
     * at any time.
     */
    public void setClickListener(ChapterClickListener listener){
        this.clickListener=listener;
    }
    /**
     * 第二级的列表项
     */
    @Override
    public View getChildView(int position, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_chapter_down_three, null);
            holder = new ChildViewHolder();
            holder.pointLine = convertView.findViewById(R.id.point_line);
            holder.pointOnLine = convertView.findViewById(R.id.point_on_line);
            holder.pointTitle = ((TextView) convertView.findViewById(R.id.point_title));
            holder.sizeText = ((TextView) convertView.findViewById(R.id.void_size));
            holder.downloadImage = ((ImageView) convertView.findViewById(R.id.void_down_image));
            holder.stateText = ((TextView) convertView.findViewById(R.id.down_state));
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        final LivePlayback.ListBean.OnelistBean child = (LivePlayback.ListBean.OnelistBean) getChild(position, childPosition);
        // Reset to the idle look first: updateChildState changes these views only when a matching
        // download is found, so without this a recycled row could keep another child's label.
        holder.downloadImage.setVisibility(View.VISIBLE);
        holder.stateText.setVisibility(View.GONE);
        holder.pointTitle.setText(child.getTitle());
        // The first child hides pointOnLine and the last hides pointLine; with three children,
        // child 0 hides pointOnLine, child 2 hides pointLine and child 1 shows both.
        if (childPosition == 0)
            holder.pointOnLine.setVisibility(View.GONE);
        else
            holder.pointOnLine.setVisibility(View.VISIBLE);
        if (childPosition == playback.getList().get(position).getOnelist().size() - 1)
            holder.pointLine.setVisibility(View.GONE);
        else
            holder.pointLine.setVisibility(View.VISIBLE);
        // getVideo_size must not be null, or equals throws. A video size of "0" shows an empty
        // size text; anything else shows the video size.
        holder.sizeText.setText(child.getVideo_size().equals("0") ? "" : child.getVideo_size());

        updateChildState(child,holder);
        return convertView;
    }

    /**
     * Scans the list chosen by downloadType for entries whose id equals the child's vid
     * (TextUtils.equals, so two nulls also match) and sets the icon and label from that entry's
     * state. The loop does not stop at a match, so if several entries match, the last one decides;
     * with no match the reset done in getChildView stays.
     */
    private void updateChildState(LivePlayback.ListBean.OnelistBean child,ChildViewHolder holder) {
        // downloadType 3 reads tvDownloadList with integer states; any other value reads
        // downloadList with DownloadState values.
        if(activity.downloadType==3){
            for (int i = 0; i < activity.tvDownloadList.size(); i++) {
                if (TextUtils.equals(activity.tvDownloadList.get(i).getTvid(), child.getVid())) {
                    // States 0, 1, 3 and 4 all show 离线中 and 2 shows 已离线; any other number restores
                    // the download icon and hides the label.
                    switch (activity.tvDownloadList.get(i).getState()) {
                        case 0:
                            holder.downloadImage.setVisibility(View.GONE);
                            holder.stateText.setVisibility(View.VISIBLE);
                            holder.stateText.setText("离线中");
                            break;
                        case 1:
                            holder.downloadImage.setVisibility(View.GONE);
                            holder.stateText.setVisibility(View.VISIBLE);
                            holder.stateText.setText("离线中");
                            break;
                        case 2:
                            holder.downloadImage.setVisibility(View.GONE);
                            holder.stateText.setVisibility(View.VISIBLE);
                            holder.stateText.setText("已离线");
                            break;
                        case 3:
                            holder.downloadImage.setVisibility(View.GONE);
                            holder.stateText.setVisibility(View.VISIBLE);
                            holder.stateText.setText("离线中");
                            break;
                        case 4:
                            holder.downloadImage.setVisibility(View.GONE);
                            holder.stateText.setVisibility(View.VISIBLE);
                            holder.stateText.setText("离线中");
                            break;
                        default:
                            holder.downloadImage.setVisibility(View.VISIBLE);
                            holder.stateText.setVisibility(View.GONE);
                            holder.stateText.setText("");
                            break;
                    }
                }
            }

        }else {
            for (int i = 0; i < activity.downloadList.size(); i++) {
                if (TextUtils.equals(activity.downloadList.get(i).getUrlid(), child.getVid())) {
                    DownloadState state=activity.downloadList.get(i).getState();
                    // WAITING, STARTED, ERROR and STOPPED all show 离线中 and only FINISHED shows
                    // 已离线; any other constant restores the download icon.
                    switch (state) {
                        case WAITING:
                            holder.downloadImage.setVisibility(View.GONE);
                            holder.stateText.setVisibility(View.VISIBLE);
                            holder.stateText.setText("离线中");
                            break;
                        case STARTED:
                            holder.downloadImage.setVisibility(View.GONE);
                            holder.stateText.setVisibility(View.VISIBLE);
                            holder.stateText.setText("离线中");
                            break;
                        case ERROR:
                            holder.downloadImage.setVisibility(View.GONE);
                            holder.stateText.setVisibility(View.VISIBLE);
                            holder.stateText.setText("离线中");
                            break;
                        case STOPPED:
                            holder.downloadImage.setVisibility(View.GONE);
                            holder.stateText.setVisibility(View.VISIBLE);
                            holder.stateText.setText("离线中");
                            break;
                        case FINISHED:
                            holder.downloadImage.setVisibility(View.GONE);
                            holder.stateText.setVisibility(View.VISIBLE);
                            holder.stateText.setText("已离线");
                            break;
                        default:
                            holder.downloadImage.setVisibility(View.VISIBLE);
                            holder.stateText.setVisibility(View.GONE);
                            holder.stateText.setText("");
                            break;
                    }
                }
            }
        }

    }

    @Override
    public boolean isChildSelectable(int position, int childPosition) {
        // Every child is selectable, so taps on child rows reach the list's child click handling.
        return true;
    }

    /**
     * Caches a group row's three views; stored as the row's tag.
     */
    class GroupViewHolder {
        private ImageView expandIcon;
        private ImageView downloadIcon;
        private TextView title;
    }

    /**
     * Caches a child row's views; stored as the row's tag and reused by getChildView.
     */
    class ChildViewHolder {
        private TextView pointTitle;
        private TextView sizeText;
        private TextView stateText;
        private ImageView downloadImage;
        private View pointLine;
        private View pointOnLine;
    }

    /**
     * Implemented by the host to act on a group's download icon; receives that group's ListBean.
     */
    public interface ChapterClickListener{

        void onDownloadClick(LivePlayback.ListBean listBean);
    }
}
