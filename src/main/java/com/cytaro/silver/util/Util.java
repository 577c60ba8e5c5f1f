/*
 * Static helpers the app calls with a Context or Activity: package and manifest lookups, device id
 * and IP address, status-bar colouring, month and date text, and the rule for signing a missed
 * day. The lookup helpers catch their own failures and return 0, "" or null instead of throwing,
 * so callers must handle those values. canSignYesterday reads a Habit's startTime and signList and
 * returns one of four codes, which lets a caller tell the refusals apart.
 */
package com.cytaro.silver.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.cytaro.silver.R;
import com.cytaro.silver.model.Habit;
import com.cytaro.silver.widget.calendarview.CalendarDay;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

public class Util {

    private static final String[] ENG_MONTHS = {"Jan", "Feb", "Mar", "Apr", "May", "Jun",
            "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Gives 0 when getPackageInfo returned null.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * A manifest meta-data value of the application as text; null when it is not there.
     */
    public static String getAppMetaData(Context context, String key) {
        try {
            // GET_META_DATA is required; without it, ApplicationInfo.metaData is left null.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get(key) != null) {
                // toString also passes non-string values through: an integer meta-data value 5
                // comes back as "5".
                return metaData.get(key).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The TalkingData channel of this build.
     */
    public static String getTDChannel(Context context) {
        return getAppMetaData(context, "TD_CHANNEL_ID");
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The first IPv4 address of this device that is not loopback, or null.
     */
    public static String getLocalIpAddress() {
        try {
            // getNetworkInterfaces returns null when no interfaces exist. Collections.list then
            // throws, the catch below takes it, and the method returns null. The first match in
            // enumeration order wins, so with several networks the result depends on that order.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void setStatusBarColor(Activity activity) {
        setStatusBarColorValue(activity, ViewUtil.getAttrColor(activity, R.attr.color_5));
    }

    public static void setStatusBarColor(Activity activity, int colorRes) {
        setStatusBarColorValue(activity, ContextCompat.getColor(activity, colorRes));
    }

    private static void setStatusBarColorValue(Activity activity, int color) {
        Window window = activity.getWindow();
        // The window must draw the system bar backgrounds, or setStatusBarColor has no visible
        // effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /**
     * e.g. 1 gives "Jan"
     */
    public static String getEngMon(int month) {
        // month is 1-based, from 1 to 12, so Calendar.MONTH values (0-based) need 1 added; 0 or 13
        // throws ArrayIndexOutOfBoundsException.
        return ENG_MONTHS[month - 1];
    }

    /**
     * e.g. "3月8日"
     */
    public static String getDateStrMd(long time) {
        // Only ASCII letters are pattern letters, so 月 and 日 print literally. A new formatter is
        // built on each call and uses the default locale and time zone.
        return new SimpleDateFormat("M月d日").format(new Date(time));
    }

    /**
     * Whether yesterday may still be signed for the habit:
     * 0 yes; 1 it is 23:59, the last minute of today; 2 the habit started today; 3 yesterday is already signed.
     */
    public static int canSignYesterday(Habit habit) {
        Calendar now = Calendar.getInstance();
        // Checked first, so during 23:59 the answer is 1 even when yesterday is already signed.
        if (now.get(Calendar.HOUR_OF_DAY) == 23 && now.get(Calendar.MINUTE) == 59) {
            return 1;
        }
        // A start day of today or later gives 2. A habit started yesterday at 20:00 passes this
        // check, because its day is before today.
        if (!CalendarDay.from(new Date(habit.getStartTime())).isBefore(CalendarDay.today())) {
            return 2;
        }
        // now is moved back one day only after the time check has used it.
        now.add(Calendar.DAY_OF_MONTH, -1);
        if (habit.getSignList().contains(CalendarDay.from(now))) {
            return 3;
        }
        return 0;
    }
}
