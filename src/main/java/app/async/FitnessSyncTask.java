/*
 * Reads health data for a span of days through the fitness history and sessions clients and passes
 * it to a listener as one JSON string. doInBackground turns the chosen date into a yyyyMMdd key
 * and starts from the last successful send, going back at most 30 days. It then reads steps,
 * weight, heart rate, blood pressure and sleep in turn into the shared Records holder. A failed
 * read throws, and that marks the whole result as failed. On success, onPostExecute saves the
 * chosen date in preferences so the next run starts there; the progress dialog is shown before the
 * run and dismissed after it.
 */
package app.async;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.HistoryClient;
import com.google.android.gms.fitness.SessionsClient;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.HealthDataTypes;
import com.google.android.gms.fitness.data.HealthFields;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.request.SessionReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.fitness.result.SessionReadResponse;
import com.google.android.gms.tasks.Tasks;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.DialogFactory;
import jp.or.dalnedor.mnote.common.core.BaseActivity;

/**
 * グーグルフィットネスからデータを転送するタスク
 */
public class FitnessSyncTask extends AsyncTask<Date, Void, FitnessSyncTask.FitnessResult> {

    /**
     * Filled by the read methods during a run and serialised at its end; an AsyncTask runs only
     * once, so this holder starts empty.
     */
    private Records fitnessData = new Records();

    private SessionsClient sessionsClient;

    private HistoryClient historyClient;

    /**
     * Held weakly so a pending task does not keep the listener alive; if the listener has been
     * collected, the result is dropped.
     */
    private WeakReference<ResultListener> callbackRef;

    private AlertDialog progressDialog;

    /**
     * yyyyMMdd key of the last successful send, read once when the task is built; it is 0 when
     * nothing has been sent yet.
     */
    private int lastSendDate;

    /**
     * Written in doInBackground on the worker thread and read in onPostExecute on the main thread,
     * where it is saved as the new last send date.
     */
    private int selectedDate;

    private SharedPreferences prefs;

    public FitnessSyncTask(final BaseActivity activity,
                           final GoogleSignInAccount googleAccount,
                           final ResultListener callback) {

        this.callbackRef = new WeakReference<>(callback);
        this.historyClient = Fitness.getHistoryClient(activity, googleAccount);
        this.sessionsClient = Fitness.getSessionsClient(activity, googleAccount);
        this.prefs = activity.getSharedPreferences("shared.pref", Context.MODE_PRIVATE);
        this.lastSendDate = prefs.getInt("KEY_FITNESS_LAST_SEND_DATE", 0);
        this.progressDialog = DialogFactory.progressDialog(activity);
    }

    private void readSteps(final long startTime, final long endTime) {
        if (isCancelled()) {
            return;
        }

        // Steps are summed into one-day buckets, so each day in the range gives at most one
        // record, timed at the start of its bucket.
        DataReadRequest req = new DataReadRequest.Builder()
                .aggregate(DataType.TYPE_STEP_COUNT_DELTA, DataType.AGGREGATE_STEP_COUNT_DELTA)
                .bucketByTime(1, TimeUnit.DAYS)
                .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
                .enableServerQueries()
                .build();

        // Blocks until the read completes; doInBackground is the only caller, so this never runs
        // on the main thread.
        DataReadResponse result = Tasks.await(historyClient.readData(req));

        // A failed read aborts the whole run; doInBackground catches the exception and reports
        // failure, so no partial data is sent.
        if (result == null || !result.getStatus().isSuccess()) {
            throw new RuntimeException();
        }

        for (Bucket bucket : result.getBuckets()) {
            DataSet dataSet = bucket.getDataSet(DataType.AGGREGATE_STEP_COUNT_DELTA);
            if (dataSet == null || dataSet.isEmpty()) {
                continue;
            }

            // An aggregate bucket holds a single summed point, so only the first point is read.
            DataPoint dp = dataSet.getDataPoints().get(0);
            fitnessData.stepsList.add(
                    new StepsRecord(
                            dp.getStartTime(TimeUnit.MILLISECONDS),
                            dp.getValue(Field.FIELD_STEPS).asInt())
            );
        }
    }

