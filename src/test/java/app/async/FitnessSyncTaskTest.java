/*
 * Each test seeds History with data points and sets the stored last send date. It then runs
 * FitnessSyncTask for a chosen day on a started activity and checks the JSON that its listener
 * receives. The assertions trace the task's rules through concrete dates.
 */
package app.async;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.HealthDataTypes;
import com.google.android.gms.fitness.data.History;

import org.json.JSONArray;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.or.dalnedor.mnote.AppTest;
import jp.or.dalnedor.mnote.common.core.ContentsBaseActivity;

/**
 * The send window, sleep grouping and JSON of the measurements sync, over the Fit stand-in. Each
 * test keeps to its own year, as the stand-in's store lives as long as the process.
 */
public class FitnessSyncTaskTest extends AppTest {

    /**
     * Minute-precision pattern in the default time zone; both the seeded points and the selected
     * day are parsed through it.
     */
    private static final SimpleDateFormat MINUTES = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);

    private static long time(String text) throws Exception {
        return MINUTES.parse(text).getTime();
    }

    private String sync(String selected, int lastSendDate) throws Exception {
        // 0 stands for no earlier send; any other value is a yyyyMMdd number such as 20180329.
        prefs().edit().putInt("KEY_FITNESS_LAST_SEND_DATE", lastSendDate).apply();
        ContentsBaseActivity activity = start(ContentsBaseActivity.class, null).get();
        FitnessSyncTask.FitnessResult[] result = new FitnessSyncTask.FitnessResult[1];
        FitnessSyncTask.ResultListener listener = r -> result[0] = r;
        // The selected day is passed as 09:00 on that date, and the listener keeps the latest
        // result in result[0].
        new FitnessSyncTask(activity, null, listener).execute(MINUTES.parse(selected + " 09:00"));
        idle();
        return result[0].data;
    }

    private List<String> stepDays(String json) throws Exception {
        List<String> days = new ArrayList<>();
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            // Keeps the yyyy-MM-dd prefix of each record's time, so "2018-03-01 12:00:00" gives
            // "2018-03-01".
            days.add(array.getJSONObject(i).getString("time").substring(0, 10));
        }
        return days;
    }

    @Test
    public void sendWindowStartsAtLastSendDayOrThirtyDaysBack() throws Exception {
        for (String day : new String[]{"2018-02-28", "2018-03-01", "2018-03-28", "2018-03-29", "2018-03-31"}) {
            History.add(DataType.TYPE_STEP_COUNT_DELTA, time(day + " 12:00"), time(day + " 12:10"), 100);
        }
        History.add(DataType.TYPE_STEP_COUNT_DELTA, time("2018-04-01 00:30"), time("2018-04-01 00:40"), 100);

        // With no last send date, the window is the 30 days ending on the selected day, 03-01 to
        // 03-31. That leaves out 02-28 and the point on April 1.
        assertEquals(List.of("2018-03-01", "2018-03-28", "2018-03-29", "2018-03-31"),
                stepDays(sync("2018-03-31", 0)));
        // A last send date of 20180329 starts the window on that day, so only 03-29 and 03-31
        // remain; 03-30 has no data.
        assertEquals(List.of("2018-03-29", "2018-03-31"), stepDays(sync("2018-03-31", 20180329)));
        // A last send date after the selected day narrows the result to the selected day alone.
        assertEquals(List.of("2018-03-29"), stepDays(sync("2018-03-29", 20180331)));
        // After a sync, the stored date is that sync's selected day, here 20180329 from the last
        // call.
        assertEquals(20180329, prefs().getInt("KEY_FITNESS_LAST_SEND_DATE", 0));
    }

    @Test
    public void sleepGroupsByNoonAndRecordsAreJoinedInOrder() throws Exception {
        // The 23:00 to 02:00 and 03:00 to 07:00 segments form one record that stops at 07:00, with
        // the 60-minute gap as totalAwake. The 10:00 to 13:00 segments on both days appear in no
        // record.
        History.add(DataType.TYPE_SLEEP_SEGMENT, time("2017-06-08 23:00"), time("2017-06-09 02:00"));
        History.add(DataType.TYPE_SLEEP_SEGMENT, time("2017-06-09 03:00"), time("2017-06-09 07:00"));
        History.add(DataType.TYPE_SLEEP_SEGMENT, time("2017-06-09 10:00"), time("2017-06-09 13:00"));
        History.add(DataType.TYPE_SLEEP_SEGMENT, time("2017-06-09 13:00"), time("2017-06-09 15:00"));
        History.add(DataType.TYPE_SLEEP_SEGMENT, time("2017-06-05 10:00"), time("2017-06-05 13:00"));
        // Weight, pulse and blood pressure at 08:00 follow the sleep records, in the order blood
        // pressure, pulse, weight.
        History.add(DataType.TYPE_WEIGHT, time("2017-06-09 08:00"), time("2017-06-09 08:00"), 60.1f);
        History.add(DataType.TYPE_HEART_RATE_BPM, time("2017-06-09 08:00"), time("2017-06-09 08:00"), 72.5f);
        History.add(HealthDataTypes.TYPE_BLOOD_PRESSURE, time("2017-06-09 08:00"),
                time("2017-06-09 08:00"), 120, 80);

        // Pulse 72.5 is sent as intVal 72, while weight keeps 60.1 under intVal; all times use
        // yyyy-MM-dd HH:mm:ss.
        assertEquals("[{\"class\":\"sleep\",\"time\":\"2017-06-09 07:00:00\",\"mapVal\":["
                + "{\"key\":\"start\",\"stringVal\":\"2017-06-08 23:00:00\"},"
                + "{\"key\":\"stop\",\"stringVal\":\"2017-06-09 07:00:00\"},"
                + "{\"key\":\"totalAwake\",\"intVal\":60}]},"
                + "{\"class\":\"sleep\",\"time\":\"2017-06-09 15:00:00\",\"mapVal\":["
                + "{\"key\":\"start\",\"stringVal\":\"2017-06-09 13:00:00\"},"
                + "{\"key\":\"stop\",\"stringVal\":\"2017-06-09 15:00:00\"},"
                + "{\"key\":\"totalAwake\",\"intVal\":0}]},"
                + "{\"class\":\"bloodPressure\",\"time\":\"2017-06-09 08:00:00\",\"mapVal\":["
                + "{\"key\":\"systolic\",\"intVal\":120},{\"key\":\"diastolic\",\"intVal\":80}]},"
                + "{\"class\":\"pulse\",\"time\":\"2017-06-09 08:00:00\",\"intVal\":72},"
                + "{\"class\":\"weight\",\"time\":\"2017-06-09 08:00:00\",\"intVal\":60.1}]",
                sync("2017-06-10", 0));
    }
}
