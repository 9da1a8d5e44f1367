/*
 * Stand-in for the device's Health Connect service, which these machines lack: a Robolectric
 * shadow of the platform HealthConnectManager (SDK 34+), the boundary that the androidx
 * connect-client calls. It keeps the records inserted through it in memory and answers reads from
 * them by record type and time range. Health permissions are granted only when the app's
 * permission request is answered through answerPermissionRequest. Active in every Robolectric run
 * (src/test/resources/robolectric.properties), together with ShadowHealthConnectContext.
 */
package com.torterex.stubs.healthconnect;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.health.connect.HealthConnectException;
import android.health.connect.HealthConnectManager;
import android.health.connect.InsertRecordsResponse;
import android.health.connect.ReadRecordsRequest;
import android.health.connect.ReadRecordsRequestUsingFilters;
import android.health.connect.ReadRecordsResponse;
import android.health.connect.TimeInstantRangeFilter;
import android.health.connect.aidl.IHealthConnectService;
import android.health.connect.datatypes.InstantRecord;
import android.health.connect.datatypes.IntervalRecord;
import android.health.connect.datatypes.Record;
import android.os.OutcomeReceiver;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(value = HealthConnectManager.class, minSdk = 34, isInAndroidSdk = false)
public class ShadowHealthConnectManager {
    private static final List<Record> records = new ArrayList<>();
    private static HealthConnectManager manager;

    @Resetter
    public static void reset() {
        records.clear();
        manager = null;
    }

    /** The one manager that getSystemService("healthconnect") hands out. */
    static synchronized HealthConnectManager manager() {
        if (manager == null) {
            manager = ReflectionHelpers.callConstructor(HealthConnectManager.class,
                    ClassParameter.from(Context.class, RuntimeEnvironment.getApplication()),
                    ClassParameter.from(IHealthConnectService.class, null));
        }
        return manager;
    }

    /**
     * Plays the Health Connect permission screen: grants every permission that the activity's last
     * request asked for, then hands the activity its answer.
     */
    public static void answerPermissionRequest(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        if (info.requestedPermissionsFlags == null) {
            info.requestedPermissionsFlags = new int[info.requestedPermissions.length];
        }
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            String permission = request.requestedPermissions[i];
            for (int j = 0; j < info.requestedPermissions.length; j++) {
                if (info.requestedPermissions[j].equals(permission)) {
                    info.requestedPermissionsFlags[j] |= PackageInfo.REQUESTED_PERMISSION_GRANTED;
                }
            }
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
            results[i] = PackageManager.PERMISSION_GRANTED;
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    @Implementation
    protected void __constructor__(Context context, IHealthConnectService service) {}

    /**
     * The platform service enforces the caller's health permissions on writes. This stub checks no
     * permission: it stores every record and gives each a new random id.
     */
    @Implementation
    protected void insertRecords(List<Record> newRecords, Executor executor,
            OutcomeReceiver<InsertRecordsResponse, HealthConnectException> callback) {
        List<Record> stored = new ArrayList<>(newRecords);
        synchronized (records) {
            for (Record record : stored) {
                record.getMetadata().setId(UUID.randomUUID().toString());
                records.add(record);
            }
        }
        executor.execute(() -> callback.onResult(new InsertRecordsResponse(stored)));
    }

    @Implementation
    protected <T extends Record> void readRecords(ReadRecordsRequest<T> request, Executor executor,
            OutcomeReceiver<ReadRecordsResponse<T>, HealthConnectException> callback) {
        TimeInstantRangeFilter range = (TimeInstantRangeFilter) ((ReadRecordsRequestUsingFilters<T>) request).getTimeRangeFilter();
        List<T> found = new ArrayList<>();
        synchronized (records) {
            for (Record record : records) {
                if (request.getRecordType().isInstance(record) && inRange(timeOf(record), range)) {
                    found.add(request.getRecordType().cast(record));
                }
            }
        }
        found.sort(Comparator.comparing(ShadowHealthConnectManager::timeOf));
        // The page token -1 marks that no page follows. Every match comes back in one response and
        // the request's page size is ignored, while the platform service splits large results into
        // pages.
        executor.execute(() -> callback.onResult(new ReadRecordsResponse<>(found, -1)));
    }

    private static Instant timeOf(Record record) {
        return record instanceof InstantRecord
                ? ((InstantRecord) record).getTime()
                : ((IntervalRecord) record).getStartTime();
    }

    private static boolean inRange(Instant time, TimeInstantRangeFilter range) {
        return range == null
                || ((range.getStartTime() == null || !time.isBefore(range.getStartTime()))
                    && (range.getEndTime() == null || time.isBefore(range.getEndTime())));
    }
}