    private void readWeight(final long startTime, final long endTime) {
        if (isCancelled()) {
            return;
        }

        DataType weight = DataType.TYPE_WEIGHT;
        // Unlike steps, weight, pulse and blood pressure read raw points: one record for each
        // measurement, stamped with its own timestamp.
        DataReadRequest req = buildReadRequest(weight, startTime, endTime);

        DataReadResponse result = Tasks.await(historyClient.readData(req));

        if (result == null || !result.getStatus().isSuccess()) {
            throw new RuntimeException();
        }

        DataSet dataSet = result.getDataSet(weight);
        if (dataSet != null && !dataSet.isEmpty()) {

            for (DataPoint dp : dataSet.getDataPoints()) {
                fitnessData.weightList.add(new WeightRecord(
                        dp.getTimestamp(TimeUnit.MILLISECONDS),
                        dp.getValue(Field.FIELD_WEIGHT).asFloat()));
            }
        }

    }

    private void readPulse(final long startTime, final long endTime) {
        if (isCancelled()) {
            return;
        }

        DataType pulse = DataType.TYPE_HEART_RATE_BPM;
        DataReadRequest req = buildReadRequest(pulse, startTime, endTime);

        DataReadResponse result = Tasks.await(historyClient.readData(req));

        if (result == null || !result.getStatus().isSuccess()) {
            throw new RuntimeException();
        }

        DataSet dataSet = result.getDataSet(pulse);
        if (dataSet != null && !dataSet.isEmpty()) {
            for (DataPoint dp : dataSet.getDataPoints()) {
                // The heart rate is a float, and the cast truncates it, so 72.9 bpm becomes 72.
                fitnessData.pulseList.add(
                        new PulseRecord(
                                dp.getTimestamp(TimeUnit.MILLISECONDS),
                                (int) dp.getValue(Field.FIELD_BPM).asFloat())
                );
            }
        }
    }

    private void readBloodPressure(final long startTime, final long endTime) {
        if (isCancelled()) {
            return;
        }

        DataType bloodPressure = HealthDataTypes.TYPE_BLOOD_PRESSURE;
        DataReadRequest req = buildReadRequest(bloodPressure, startTime, endTime);

        DataReadResponse result = Tasks.await(historyClient.readData(req));

        if (result == null || !result.getStatus().isSuccess()) {
            throw new RuntimeException();
        }

        DataSet dataSet = result.getDataSet(bloodPressure);
        if (dataSet != null && !dataSet.isEmpty()) {

            for (DataPoint dp : dataSet.getDataPoints()) {

                // The cast truncates both pressures to whole numbers, as it does for pulse.
                BloodPressureRecord items =
                        new BloodPressureRecord(
                                dp.getTimestamp(TimeUnit.MILLISECONDS),
                                (int) dp.getValue(HealthFields.FIELD_BLOOD_PRESSURE_SYSTOLIC).asFloat(),
                                (int) dp.getValue(HealthFields.FIELD_BLOOD_PRESSURE_DIASTOLIC).asFloat());

                fitnessData.bloodPressureList.add(items);
            }
        }
    }

