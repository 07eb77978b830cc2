package com.wellera.offline.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.wellera.App;
import com.wellera.R;
import com.wellera.activities.BaseActivity;
import com.wellera.baijiayun.BaijiayunDownloadInfo;
import com.wellera.bean.ClassListBaen;
import com.wellera.bean.HomeSelectCourse;
import com.wellera.bean.LivePlayback;
import com.wellera.offline.DownloadPDFInfo;
import com.wellera.offline.DownloadVideoInfo;
import com.wellera.offline.PdfDownloadManager;
import com.wellera.offline.VideoDownloadManager;
import com.wellera.view.CountBadgeView;

import java.util.ArrayList;
import java.util.List;

import app.download.ZhanShiDownloadManager;
import app.mycache.fragment.CourseSelectFragment;
import offline.download.BaijiayunDownloadManager;

/**
 * Picks lessons of one course whose handouts (courseware PDFs) are cached: hosts
 * CourseSelectFragment over the course tree it is given.
 * Extras: "course" (HomeSelectCourse.CourseListBean, else App's current course), "type" (sent as
 * type to /knowPoint/getKejianList), "category" (kept as the course id of the PDF records),
 * "courseType" (1 standard course, 0 live replay), "ClassListBaen" (standard tree),
 * "livePlayback" (replay tree as JSON) with "liveListLevel" (2 or 3), "downloadType".
 */
public class SelectCourseListActivity extends BaseActivity {

    public HomeSelectCourse.CourseListBean course;
    public String type;
    public String category;
    public int courseType;
    public ClassListBaen classList;
    public LivePlayback livePlayback;
    public int liveListLevel;
    /** The handout tab; the fragment updates the figures below only while it is 2. */
    public int currentTab = 2;

    public PdfDownloadManager downloadDao;
    public List<DownloadPDFInfo> finishedList = new ArrayList<>();
    public List<DownloadPDFInfo> unfinishedList = new ArrayList<>();
    /** Own video downloads not finished yet. */
    public List<DownloadVideoInfo> videoTaskList = new ArrayList<>();
    /** Gensee and Baijiayun replay downloads not finished yet. */
    public List<Object> fileTaskList = new ArrayList<>();
    public int totalCount;
    public long downloadedSize;

    /** Video download records, read by ChapterListAdapter (downloadType 3: Baijiayun records). */
    public int downloadType;
    public List<DownloadVideoInfo> downloadList = new ArrayList<>();
    public List<BaijiayunDownloadInfo> tvDownloadList = new ArrayList<>();

    public CountBadgeView countBadge;
    public TextView downloadedSizeText;
    public TextView freeSpaceText;
    public TextView downloadAllButton;

    private CourseSelectFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_course_list);
        Intent intent = getIntent();
        course = (HomeSelectCourse.CourseListBean) intent.getSerializableExtra("course");
        if (course == null) {
            course = App.getInstance().currentCourse;
        }
        type = intent.getStringExtra("type");
        category = intent.getStringExtra("category");
        courseType = intent.getIntExtra("courseType", 1);
        classList = (ClassListBaen) intent.getSerializableExtra("ClassListBaen");
        String playback = intent.getStringExtra("livePlayback");
        if (playback != null) {
            livePlayback = new Gson().fromJson(playback, LivePlayback.class);
        }
        liveListLevel = intent.getIntExtra("liveListLevel", 2);
        downloadType = intent.getIntExtra("downloadType", 0);
        downloadDao = PdfDownloadManager.getInstance();

        ((TextView) findViewById(R.id.title_tv)).setText(course != null ? course.getTitle() : "");
        countBadge = findViewById(R.id.select_course_count_badge);
        downloadedSizeText = findViewById(R.id.select_course_downloaded_tv);
        freeSpaceText = findViewById(R.id.select_course_free_tv);
        downloadAllButton = findViewById(R.id.select_course_download_all_tv);
        countBadge.reset();
        findViewById(R.id.select_course_downloading_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SelectCourseListActivity.this, DownloadingActivityNew.class));
            }
        });

        refreshLists();
        fragment = (CourseSelectFragment) getSupportFragmentManager().findFragmentById(R.id.select_course_container);
        if (fragment == null) {
            fragment = new CourseSelectFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.select_course_container, fragment).commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The fragment's list exists from here on.
        fragment.refreshAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshLists();
    }

    private void refreshLists() {
        finishedList = downloadDao.getFinishedPdfs();
        unfinishedList = downloadDao.getDownloadingPdfs();
        videoTaskList = VideoDownloadManager.getInstance().getDownloadingVideos();
        fileTaskList = new ArrayList<>();
        fileTaskList.addAll(ZhanShiDownloadManager.getInstance().getUnfinishedInfos());
        fileTaskList.addAll(BaijiayunDownloadManager.getInstance(this).getUnfinishedDownloads());
        downloadList = VideoDownloadManager.getInstance().getAllInfos();
        tvDownloadList = BaijiayunDownloadManager.getInstance(this).getDownloadInfos();
    }

    /**
     * Adds the sizes of the finished handouts to downloadedSize.
     */
    public void calculateDownloadedSize() {
        for (DownloadPDFInfo info : finishedList) {
            downloadedSize += info.getFileLength();
        }
    }
}
