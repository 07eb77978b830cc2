/*
 * Flattens a nested chapter list into list rows and marks the video now playing. The fragment
 * takes the list, its grade (key "gradle", default 2), the course id and the module from the
 * arguments. The adapter turns them into Row objects and rebuilds those rows on every
 * notifyDataSetChanged, so expand flags and check marks set on the beans show after the next
 * notify. The refresh methods set the grade, check the activity's current videoId and publish its
 * indices through ViewVideoAct's static fields.
 */
package com.wellera.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.wellera.R;
import com.wellera.activities.ViewVideoAct;
import com.wellera.bean.VideolistOne;
import com.wellera.bean.VideolistThree;
import com.wellera.bean.VideolistTwo;

import java.util.ArrayList;
import java.util.List;

/**
 * Video list page of ViewVideoAct. Grade 2 lists chapters and their videos; grade 3 lists
 * chapters, their sections (tap to open or close) and the sections' videos. The list is the
 * activity's own, so what the activity parses shows after a refresh. Tapping a video asks the
 * activity to play it.
 */
public class VideoListFragment extends BaseFragment {

    public VideoListAdapter listAdapter;
    private ArrayList<VideolistOne> videoList;
    private String courseId;
    private String module;

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_list, container, false);
        int grade = 2;
        if (getArguments() != null) {
            videoList = (ArrayList<VideolistOne>) getArguments().getSerializable("beanlist");
            // Grade 3 adds the section level; any other value behaves like grade 2, as the adapter
            // only tests grade == 3.
            grade = getArguments().getInt("gradle", 2);
            courseId = getArguments().getString("courseId");
            module = getArguments().getString("module");
        }
        // Without a "beanlist" entry an empty list is used, so the adapter never gets null and
        // video_list_empty_tv shows.
        if (videoList == null) {
            videoList = new ArrayList<>();
        }
        ListView listView = view.findViewById(R.id.video_list_lv);
        listView.setEmptyView(view.findViewById(R.id.video_list_empty_tv));
        listAdapter = new VideoListAdapter(context, videoList, grade);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener((parent, itemView, position, id) -> onRowClick(position));
        return view;
    }

    private String currentVideoId() {
        // Null outside ViewVideoAct, and markCurrent then leaves every video unchecked.
        return getActivity() instanceof ViewVideoAct ? ((ViewVideoAct) getActivity()).videoId : null;
    }

    private void onRowClick(int position) {
        VideoListAdapter.Row row = listAdapter.getRow(position);
        // Only video rows carry a video; chapter rows and grade 3 section rows have it null.
        if (row.video == null) {
            // A section header opens or closes its videos; a chapter header does nothing.
            if (row.section != null && listAdapter.grade == 3) {
                // Flipping the bean's flag is enough, because notifyDataSetChanged rebuilds the
                // rows and includes or drops this section's videos by it.
                row.section.setExpland(!row.section.isExpland());
                listAdapter.notifyDataSetChanged();
            }
            return;
        }
        if (getActivity() instanceof ViewVideoAct) {
            ((ViewVideoAct) getActivity()).requestVideoCode(courseId, module, row.videoId(), true);
        }
    }

    public void refreshGradeTwoList() {
        refreshList(2);
    }

    public void refreshGradeThreeList() {
        refreshList(3);
    }

    /**
     * Marks the video now playing and stores its position, which auto-next in the activity
     * starts from.
     */
    private void refreshList(int grade) {
        // Called before onCreateView, this marks nothing.
        if (listAdapter == null) {
            return;
        }
        // The grade is set before markCurrent, since both the walk and the row rebuild follow it.
        listAdapter.grade = grade;
        int[] current = listAdapter.markCurrent(currentVideoId());
        // When the video is not listed, the previous indices in ViewVideoAct stay as they were.
        if (current != null) {
            ViewVideoAct.groupPos = current[0];
            ViewVideoAct.subPos = current[1];
            ViewVideoAct.itemPos = current[2];
        }
        listAdapter.notifyDataSetChanged();
    }

    public static class VideoListAdapter extends BaseAdapter {

        /** One list row: a chapter, a section (grade 3) or a video. */
        static class Row {
            VideolistOne chapter;
            VideolistTwo section;
            /**
             * A VideolistTwo in grade 2, a VideolistThree in grade 3, null for header rows;
             * videoId is only called for rows whose video is set.
             */
            Object video;

            String videoId() {
                return video instanceof VideolistThree ? ((VideolistThree) video).getVid() : ((VideolistTwo) video).getVid();
            }

            String title() {
                if (video instanceof VideolistThree) {
                    return ((VideolistThree) video).getTitle();
                } else if (video != null) {
                    return ((VideolistTwo) video).getTitle();
                }
                // Header rows show the section's getTwo text or, for a chapter row, the chapter's
                // getOne text.
                return section != null ? section.getTwo() : chapter.getOne();
            }

            boolean checked() {
                // Headers are never checked, so only the playing video row gets the highlight
                // colour.
                return video instanceof VideolistThree ? ((VideolistThree) video).isIscheck()
                        : video != null && ((VideolistTwo) video).isIscheck();
            }
        }

        private final Context context;
        private final List<VideolistOne> videoList;
        /**
         * Derived from videoList by buildRows; ListView positions index into this list.
         */
        private final List<Row> rows = new ArrayList<>();
        int grade;

        VideoListAdapter(Context context, List<VideolistOne> videoList, int grade) {
            this.context = context;
            this.videoList = videoList;
            this.grade = grade;
            buildRows();
        }

        public VideolistTwo getSection(int group, int sub) {
            return videoList.get(group).getOnelist().get(sub);
        }

        Row getRow(int position) {
            return rows.get(position);
        }

        /**
         * Checks the video with this id and unchecks the others; in grade 3 its section is
         * opened. Returns its chapter, section and item index, or null when it is not listed.
         */
        int[] markCurrent(String vid) {
            // Every video is visited and rewritten, so an old mark is cleared even when vid
            // matches nothing. If one id appears twice, the last match is returned.
            int[] found = null;
            for (int i = 0; i < videoList.size(); i++) {
                List<VideolistTwo> onelist = videoList.get(i).getOnelist();
                if (onelist == null) {
                    continue;
                }
                for (int j = 0; j < onelist.size(); j++) {
                    VideolistTwo two = onelist.get(j);
                    // Grade 3 checks the VideolistThree items under each section; grade 2 checks
                    // the sections' own entries and reports item index 0.
                    if (grade == 3) {
                        if (two.getTwolist() == null) {
                            continue;
                        }
                        for (int k = 0; k < two.getTwolist().size(); k++) {
                            VideolistThree three = two.getTwolist().get(k);
                            boolean current = vid != null && vid.equals(three.getVid());
                            three.setIscheck(current);
                            if (current) {
                                // Only the matching section is opened; sections already open stay
                                // open. Example: the first item of section 2 in chapter 1 returns
                                // {1, 2, 0}.
                                two.setExpland(true);
                                found = new int[]{i, j, k};
                            }
                        }
                    } else {
                        boolean current = vid != null && vid.equals(two.getVid());
                        two.setIscheck(current);
                        if (current) {
                            found = new int[]{i, j, 0};
                        }
                    }
                }
            }
            return found;
        }

        private void buildRows() {
            rows.clear();
            for (VideolistOne one : videoList) {
                Row chapterRow = new Row();
                chapterRow.chapter = one;
                rows.add(chapterRow);
                // A chapter without entries still gets its header row.
                if (one.getOnelist() == null) {
                    continue;
                }
                for (VideolistTwo two : one.getOnelist()) {
                    Row row = new Row();
                    row.chapter = one;
                    if (grade == 3) {
                        row.section = two;
                        rows.add(row);
                        // A closed section adds only its header, so row positions shift whenever a
                        // section opens or closes.
                        if (two.isExpland() && two.getTwolist() != null) {
                            for (VideolistThree three : two.getTwolist()) {
                                Row videoRow = new Row();
                                videoRow.chapter = one;
                                videoRow.section = two;
                                videoRow.video = three;
                                rows.add(videoRow);
                            }
                        }
                    } else {
                        row.video = two;
                        rows.add(row);
                    }
                }
            }
        }

        @Override
        public void notifyDataSetChanged() {
            // Rows are rebuilt before the base notification so the ListView counts and draws the
            // new rows.
            buildRows();
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change whenever rows are rebuilt.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_video_list, parent, false);
            }
            Row row = rows.get(position);
            TextView titleView = convertView.findViewById(R.id.video_list_title_tv);
            titleView.setText(TextUtils.isEmpty(row.title()) ? "" : row.title());
            // Indent level: chapter 0, section 1, and video 1 in grade 2 or 2 in grade 3. Example
            // at density 2.0: a grade 3 video gets 16 × 3 × 2 = 96 px of left padding, a chapter
            // 32 px.
            int level = row.video != null ? (grade == 3 ? 2 : 1) : (row.section != null ? 1 : 0);
            int padding = (int) (16 * (level + 1) * context.getResources().getDisplayMetrics().density);
            titleView.setPadding(padding, titleView.getPaddingTop(), titleView.getPaddingRight(), titleView.getPaddingBottom());
            // setTextSize takes sp, so chapter titles are 15 sp and all other rows 14 sp.
            titleView.setTextSize(level == 0 ? 15 : 14);
            titleView.setTextColor(ContextCompat.getColor(context, row.checked() ? R.color.theme_bar_title : R.color.g333333));
            return convertView;
        }
    }
}