    private void readSleep(final long startTime, final long endTime) {
        if (isCancelled()) {
            return;
        }

        DataType sleep = DataType.TYPE_SLEEP_SEGMENT;
        // Reads sleep sessions from all apps; only the start and end of each session are used, not
        // its segments.
        SessionReadRequest sessionReadRequest = new SessionReadRequest.Builder()
                .readSessionsFromAllApps()
                .includeSleepSessions()
                .read(sleep)
                .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
                .enableServerQueries()
                .build();

        SessionReadResponse result = Tasks.await(sessionsClient.readSession(sessionReadRequest));
        if (result == null || !result.getStatus().isSuccess()) {
            throw new RuntimeException();
        }

        List<SleepSession> sleepSessions = new ArrayList<>();
        for (Session session : result.getSessions()) {
            sleepSessions.add(
                    new SleepSession(
                            session.getStartTime(TimeUnit.MILLISECONDS),
                            session.getEndTime(TimeUnit.MILLISECONDS)));
        }

        fitnessData.sleepList.addAll(groupSleepSessions(sleepSessions));

    }

    /**
     * Worked example: sessions from 23:00 to 07:00 and from 07:30 to 09:00 in the same night share
     * one key. Start is 23:00 and stop is 09:00, so the span is 10 h; the time asleep adds up to
     * 9.5 h, so totalAwake is 0.5 h.
     */
    private List<SleepRecord> groupSleepSessions(List<SleepSession> list) {
        // この睡眠記録一覧を日時でグルーピングして、分散している睡眠時間を全て収める睡眠記録を作成する

        List<SleepRecord> results = new ArrayList<>();
        // LinkedHashMap keeps the days in the order their first session appears, so the records
        // follow that order.
        Map<Integer, List<SleepSession>> map = new LinkedHashMap<>();

        for (SleepSession session : list) {
            addSessionToDay(session, map);
        }

        // 同じ日の睡眠時間をまとめて 睡眠記録 を作成する
        for (Integer dateKey : map.keySet()) {
            List<SleepSession> listPerDay = map.get(dateKey);

            if (listPerDay == null || listPerDay.isEmpty()) {
                continue;
            }

            // Starting from extreme values lets the first session set both bounds.
            long start = Long.MAX_VALUE;
            long stop = 0L;
            long total = 0L;

            for (SleepSession sessions : listPerDay) {
                // 最小の開始時刻
                start = Math.min(start, sessions.start);
                // 最大の終了時刻
                stop = Math.max(stop, sessions.end);

                // 睡眠の累積
                total += (sessions.end - sessions.start);
            }

            // Gaps between sessions count as awake time: the span from the first start to the last
            // end, minus the time asleep.
            long totalAwake = stop - start - total;

            results.add(new SleepRecord(start, stop, totalAwake));
        }

        return results;
    }

    /**
     * A session is keyed to the day whose noon comes after its start: one starting at 22:00
     * belongs to the next day, and one starting at 03:00 to the same day.
     */
    private void addSessionToDay(SleepSession session,
                                 Map<Integer, List<SleepSession>> map) {

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(session.start);

        if (cal.get(Calendar.AM_PM) == Calendar.PM) {
            // 12:00 以降に開始した場合は翌日として計算する
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }

        // 日単位でまとめるため時刻を 12:00 に揃える
        cal.set(Calendar.HOUR_OF_DAY, 12);
        cal.clear(Calendar.MINUTE);
        cal.clear(Calendar.SECOND);
        cal.clear(Calendar.MILLISECOND);

        // 日付を数値化してグルーピングのキーにする
        int dateKey = calendarToKey(cal);

        // The day's list is created even when the session is then rejected; a day left empty
        // gives no record.
        List<SleepSession> listPerDay = map.get(dateKey);
        if (listPerDay == null) {
            listPerDay = new ArrayList<>();
            map.put(dateKey, listPerDay);
        }

        // The session must end before that noon; one that starts at 09:00 and ends at 13:00 is
        // dropped.
        if (session.end < cal.getTimeInMillis()) {
            // セッションが12時より前の時刻に終了している場合は有効
            listPerDay.add(session);
        }

    }

