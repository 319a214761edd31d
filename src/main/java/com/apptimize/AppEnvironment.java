/*
 * Gathers facts about the host app, device and process for the rest of the SDK, and runs small
 * thread and storage helpers. Results that cannot change while the process runs, such as the
 * first-run and version flags, the debuggable check and the CPU ABI, are worked out once and
 * cached in static fields. Persistent values go through the PreferenceStore singleton: reads are
 * direct, and some writes are queued as tasks on it. Every key, log message and reflective name
 * comes from the strings table, which is decoded when the class loads, so that table must be
 * filled before any other static field is initialised.
 */
package com.apptimize;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

public class AppEnvironment {
    // Strings are stored XOR-encoded and decoded once when the class is loaded.
    static final String[] strings = decodeAll(new String[] {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", ""
    });

    public static final String logTag = AppEnvironment.class.getSimpleName();
    private static Boolean firstRun = null;
    private static Boolean versionChanged = null;
    /**
     * The three characters a certificate subject name must all contain for isSignedByKnownCert to
     * accept it; order and position in the name do not matter.
     */
    private static final Set<String> expectedSubjectChars = new HashSet<>(Arrays.asList(strings[53], strings[52], strings[51]));
    /**
     * Stays null when the process has no main looper, and postToMainThread then falls back to a
     * background executor.
     */
    private static final Handler mainHandler = Looper.getMainLooper() != null ? new Handler(Looper.getMainLooper()) : null;
    /**
     * Cache for isDebuggableApp; null means not checked yet, and it is only written inside that
     * synchronized method.
     */
    private static Boolean debuggable = null;
    /**
     * Cache for getCpuAbi; it is not synchronized, but racing callers all compute the same value
     * from Build.
     */
    private static String cpuAbi = null;

