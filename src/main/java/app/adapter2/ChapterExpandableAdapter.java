/*
 * Feeds an ExpandableListView of chapters for offline download. Each group is a
 * ChaptersAndLessons.ListBean from data.getList(), and its children are that bean's getOnelist()
 * entries. Group rows show the chapter title, an expand arrow and a download button; the button is
 * hidden once isIsdownall() is true, and a tap forwards the group bean to the listener set with
 * setChapterListener. Child rows draw a dot-and-line timeline, the size text and a download state.
 * updateChildState reads that state from the host activity's videoInfos or offlineInfos list,
 * chosen by its sourceType. The adapter keeps no download state of its own, so rows show new
 * states only when the list is redrawn after the activity's lists change.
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
import com.wellera.bean.ChaptersAndLessons;
import com.wellera.fragments.CourseFragment;
import com.wellera.offline.DownloadState;
import com.wellera.offline.activity.ChapterClassDowloadActivity;

import java.util.List;

public class ChapterExpandableAdapter extends BaseExpandableListAdapter {


    /**
     * Host activity. Besides serving as the inflation context, its public sourceType, videoInfos
     * and offlineInfos fields are read on every child bind.
     */
    private ChapterClassDowloadActivity activity;

    /**
     * Chapter groups taken from the constructor's data. This is null when data is null, and
     * getGroupCount turns that into zero groups.
     */
    private List<ChaptersAndLessons.ListBean> groups;
    private CourseFragment.GuidePopup guidePopup;

    public ChapterExpandableAdapter(ChapterClassDowloadActivity activity, ChaptersAndLessons data) {
        this.activity = activity;
        if (data != null) {
            groups = data.getList();
        } else {
            groups = null;
        }
    }

    @Override
    public int getGroupCount() {
        return groups != null ? groups.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Assumes groups is non-null, which holds whenever the list asks for children, because
        // getGroupCount reported zero groups otherwise. A null lesson list counts as zero
        // children.
        return groups.get(groupPosition).getOnelist() != null ? groups.get(groupPosition).getOnelist().size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getOnelist().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds reports false, so the list cannot follow rows
        // across data changes by id.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        // Inflates the row and caches its three subviews only for a fresh view. A recycled view
        // reuses the holder stored in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_chapter_down_one, null);
            holder = new GroupViewHolder();

            holder.expandIcon = (ImageView) convertView.findViewById(R.id.chapter_expaland);
            holder.downloadIcon = (ImageView) convertView.findViewById(R.id.chapter_down_image);
            holder.titleText = (TextView) convertView.findViewById(cn.udesk.R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        final ChaptersAndLessons.ListBean listBean = (ChaptersAndLessons.ListBean) getGroup(groupPosition);

        holder.titleText.setText(listBean.getOne());
        // Both branches set visibility explicitly, because a recycled row may still carry the
        // previous chapter's state.
        if (listBean.isIsdownall()) {
            holder.downloadIcon.setVisibility(View.GONE);
        } else {
            holder.downloadIcon.setVisibility(View.VISIBLE);
        }

        if (isExpanded) {
            holder.expandIcon.setImageResource(R.mipmap.siecondaryconnd);
        } else  {
            holder.expandIcon.setImageResource(R.mipmap.siecondaryconjd);
        }

        // A new listener is attached on every bind, so a click reports the bean currently shown in
        // this row rather than the one the view was first created for.
        holder.downloadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /* 点击一级目录下载按钮，回调下载 */
                if (chapterListener != null) {
                    chapterListener.onDownloadClick(listBean);
                }
            }
        });

        return convertView;
    }

    /**************************
     *  一级目录下载点击回调
     *
     **************************/
    private OnChapterDownloadListener chapterListener;

    /**
     * Callback for the chapter-level download button. The adapter calls it with the tapped group's
     * bean and does nothing when no listener is set.
     */
    public interface OnChapterDownloadListener {
        void onDownloadClick(ChaptersAndLessons.ListBean groupBean);
    }

    public void setChapterListener(OnChapterDownloadListener chapterListener) {
        this.chapterListener = chapterListener;
    }

    /**
     * Caches the group row's subviews so recycled rows skip repeated findViewById lookups.
     */
    class GroupViewHolder {
        private ImageView expandIcon;
        private ImageView downloadIcon;
        private TextView titleText;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_chapter_down_three, null);
            holder = new ChildViewHolder();

            holder.lineView = convertView.findViewById(R.id.point_line);
            holder.pointView = convertView.findViewById(R.id.point_on_line);
            holder.titleText = (TextView) convertView.findViewById(R.id.point_title);
            holder.sizeText = (TextView) convertView.findViewById(R.id.void_size);
            holder.downloadIcon = (ImageView) convertView.findViewById(R.id.void_down_image);

            /* 下载状态的标示 */
            holder.stateText = (TextView) convertView.findViewById(R.id.down_state);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        final ChaptersAndLessons.ListBean.OnelistBean oneBean = (ChaptersAndLessons.ListBean.OnelistBean) getChild(groupPosition, childPosition);


        // Resets the row to the not-downloaded look before updateChildState runs, because that
        // method changes the views only when a matching download entry exists. Without this reset,
        // a recycled row would keep another lesson's state.
        holder.downloadIcon.setVisibility(View.VISIBLE);
        holder.stateText.setVisibility(View.GONE);


        holder.titleText.setText(oneBean.getTitle());
        // The first lesson hides its dot and the last hides its connecting line. For example, a
        // group of three children shows dots on children 1 and 2 and lines below children 0 and 1.
        if (childPosition == 0) {
            holder.pointView.setVisibility(View.GONE);
        } else {
            holder.pointView.setVisibility(View.VISIBLE);
        }

        // Shows the guide popup below the first child's title only while the static
        // CourseFragment.isFirstGuide flag is set and a popup exists. The flag is then cleared, so
        // later binds skip it until something sets the flag again.
        if (childPosition == 0 && CourseFragment.isFirstGuide && guidePopup != null) {
            guidePopup.showAsDropDown(holder.titleText, 0, 0, 5);
            CourseFragment.isFirstGuide = false;
        }

        if (childPosition == groups.get(groupPosition).getOnelist().size() - 1) {
            holder.lineView.setVisibility(View.GONE);
        } else {
            holder.lineView.setVisibility(View.VISIBLE);
        }
        /* 显示视频或者文档大小 */
        holder.sizeText.setText(oneBean.getVideo_size().equals("0") ? "" : oneBean.getVideo_size());

        /* 更新视频下载的状态信息 */
        updateChildState(oneBean, holder);

        return convertView;
    }

    /**
     * Finds download entries whose id equals the lesson's vid and sets the icon and state label
     * from their state. When sourceType is 3, it scans videoInfos, comparing getTvid and switching
     * on an int state. Otherwise it scans offlineInfos, comparing getUrlid and switching on a
     * DownloadState. States 0 to 3 and WAITING, STARTED, ERROR and STOPPED all show "离线中", while 4
     * and FINISHED show "已离线". The loops do not stop at a match, so when several entries share the
     * vid, the last one decides.
     */
    private void updateChildState(ChaptersAndLessons.ListBean.OnelistBean oneBean, ChildViewHolder holder) {

        if (activity.sourceType == 3) {
            for (int i = 0; i < activity.videoInfos.size(); i++) {
                if (TextUtils.equals(activity.videoInfos.get(i).getTvid(), oneBean.getVid())) {
                    switch (activity.videoInfos.get(i).getState()) {
                        case 0 :
                            holder.downloadIcon.setVisibility(View.GONE);
                            holder.stateText.setVisibility(View.VISIBLE);
                            holder.stateText.setText("离线中");
                            break;
                        case 1 :
                            holder.downloadIcon.setVisibility(View.GONE);
                            holder.stateText.setVisibility(View.VISIBLE);
                            holder.stateText.setText("离线中");
                            break;
                        case 2 :
                            holder.downloadIcon.setVisibility(View.GONE);
                            holder.stateText.setVisibility(View.VISIBLE);
                            holder.stateText.setText("离线中");
                            break;
                        case 3 :
                            holder.downloadIcon.setVisibility(View.GONE);
                            holder.stateText.setVisibility(View.VISIBLE);
                            holder.stateText.setText("离线中");
                            break;
                        case 4 :
                            holder.downloadIcon.setVisibility(View.GONE);
                            holder.stateText.setVisibility(View.VISIBLE);
                            holder.stateText.setText("已离线");
                            break;

                        // An unrecognised state puts the row back to the same look that
                        // getChildView resets it to before this call.
                        default:
                            holder.downloadIcon.setVisibility(View.VISIBLE);
                            holder.stateText.setVisibility(View.GONE);
                            holder.stateText.setText("");
                            break;

                    }
                }
            }
        } else {
            for (int i = 0; i < activity.offlineInfos.size(); i++) {
                if (TextUtils.equals(activity.offlineInfos.get(i).getUrlid(), oneBean.getVid())) {
                    DownloadState state = activity.offlineInfos.get(i).getState();
                    switch (state) {

                        case WAITING:   /*等待*/
                            holder.downloadIcon.setVisibility(View.GONE);
                            holder.stateText.setVisibility(View.VISIBLE);
                            holder.stateText.setText("离线中");
                            break;
                        case STARTED:     /*下载中*/
                            holder.downloadIcon.setVisibility(View.GONE);
                            holder.stateText.setVisibility(View.VISIBLE);
                            holder.stateText.setText("离线中");
                            break;
                        case ERROR:     /*失败*/
                            holder.downloadIcon.setVisibility(View.GONE);
                            holder.stateText.setVisibility(View.VISIBLE);
                            holder.stateText.setText("离线中");
                            break;
                        case STOPPED:    /*暂停*/
                            holder.downloadIcon.setVisibility(View.GONE);
                            holder.stateText.setVisibility(View.VISIBLE);
                            holder.stateText.setText("离线中");
                            break;
                        case FINISHED:   /* 完成 */
                            holder.downloadIcon.setVisibility(View.GONE);
                            holder.stateText.setVisibility(View.VISIBLE);
                            holder.stateText.setText("已离线");
                            break;
                        default:
                            holder.downloadIcon.setVisibility(View.VISIBLE);
                            holder.stateText.setVisibility(View.GONE);
                            holder.stateText.setText("");
                            break;
                    }
                }
            }
        }
    }


    /**
     * 是否支持子元素的点击
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the list deliver click events for every lesson row.
        return true;
    }

    /**
     * Caches the lesson row's subviews, including the dot, line and state label, for reuse by
     * recycled views.
     */
    class ChildViewHolder {
        private View pointView;
        private View lineView;
        private TextView titleText;
        private TextView stateText;
        private TextView sizeText;
        private ImageView downloadIcon;
    }
}