    /**
     * Reverses calendarToKey: a key whose last four digits are 1207 gives month index 11, because
     * Calendar months start at 0, and day 7. clear() leaves the time at midnight.
     */
    private Calendar dateKeyToCalendar(int key) {
        // key は yyyyMMdd 形式の数値

        Calendar cal = Calendar.getInstance();
        cal.clear();

        int year = key / 10000;
        int month = (key / 100) % 100 - 1;
        int day = key % 100;

        cal.set(year, month, day);

        return cal;
    }

    /**
     * The month is stored one-based, so keys compare in date order as plain ints.
     */
    private int calendarToKey(Calendar cal) {
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);

        return year * 10000 + month * 100 + day;
    }

    private DataReadRequest buildReadRequest(DataType dataType, long startTime, long endTime) {
        return new DataReadRequest.Builder()
                .read(dataType)
                .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
                .enableServerQueries()
                .build();
    }

    private int dateToKey(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return calendarToKey(cal);
    }

    /**
     * Covers each data type the read methods ask for, including the step aggregate, sleep sessions
     * and sleep segments.
     */
    public static FitnessOptions buildFitnessOptions() {

        return FitnessOptions.builder()
                .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.TYPE_WEIGHT, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.TYPE_HEART_RATE_BPM, FitnessOptions.ACCESS_READ)
                .accessSleepSessions(FitnessOptions.ACCESS_READ)
                .addDataType(DataType.TYPE_SLEEP_SEGMENT, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                .addDataType(HealthDataTypes.TYPE_BLOOD_PRESSURE, FitnessOptions.ACCESS_READ)
                .build();

    }

    /**
     * Worked example: if the selected day is 10 days after the last send, the start is the last
     * send day. If it is 45 days after, the start is 30 days before the selected day. A selected
     * day on or before the last send is its own start, and with no earlier send (0) the start is
     * 30 days back.
     */
    private int clampStartDate(int selectedDate, int lastSendDate) {
        if (selectedDate <= lastSendDate) {
            return selectedDate;
        } else {
            Calendar calendarFromSelectedDate = dateKeyToCalendar(selectedDate);
            calendarFromSelectedDate.add(Calendar.DATE, -30);

            return Math.max(lastSendDate, calendarToKey(calendarFromSelectedDate));
        }
    }

    /**
     * Millisecond bounds for the reads: the send range covers whole days, while sleep runs noon to
     * noon so a night is not split at midnight.
     */
    static class DayRange {
        long sendStart;
        long sendEnd;
        long sleepStart;
        long sleepEnd;
    }

    /**
     * The send range runs from 00:00 of the start day to 23:59:59.999 of the selected day. The
     * sleep range runs from 12:00 of the day before the start day to 11:59:59.999 of the selected
     * day, which matches the noon-based keys of addSessionToDay.
     */
    private DayRange computeRange(int selectedDate, int startDate) {
        // 期間の開始
        Calendar sendStart = dateKeyToCalendar(startDate);

        // 期間の終了
        Calendar sendEnd = dateKeyToCalendar(selectedDate);
        sendEnd.set(Calendar.HOUR_OF_DAY, 23);
        sendEnd.set(Calendar.MINUTE, 59);
        sendEnd.set(Calendar.SECOND, 59);
        sendEnd.set(Calendar.MILLISECOND, 999);

        // 睡眠時間の開始は前日の 12 時として定義する
        Calendar sleepStart = dateKeyToCalendar(startDate);
        sleepStart.add(Calendar.DATE, -1);
        // Minutes and seconds are already zero after the clear() in dateKeyToCalendar, so this
        // gives exactly noon.
        sleepStart.set(Calendar.HOUR_OF_DAY, 12);

        // 睡眠時間の終了は選択日の 11:59:59 として定義する
        Calendar sleepEnd = dateKeyToCalendar(selectedDate);
        sleepEnd.set(Calendar.HOUR_OF_DAY, 11);
        sleepEnd.set(Calendar.MINUTE, 59);
        sleepEnd.set(Calendar.SECOND, 59);
        sleepEnd.set(Calendar.MILLISECOND, 999);

        DayRange result = new DayRange();
        result.sendStart = sendStart.getTimeInMillis();
        result.sendEnd = sendEnd.getTimeInMillis();
        result.sleepStart = sleepStart.getTimeInMillis();
        result.sleepEnd = sleepEnd.getTimeInMillis();

        return result;
    }

    @Override
    protected FitnessResult doInBackground(Date... date) {
        FitnessResult result = new FitnessResult();
        result.success = false;

        // 選択された日付
        selectedDate = dateToKey(date[0]);

        // 前回の送信日から送信する（最大30日前まで）
        int startDate = clampStartDate(selectedDate, lastSendDate);

        DayRange range = computeRange(selectedDate, startDate);

        try {
            //歩数
            readSteps(range.sendStart, range.sendEnd);
            //体重
            readWeight(range.sendStart, range.sendEnd);
            //心拍数
            readPulse(range.sendStart, range.sendEnd);
            //血圧
            readBloodPressure(range.sendStart, range.sendEnd);
            //睡眠時間
            readSleep(range.sleepStart, range.sleepEnd);

            // If the task was cancelled during the reads, success stays false and data stays null,
            // even though nothing threw.
            if (!isCancelled()) {
                result.data = fitnessData.toString();
                result.success = true;
            }

        } catch (Exception e) {
            // Catches the RuntimeException from a failed read and the one Records.toString throws
            // on a JSON error.
            result.success = false;
        }

        return result;
    }

    @Override
    protected void onPostExecute(FitnessResult result) {
        progressDialog.dismiss();

        // Only a successful run moves the last send date forward; after a failure, the next run
        // starts again from the old date.
        if (result.success) {
            prefs.edit()
                    .putInt("KEY_FITNESS_LAST_SEND_DATE", selectedDate)
                    .apply();
        }

        ResultListener listener = callbackRef.get();

        if (listener != null) {
            listener.onResult(result);
        }
    }

    @Override
    protected void onPreExecute() {
        progressDialog.show();
    }

    /********************************
     *   インナークラス
     ********************************/

    public static class FitnessResult {
        public boolean success;
        /**
         * JSON array text, or an empty string when no records were read; null when the run failed.
         */
        public String data;
    }

    public interface ResultListener {
        void onResult(FitnessResult resultListener);
    }

    static class StepsRecord extends Record {
        int steps;

        StepsRecord(long time, int steps) {
            super.time = time;
            this.steps = steps;
        }

        @Override
        JSONObject toJson() throws JSONException {
            JSONObject object = new JSONObject();
            object.put("class", "steps");
            object.put("time", formatTime(this.time));
            object.put("intVal", this.steps);
            return object;
        }
    }

    static class SleepRecord extends Record {
        long start;
        long stop;
        long totalAwake;

        SleepRecord(long start, long stop, long totalAwake) {
            // A sleep record is dated by the time sleep ended.
            super.time = stop;
            this.start = start;
            this.stop = stop;
            this.totalAwake = totalAwake;
        }

        @Override
        JSONObject toJson() throws JSONException {
            JSONObject objectStart = new JSONObject();
            objectStart.put("key", "start");
            objectStart.put("stringVal", formatTime(this.start));

            JSONObject objectStop = new JSONObject();
            objectStop.put("key", "stop");
            objectStop.put("stringVal", formatTime(this.stop));

            JSONObject objectTotalAwake = new JSONObject();
            objectTotalAwake.put("key", "totalAwake");
            // Awake time in whole minutes, truncated: 1 830 000 ms, which is 30.5 minutes, gives
            // 30.
            objectTotalAwake.put("intVal", (int) (this.totalAwake / (1000 * 60)));

            JSONObject object = new JSONObject();
            object.put("class", "sleep");
            object.put("time", formatTime(this.time));
            // accumulate stores the first entry as is and turns the key into an array on the
            // second call, so mapVal ends up as an array of the three key/value objects.
            object.accumulate("mapVal", objectStart);
            object.accumulate("mapVal", objectStop);
            object.accumulate("mapVal", objectTotalAwake);

            return object;
        }
    }

    static class BloodPressureRecord extends Record {
        int systolic;
        int diastolic;

        BloodPressureRecord(long time, int systolic, int diastolic) {
            super.time = time;
            this.systolic = systolic;
            this.diastolic = diastolic;
        }

        @Override
        JSONObject toJson() throws JSONException {
            JSONObject mapSystolic = new JSONObject();
            mapSystolic.put("key", "systolic");
            mapSystolic.put("intVal", this.systolic);

            JSONObject mapDiastolic = new JSONObject();
            mapDiastolic.put("key", "diastolic");
            mapDiastolic.put("intVal", this.diastolic);

            JSONObject object = new JSONObject();
            object.put("class", "bloodPressure");
            object.put("time", formatTime(this.time));
            object.accumulate("mapVal", mapSystolic);
            object.accumulate("mapVal", mapDiastolic);

            return object;
        }
    }

    static class PulseRecord extends Record {
        int pulse;

        PulseRecord(long time, int pulse) {
            super.time = time;
            this.pulse = pulse;
        }

        @Override
        JSONObject toJson() throws JSONException {
            JSONObject object = new JSONObject();
            object.put("class", "pulse");
            object.put("time", formatTime(this.time));
            object.put("intVal", this.pulse);

            return object;
        }
    }

    static class WeightRecord extends Record {
        float weight;

        WeightRecord(long time, float weight) {
            super.time = time;
            this.weight = weight;
        }

        @Override
        JSONObject toJson() throws JSONException {
            JSONObject object = new JSONObject();
            object.put("class", "weight");
            object.put("time", formatTime(this.time));
            // Going through the float's text avoids widening noise: 65.3f becomes 65.3, not
            // 65.30000305175781. The value keeps its fraction even though the key is intVal.
            object.put("intVal", Double.parseDouble(String.valueOf(this.weight)));

            return object;
        }
    }

    static class Records {
        List<StepsRecord> stepsList = new ArrayList<>();
        List<SleepRecord> sleepList = new ArrayList<>();
        List<BloodPressureRecord> bloodPressureList = new ArrayList<>();
        List<PulseRecord> pulseList = new ArrayList<>();
        List<WeightRecord> weightList = new ArrayList<>();

        @Override
        public String toString() {
            JSONArray array = new JSONArray();

            try {
                for (Record r : stepsList) {
                    array.put(r.toJson());
                }
                for (Record r : sleepList) {
                    array.put(r.toJson());
                }
                for (Record r : bloodPressureList) {
                    array.put(r.toJson());
                }
                for (Record r : pulseList) {
                    array.put(r.toJson());
                }
                for (Record r : weightList) {
                    array.put(r.toJson());
                }

                // Records come out grouped as steps, sleep, blood pressure, pulse, then weight; an
                // empty run gives an empty string rather than "[]".
                return (array.length() > 0) ? array.toString() : "";

            } catch (JSONException e) {
                // doInBackground catches this, so a serialisation error turns into a failed
                // result.
                throw new RuntimeException("Failed to create JSON string");
            }
        }
    }

    static class SleepSession {
        long start;
        long end;

        SleepSession(long start, long end) {
            this.start = start;
            this.end = end;
        }
    }

    static abstract class Record {
        long time;

        abstract JSONObject toJson() throws JSONException;

        /**
         * SimpleDateFormat is not thread-safe and every record shares this instance, hence the
         * lock in formatTime; it formats in the device's default time zone.
         */
        private final static SimpleDateFormat DATE_FORMAT =
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        protected String formatTime(long time) {
            synchronized (DATE_FORMAT) {
                return DATE_FORMAT.format(new Date(time));
            }
        }
    }

}