    /**
     * Decodes each entry with decode, keeping array order so index n of the result matches index n
     * of the input.
     */
    private static String[] decodeAll(String[] encoded) {
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            decoded[i] = decode(encoded[i]);
        }
        return decoded;
    }

    /**
     * Each char is XORed with one of five masks, chosen by its position modulo 5; for example the
     * char at index 7 uses the mask for 7 % 5 = 2, which is 71. Because XOR undoes itself,
     * encoding uses the same masks. The result is interned, so equal decoded strings share one
     * instance.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 55;
                    break;
                case 1:
                    mask = 53;
                    break;
                case 2:
                    mask = 71;
                    break;
                case 3:
                    mask = 64;
                    break;
                default:
                    mask = 39;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Returns the stored instance id, or null if none is stored yet; in that case a
     * preference write is enqueued that creates and stores one.
     */
    public static String loadInstanceId(Context context, ApptimizeContext config) {
        Context appContext = context.getApplicationContext();
        // An AtomicReference is used so the queued InstanceIdCreator can write the new id into the
        // same holder this method reads from.
        final AtomicReference<String> storedValue = new AtomicReference<String>(null);
        storedValue.set(PreferenceStore.getInstance().getString(appContext, strings[40], null));
        if (storedValue.get() == null) {
            PreferenceStore.getInstance().enqueue(appContext, new InstanceIdCreator(storedValue));
        }
        // The queued creator may not have run yet, so on a first call this usually returns null
        // and the caller must ask again later.
        return storedValue.get();
    }

    /**
     * Checks whether the application is being launched for the first time
     */
    public static boolean isFirstRun(Context context, ApptimizeContext config) {
        // The first call to either isFirstRun or hasVersionChanged runs checkVersion, which sets
        // both flags, so later calls only read the cache.
        if (firstRun == null) {
            checkVersion(context, config);
        }
        return firstRun;
    }

    public static boolean hasVersionChanged(Context context, ApptimizeContext config) {
        if (versionChanged == null) {
            checkVersion(context, config);
        }
        return versionChanged;
    }

    /**
     * Both flags are reset to false first, so if the package lookup fails, each reports false
     * rather than leaving null for the callers to unbox.
     */
    private static void checkVersion(Context context, ApptimizeContext config) {
        firstRun = false;
        versionChanged = false;
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            ApptimizeLogger.logErrorWithThrowable(logTag, strings[48], e);
            return;
        }
        // The version is keyed by name and code together; versionName "1.2" with versionCode 7
        // gives "1.2 7", so a change in either one counts as a new version.
        String combinedVersion = packageInfo.versionName + " " + packageInfo.versionCode;
        final String prevVersionString = PreferenceStore.getInstance().getString(context, strings[47], null);
        // firstRun is true only when no earlier version string was stored. A first run always
        // counts as a version change too.
        firstRun = prevVersionString == null;
        if (prevVersionString == null || combinedVersion.equals(prevVersionString) == false) {
            versionChanged = true;
            // The new version string is written under strings[49], while the earlier value is read
            // from strings[47].
            PreferenceStore.getInstance().putString(context, strings[49], combinedVersion);
        }
    }

    public static String getApplicationDirectory(Context context, ApptimizeContext config) {
        return StorageUtils.getFilesDirSafe(context).getAbsolutePath();
    }

    public static String getStoredUserId(Context context) {
        return PreferenceStore.getInstance().getString(context, strings[42], null);
    }

    public static void storeUserId(Context context, String userId) {
        // The write is queued on the preference store, so getStoredUserId may return the old value
        // until the queued UserIdWriter has run.
        PreferenceStore.getInstance().enqueue(context, new UserIdWriter(userId));
    }

    public static boolean isMainThread() {
        // Compares loopers rather than threads; a thread without a looper gets null from myLooper
        // and is treated as off the main thread.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    public static boolean isActivityFocused(Context context) {
        Activity activity = findActivity(context);
        return activity != null && activity.hasWindowFocus();
    }

    /**
     * Attempts to find the parent activity of the context passed in as a parameter
     *
     * @param context the current Context to search for an activity
     * @return the Activity found in the hierarchy, null if not found
     */
    public static Activity findActivity(Context context) {
        // The cheap checks come first: the context itself, then one level of ContextWrapper base.
        // Only after that does it use reflection.
        if (context instanceof Activity) {
            return (Activity) context;
        }

        if (context instanceof ContextWrapper) {
            Context contextBase = ((ContextWrapper) context).getBaseContext();
            if (contextBase instanceof Activity) {
                return (Activity) contextBase;
            }
        }

        // The reflective search runs only when enterHandler agrees, and the finally block pairs it
        // with releaseHandler even on the early returns inside the try.
        if (ApptimizeHooks.enterHandler()) {
            try {
                Class<?> activityThreadClass = Class.forName(strings[15]);
                // The named method is called as a static method, with null as the receiver, to get
                // the object whose map field holds the activity records.
                Object activityThread = activityThreadClass.getMethod(strings[27]).invoke(null);

                Field activitiesField = activityThreadClass.getDeclaredField(strings[21]);
                activitiesField.setAccessible(true);
                Object activities = activitiesField.get(activityThread);

                if (activities == null) {
                    return null;
                }

                // Returns the activity of the first record whose boolean strings[23] field is
                // false. Map order decides which one wins if several match, and it returns null
                // when none do.
                for (Object activityRecord : ((Map) activities).values()) {
                    Class activityRecordClass = activityRecord.getClass();
                    Field pausedField = activityRecordClass.getDeclaredField(strings[23]);
                    pausedField.setAccessible(true);
                    if (!pausedField.getBoolean(activityRecord)) {
                        Field activityField = activityRecordClass.getDeclaredField(strings[16]);
                        activityField.setAccessible(true);
                        return (Activity) activityField.get(activityRecord);
                    }
                }

            } catch (ClassNotFoundException ex) {
                ApptimizeLogger.logLocalErrorWithThrowable(logTag, strings[26], ex);
            } catch (IllegalAccessException ex) {
                ApptimizeLogger.logLocalErrorWithThrowable(logTag, strings[17], ex);
            } catch (InvocationTargetException ex) {
                ApptimizeLogger.logLocalErrorWithThrowable(logTag, strings[22], ex);
            } catch (NoSuchFieldException ex) {
                ApptimizeLogger.logLocalErrorWithThrowable(logTag, strings[24], ex);
            } catch (NoSuchMethodException ex) {
                ApptimizeLogger.logLocalErrorWithThrowable(logTag, strings[20], ex);
            } catch (ClassCastException ex) {
                ApptimizeLogger.logLocalErrorWithThrowable(logTag, strings[18], ex);
            } catch (NullPointerException ex) {
                ApptimizeLogger.logLocalErrorWithThrowable(logTag, strings[19], ex);
            } catch (Exception ex) {
                ApptimizeLogger.logLocalErrorWithThrowable(logTag, strings[25], ex);
            } finally {
                ApptimizeHooks.releaseHandler();
            }
        }
        return null;
    }

    /**
     * Synchronized so the certificate check runs at most once, even when threads race on the first
     * call.
     */
    public static synchronized boolean isDebuggableApp(Context context, ApptimizeContext config) {
        if (debuggable == null) {
            // Only check once
            debuggable = isSignedByKnownCert(context, config);
        }
        return debuggable;
    }

    private static boolean isSignedByKnownCert(Context context, ApptimizeContext config) {
        // An app built with the debuggable flag counts as debuggable at once, without reading its
        // signatures.
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            return true;
        }

        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            ApptimizeLogger.logForcedWarningWithThrowable(logTag, strings[29], e);
            return false;
        }

        CertificateFactory factory;
        try {
            factory = CertificateFactory.getInstance(strings[31]);
        } catch (CertificateException e) {
            ApptimizeLogger.logForcedWarningWithThrowable(logTag, strings[30], e);
            return false;
        }

        // Each signature is tried in turn; it returns true on the first certificate that matches,
        // and false if none does or none parse.
        for (Signature signature : packageInfo.signatures) {
            try {
                X509Certificate cert = (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(signature.toByteArray()));
                // Is it one of ours? Check for several characters, then report if it isn't one of ours.
                // We don't want to report if it's one of ours and a debug cert.
                Set<String> subjectChars = new HashSet<>(Arrays.asList(cert.getSubjectX500Principal().getName().split("")));
                if (subjectChars.containsAll(expectedSubjectChars)) {
                    return true;
                } else {
                    // A non-matching certificate is reported only when the package flags mark it
                    // debuggable and a config is at hand to supply the error reporter.
                    if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 && config != null) {
                        config.getErrorReporter().report(ErrorType.UNRECOGNIZED_SIGNATURE, new SignatureEvent(cert));
                    }
                }
            } catch (CertificateException e) {
                ApptimizeLogger.logWarningWithThrowable(logTag, strings[32], e);
            }
        }
        return false;
    }

    public static String getDeviceName(ApptimizeOptions options, String instanceToken) {
        // Falls back to the device model plus the first six characters of the token
        return options.getDeviceName() != null ? options.getDeviceName() : Build.MODEL + " " + instanceToken.substring(0, 6);
    }

    public static JSONObject buildDeviceInfo(Context context, boolean qa) throws JSONException {
        JSONObject clientDetailsJson = new JSONObject();
        // Builds a JSON object with five keys: two fixed string values, the OS release, the qa
        // flag, and the app version name.
        clientDetailsJson.put(strings[1], strings[5]);
        clientDetailsJson.put(strings[4], strings[6]);
        clientDetailsJson.put(strings[0], Build.VERSION.RELEASE);
        clientDetailsJson.put(strings[2], qa);
        String appName = AppEnvironment.getAppVersionName(context);
        clientDetailsJson.put(strings[3], appName);
        return clientDetailsJson;
    }

    public static String getCpuAbi() {
        if (cpuAbi != null) {
            return cpuAbi;
        }
        // Before Lollipop, only the single CPU_ABI field exists; from Lollipop on, index 0 of
        // SUPPORTED_ABIS is the device's most preferred ABI.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            cpuAbi = Build.CPU_ABI;
        } else {
            cpuAbi = Build.SUPPORTED_ABIS[0];
        }

        return cpuAbi;
    }

    /**
     * Checks the CPU ABI against a required prefix and two exclusions.
     */
    public static boolean isPreferredAbi() {
        // It needs the strings[13] prefix, and it rejects both an exact match on strings[14] and
        // any ABI that isSecondaryAbi accepts.
        final String cpu = getCpuAbi();
        if (!cpu.startsWith(strings[13])) return false;

        if (cpu.equals(strings[14])) return false;
        if (isSecondaryAbi()) return false;
        return true;
    }

    public static boolean isSecondaryAbi() {
        String cpuAbi = getCpuAbi();
        return cpuAbi.equals(strings[33]) || cpuAbi.startsWith(strings[34]);
    }

    public static boolean hasAbiSuffix() {
        return getCpuAbi().endsWith(strings[28]);
    }

    public static boolean isReferenceAbi() {
        return getCpuAbi().equals(strings[11]);
    }

    private static ClipData readClipboardData(Context context) {
        // On the main thread the clipboard is read directly. A SecurityException, a
        // NullPointerException or a missing manager all give null.
        if (AppEnvironment.isMainThread()) {
            try {
                ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(strings[9]);
                if (clipboardManager == null) {
                    ApptimizeLogger.logForcedWarning(logTag, strings[10]);
                    return null;
                } else {
                    return clipboardManager.getPrimaryClip();
                }
            } catch (SecurityException ex) {
                ApptimizeLogger.logForcedWarning(logTag, strings[8]);
            } catch (NullPointerException ignored) {

            }
            return null;
        }

        final AtomicReference<ClipData> clipReference = new AtomicReference<ClipData>(null);
        // Off the main thread, a ClipboardReader thread is started and joined. This call blocks
        // until that thread ends, then returns whatever it left in clipReference.
        Thread clipboardThread = new ClipboardReader(context, clipReference);
        clipboardThread.start();

        try {
            clipboardThread.join();
        } catch (InterruptedException e) {
            // On interrupt it returns null and does not wait any longer for the reader thread.
            ApptimizeLogger.logForcedInfo(logTag, strings[7]);
            Thread.interrupted();
            return null;
        }

        return clipReference.get();
    }

    public static String getClipboardText(Context context) {
        ClipData clip = AppEnvironment.readClipboardData(context);
        // Only the first clip item is used, and only its text. A null clip, an empty clip or
        // non-text content all give null.
        if (clip == null || clip.getItemCount() == 0) {
            ApptimizeLogger.logForcedVerbose(logTag, strings[12]);
            return null;
        } else {
            CharSequence clipText = clip.getItemAt(0).getText();
            if (clipText == null) {
                return null;
            } else {
                return clipText.toString();
            }
        }
    }

    public static boolean isMainProcess(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The process counts as the main one when its name matches the application's default
            // process name. If getCurrentProcessName cannot find the name, the empty string never
            // matches, so this returns false.
            return packageInfo.applicationInfo.processName.equals(getCurrentProcessName(context));
        } catch (PackageManager.NameNotFoundException e) {
            ApptimizeLogger.logForcedError(logTag, strings[50]);
            return false;
        }
    }

    /**
     * @return false if the application has all of its activities in the same process, true if any activity runs in a
     * different process
     */
    public static boolean hasSeparateProcessActivity(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            // It returns true at the first activity whose process name differs from the
            // application's.
            for (ActivityInfo activityInfo : packageInfo.activities) {
                if (!activityInfo.processName.equals(packageInfo.applicationInfo.processName)) {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            ApptimizeLogger.logForcedError(logTag, strings[46]);
            // A failed package lookup is treated as meaning there are separate processes, so
            // callers take the more careful path.
            return true;
        }

        return false;
    }


    public static String getCurrentProcessName(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(strings[45]);
        // getRunningAppProcesses may return null, and then the empty string is returned, the same
        // as when no entry matches this pid.
        List<ActivityManager.RunningAppProcessInfo> runningApps = activityManager.getRunningAppProcesses();
        if (runningApps == null) {
            ApptimizeLogger.logForcedWarning(logTag, strings[43]);
            return "";
        }

        for (ActivityManager.RunningAppProcessInfo processInfo : runningApps) {
            if (processInfo.pid == android.os.Process.myPid()) {
                return processInfo.processName;
            }
        }

        ApptimizeLogger.logForcedWarning(logTag, strings[44]);
        return "";
    }

    public static String getServiceProcessName(Context context, String serviceName) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
            // The services array is null-checked, because it can be absent when the app declares
            // no services.
            if (packageInfo != null && packageInfo.services != null) {
                for (ServiceInfo serviceInfo : packageInfo.services) {
                    if (serviceInfo.name != null && serviceInfo.name.equals(serviceName)) {
                        return serviceInfo.processName;
                    }
                }
            }
            // The warning is only reached when no service name matches; the method then falls
            // through and returns the empty string.
            ApptimizeLogger.logForcedWarning(logTag, strings[35] + serviceName + strings[37]);
        } catch (PackageManager.NameNotFoundException e) {
            ApptimizeLogger.logForcedError(logTag, strings[36]);
        }

        return "";
    }

    public static String getAppVersionName(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            ApptimizeLogger.logErrorWithThrowable(logTag, strings[39], e);
            // On a failed lookup it returns the fallback strings[38], not null, so buildDeviceInfo
            // always gets a value.
            return strings[38];
        }
    }

    public static String getDeviceModelName() {
        String manufacturer = Build.MANUFACTURER;
        // Capitalize the first letter for readability.
        if (Character.isLowerCase(manufacturer.charAt(0))) {
            manufacturer = Character.toUpperCase(manufacturer.charAt(0)) + manufacturer.substring(1);
        }

        return manufacturer + " " + Build.MODEL;
    }

    public static String getSdkVersion() {
        return Integer.toString(Build.VERSION.SDK_INT);
    }

    /**
     * Returns true if the activity's class carries the ApptimizeExplicitlyEnabled annotation.
     */
    public static boolean isActivityExplicitlyEnabled(Activity activity) {
        // Checks only the runtime class of the activity; annotations on superclasses count only if
        // the annotation type is declared inherited.
        return activity != null && activity.getClass().isAnnotationPresent(ApptimizeExplicitlyEnabled.class);
    }

    /**
     * Posts the command to the main looper, or submits it to a background executor
     * if no main looper is available.
     *
     * @param thread the command to run
     */
    public static void postToMainThread(NamedRunnable thread) {
        // The command is wrapped in MainThreadRunnable before it is posted or submitted.
        MainThreadRunnable r = new MainThreadRunnable(thread);
        if (mainHandler != null) {
            mainHandler.post(r);
        } else {
            // couldn't get the main looper - run it in the background
            BackgroundExecutors.backgroundExecutor.submit(r);
        }
    }

    /**
     * Returns a file on external storage, resolved under a StrictMode policy that allows disk writes.
     */
    public static File getExternalStorageFile() {
        // allowThreadDiskWrites returns the old policy, which the finally block restores even if
        // resolving the directory throws.
        final StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            File externalStorage = Environment.getExternalStorageDirectory();
            return new File(externalStorage, strings[41]);
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }

    public static void tagThreadForTraffic() {
        // The thread id is narrowed to int, so very large ids wrap around.
        int tag = (int)Thread.currentThread().getId();
        // Tags from -256 to -1 are moved up by 100 until they leave that range; for example -250
        // becomes -150, then -50, then 50. Tags outside the range are used as they are.
        while (tag >= -256 && tag <= -1) {
            tag += 100;
        }
        TrafficStats.setThreadStatsTag(tag);
    }
}
