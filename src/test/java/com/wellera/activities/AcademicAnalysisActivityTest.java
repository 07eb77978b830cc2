/*
 * Opens the study-analysis screen through the class tab's tile for user 1001 and checks the
 * figures it renders from the test server's data. These are today's totals, the exam-period totals
 * and a seven-point line chart. entries reads the activity's private chartEntries by reflection,
 * so the chart is checked by the values it was given, not by drawing. Each change of range,
 * metric, course tab or exam period loads again, so the tests wait on the resulting text or
 * entries before asserting.
 */
package com.wellera.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.wellera.App;
import com.wellera.R;
import com.wellera.support.ClassTab;
import com.wellera.support.Login;
import com.wellera.support.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.List;

import stubserver.StubServer;

/** Study analysis from the class tab: study records by exam period, the line chart by period and metric. */
@RunWith(RobolectricTestRunner.class)
public class AcademicAnalysisActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;
    private AcademicAnalysisActivity screen;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        Login.as(server, context, "1001");
        // The Intent comes from the class tab's tile labelled "学情分析", so the screen is started the
        // way that tile starts it.
        screen = Robolectric.buildActivity(AcademicAnalysisActivity.class, ClassTab.open(context).tile("学情分析")).setup().get();
        // Both the period label and the chart data arrive asynchronously; every test relies on
        // both being present before it reads the screen.
        TestServer.waitFor(() -> text(R.id.switch_test_period).startsWith("当前考期") && !entries().isEmpty());
    }

    @After
    public void tearDown() {
        // Cancels every queued request so a late reply cannot reach a screen after the server is
        // gone.
        App.requestQueue.cancelAll(request -> true);
        server.stop();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private List<Entry> entries() {
        try {
            Field f = AcademicAnalysisActivity.class.getDeclaredField("chartEntries"); // what the chart was given
            f.setAccessible(true);
            return (List<Entry>) f.get(screen);
        } catch (ReflectiveOperationException e) {
            // A renamed or removed field fails the test outright instead of returning null.
            throw new AssertionError(e);
        }
    }

    private String lastDay() {
        // LocalDate.toString gives yyyy-MM-dd; dropping the first five characters leaves MM-dd,
        // the label form the chart uses.
        return LocalDate.now().toString().substring(5);
    }

    @Test
    public void showsTodayThePeriodTotalsAndTheVideoHoursChart() {
        TabLayout tabs = screen.findViewById(R.id.subject_name_tablayout);
        // The first tab is the all-subjects tab; the other two are the category's courses,
        // selected by index in later tests.
        assertEquals(3, tabs.getTabCount());
        assertEquals("全部科目", tabs.getTabAt(0).getText().toString());
        // Durations are shown as hours and minutes with a trailing space; 1800 s of video gives 0
        // hours and 30 minutes.
        assertEquals("0时 30分 ", text(R.id.today_video_learn_tv));
        assertEquals("0时 10分 ", text(R.id.today_live_learn_tv));
        assertEquals("12道", text(R.id.today_shuati_number_tv));
        assertEquals("当前考期：2026年考期", text(R.id.switch_test_period));
        assertEquals("5小时 45分钟 ", text(R.id.add_up_video_times));
        assertEquals("1小时 40分钟 ", text(R.id.add_up_live_times));
        assertEquals("2小时 48分钟 ", text(R.id.add_up_shuati_times));
        assertEquals("112道题", text(R.id.add_up_shuati_number));
        List<Entry> chart = entries();
        assertEquals(7, chart.size());
        // Y is in hours: 1800 s / 3600 = 0.5, and index 6 is the last point, today.
        assertEquals(0.5f, chart.get(6).getY(), 0.001f); // 1800 s of video today
        assertEquals(lastDay(), chart.get(6).getData());
        // The x-axis formatter maps index 6 to the same MM-dd label the entry carries in its data.
        assertEquals(lastDay(), ((LineChart) screen.findViewById(R.id.graph_view)).getXAxis().getValueFormatter().getFormattedValue(6));
    }

    @Test
    public void thirtyDaysAndAnotherMetricRedrawTheChart() throws Exception {
        screen.findViewById(R.id.thirty_day_tv).performClick();
        // every fifth day of the 30, then today: the third point is 19 days ago (7200 s of video)
        TestServer.waitFor(() -> entries().get(2).getY() == 2.0f);
        // The range changes only the spacing of the points, not their count.
        assertEquals(7, entries().size());
        screen.findViewById(R.id.aa_doquestion_number_ll).performClick();
        // For the question-count metric Y is the raw count, 12 today, and the left axis appends 道
        // to it.
        assertEquals(12f, entries().get(6).getY(), 0.001f);
        assertEquals("12道", ((LineChart) screen.findViewById(R.id.graph_view)).getAxisLeft().getValueFormatter().getFormattedValue(12));
        screen.findViewById(R.id.aa_correct_rate_ll).performClick();
        // The correct rate is a percentage: 9 / 12 × 100 = 75.
        assertEquals(75f, entries().get(6).getY(), 0.001f); // 9 of 12 right today
        // back to 7 days, the chart keeps the chosen metric
        screen.findViewById(R.id.seven_day_tv).performClick();
        // With seven days the points are daily, so index 2 is four days before index 6, today.
        TestServer.waitFor(() -> LocalDate.now().minusDays(4).toString().substring(5).equals(entries().get(2).getData()));
        // The reload for the new range keeps the correct-rate metric chosen before it.
        assertEquals(75f, entries().get(6).getY(), 0.001f);
    }

    @Test
    public void answersGivenInPracticeCount() throws Exception {
        JsonObject answer = new JsonObject(); // as the practice screens' answers are kept
        answer.addProperty("uid", "1001");
        answer.addProperty("qid", "q1");
        answer.addProperty("courseId", "101");
        answer.addProperty("unitId", "1011");
        answer.addProperty("isright", "1");
        answer.addProperty("date", LocalDate.now().toString());
        // The answer is added to the server's data directly; it counts only from the next request,
        // which the tab switch below triggers.
        server.data.getAsJsonArray("qbAnswers").add(answer);
        ((TabLayout) screen.findViewById(R.id.subject_name_tablayout)).getTabAt(1).select(); // 实务: asked again
        // Today's count rises from 12 to 13 with the new answer; the period total now covers only
        // tab 1's course, so it is no longer the 112 of all subjects.
        TestServer.waitFor(() -> text(R.id.today_shuati_number_tv).equals("13道"));
        assertEquals("103道题", text(R.id.add_up_shuati_number));
    }

    @Test
    public void examPeriodPickerAndCourseTabsChangeTheTotals() throws Exception {
        screen.findViewById(R.id.switch_test_period).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The dialog's content is expected to hold a button at child 0 and the NumberPicker at
        // child 1; a change to that layout breaks this lookup.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((NumberPicker) root.getChildAt(1)).setValue(1);
        root.getChildAt(0).performClick();
        // Idling the main looper is enough here; no server wait precedes these assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("当前考期：2025年考期", text(R.id.switch_test_period));
        assertEquals("2小时 30分钟 ", text(R.id.add_up_video_times));
        assertEquals("50道题", text(R.id.add_up_shuati_number));

        ((TabLayout) screen.findViewById(R.id.subject_name_tablayout)).getTabAt(2).select(); // 经济法
        // Selecting a course tab reloads the totals for that course within the chosen period.
        TestServer.waitFor(() -> text(R.id.add_up_shuati_number).equals("10道题"));
        assertEquals("0小时 45分钟 ", text(R.id.add_up_video_times));
        // Tab 2's course has no answers today, so today's count reads 0道.
        assertEquals("0道", text(R.id.today_shuati_number_tv));
    }
}
