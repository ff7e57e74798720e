/*
 * Static helpers used across the app: logging under one default tag, centred toasts, placing calls
 * and formatting phone numbers, reading the device's own number, and formatting and parsing dates
 * by small integer codes. It also launches activities with a "data" extra, reports app and OS
 * versions, and formats money by locale. It keeps one value in a private preference file, checks
 * for and launches an external map app by URL, and converts latitude/longitude to projected grid
 * coordinates. Shared mutable state is the reused toast and the "FCM" preference file that
 * setFCMKey writes and getFCMKey reads. getPassTime depends on stringToDate code 2, and
 * getPhNumber depends on isDebuggable.
 */
package am2.driverapp.util;

import am2.driverapp.R;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import java.io.Serializable;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyUtil {

    /**
     * Sends a debug-level message under the default tag that both one-argument log helpers share.
     */
    public static void showLog(String msg) {
        showLog("DriverApp", msg);
    }

    public static void showLog(String TAG, String msg) {
        Log.d(TAG, msg);
    }

    public static void showLogE(String msg) {
        showLogE("DriverApp", msg);
    }

    public static void showLogE(String TAG, String msg) {
        // Error logs are not printed.
    }

    /**
     * The one toast reused by showToastLast; nothing here resets it, so it keeps the Context it
     * was first created with.
     */
    private static Toast mToast;

    /**
     * Changes the text of the cached toast instead of creating a new one, so rapid calls show the
     * latest message rather than queueing several; once the toast exists, con is ignored.
     */
    public static void showToastLast(Context con, String msg) {

        if (mToast == null) {
            mToast = Toast.makeText(con, msg, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(msg);
        }
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }

    /**
     * Creates a fresh short toast on each call, so successive calls queue one after another.
     */
    public static void showToast(Context con, String msg) {
        Toast toast = Toast.makeText(con, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showToastLong(Context con, String msg) {
        Toast toast = Toast.makeText(con, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * ACTION_CALL places the call directly rather than opening the dialer; without the call
     * permission the SecurityException is caught and only printed, so the caller gets no signal.
     * Null or empty input only writes a debug log.
     */
    public static void call(Context ctx, String num) {
        if (num != null && !num.equals("")) {
            try {
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + num));
                ctx.startActivity(intent);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        } else {
            showLog("MyUtil Call : PhoneNubmer Error!!");
        }
    }

    /**
     * Inserts dashes counted from the end, so num must be all digits and at least 7 long; null
     * throws in the StringBuffer constructor. The last-four dash goes in first, and the later
     * positions, measured on the original length, fall before it and are unaffected. Example:
     * 01012345678 becomes 0101234-5678; its second digit is not 5, so a dash goes at 3, giving
     * 010-1234-5678. A 10-digit 0212345678 gives 021-234-5678.
     */
    public static String phoneFormat(String num) {
        StringBuffer sb = new StringBuffer(num);
        sb.insert(num.length() - 4, "-");
        if (num.length() > 10) {
            // An eleven-digit number whose second digit is 5 gets a four-digit head: 05012345678
            // becomes 0501-234-5678.
            if (sb.substring(1, 2).equals("5")) {
                sb.insert(num.length() - 7, "-");
            } else {
                sb.insert(num.length() - 8, "-");
            }
        } else {
            sb.insert(num.length() - 7, "-");
        }
        return sb.toString();
    }

    /**
     * Reads the line number from the telephony service and rewrites a country-code prefix as a
     * leading 0. Returns "" when no number is available. On any exception it returns number as it
     * stood at that point, after logging through showLogE.
     */
    public static String getPhNumber(Context ctx) {
        String number = "";
        String rawNumber = "";
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            number = tm.getLine1Number();
            if (number == null) {
                // debug builds fall back to a test number
                if (isDebuggable(ctx)) {
                    // Only debuggable builds get a value here; otherwise number stays null and
                    // becomes "" just below.
                    number = "01000000000";
                }
                if (number == null) {

                    number = "";
                } else if (number.length() > 20) {
                    number = number.substring(number.length() - 20);
                }

            }
            // The literal text "null" is treated the same as a missing number.
            number = number.equals("null") ? "" : number;
            if (number.length() > 0) {
                // convert the +82 country code to a domestic number
                if (number.startsWith("+82") && !number.substring(3, 4).equals("0")) {
                    rawNumber = "0" + number.substring(3);
                } else if (number.startsWith("+820")) {
                    rawNumber = "0" + number.substring(4);
                } else if (number.startsWith("820")) {
                    rawNumber = "0" + number.substring(3);
                } else if (number.startsWith("82") && !number.substring(2, 3).equals("0")) {
                    rawNumber = "0" + number.substring(2);
                } else {
                    rawNumber = number;
                }
                number = rawNumber;

            }

        } catch (Exception e) {
            showLogE("Util", "GetPhoneNumber:" + e.getMessage());
        }

        return number;
    }

    /**
     * Tests the FLAG_DEBUGGABLE bit of this package's ApplicationInfo, and returns false if the
     * lookup fails.
     */
    private static boolean isDebuggable(Context ctx) {
        boolean debuggable = false;

        PackageManager pm = ctx.getPackageManager();
        try {
            ApplicationInfo appinfo = pm.getApplicationInfo(ctx.getPackageName(), 0);
            debuggable = (0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (PackageManager.NameNotFoundException e) {
            /*debuggable variable will remain false*/
            e.printStackTrace();
        }

        return debuggable;
    }

    /**
     * Builds a new formatter on each call, so callers share no formatter state; it uses the
     * default locale and time zone.
     */
    public static String getShortDateString(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        return dateFormat.format(date);
    }

    /**
     * Codes: 1 is date only, 2 and 6 are 24-hour time to seconds, 3 is 12-hour time with an AM/PM
     * marker, 4 is hour of day 1–24 (kk) with milliseconds, and 5 has the same fields as 2 with no
     * separators.
     */
    public static String DateToString(int dateCategori, Date date) throws ParseException {

        SimpleDateFormat dateFormat;

        switch (dateCategori) {
            case 1:
                dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                break;
            case 2:
                dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                break;
            case 3:
                dateFormat = new SimpleDateFormat("yyyy-MM-dd a hh:mm:ss");
                break;
            case 4:
                dateFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss.SSS");
                break;
            case 5:
                dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                break;
            case 6:
                dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                break;
            default:
                dateFormat = null;
                break;
        }

        return dateFormat.format(date);
    }

    /**
     * Uses the same code-to-pattern table as DateToString; text whose start cannot be parsed with
     * the chosen pattern throws ParseException to the caller.
     */
    public static Date stringToDate(int dateCategori, String strDate) throws ParseException {

        SimpleDateFormat dateFormat;

        switch (dateCategori) {
            case 1:
                dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                break;
            case 2:
                dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                break;
            case 3:
                dateFormat = new SimpleDateFormat("yyyy-MM-dd a hh:mm:ss");
                break;
            case 4:
                dateFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss.SSS");
                break;
            case 5:
                dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                break;
            case 6:
                dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                break;
            default:
                dateFormat = null;
                break;
        }

        return dateFormat.parse(strDate);
    }

    public static Date getNowDate() {
        long today = System.currentTimeMillis();
        Date dt = new Date(today);

        return dt;
    }

    /**
     * Returns whole minutes since strDate, which must be in code-2 form yyyy-MM-dd HH:mm:ss.
     * Integer division truncates, so 90 seconds ago gives 1, and a future time gives a negative
     * count.
     */
    public static String getPassTime(String strDate) {
        long nowLongDate = System.currentTimeMillis();
        long dateDiff = 0;
        try {
            // If parsing fails, dateDiff stays 0, so the result is the number of minutes since the
            // epoch.
            dateDiff = stringToDate(2, strDate).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return String.valueOf((nowLongDate - dateDiff) / 1000 / 60);
    }

    /**
     * Every startActivity overload stores its payload under the key "data", so the target activity
     * reads it by that name with the getter for the type passed.
     */
    public static void startActivity(Context mContext, Class<?> cls) {
        Intent intent = new Intent(mContext, cls);
        mContext.startActivity(intent);
    }

    public static void startActivity(Context mContext, Class<?> cls, String data) {
        Intent intent = new Intent(mContext, cls).putExtra("data", data);
        mContext.startActivity(intent);
    }

    public static void startActivity(Context mContext, Class<?> cls, String[] d) {
        Intent intent = new Intent(mContext, cls).putExtra("data", d);
        mContext.startActivity(intent);
    }

    public static void startActivity(Context mContext, Class<?> cls, Serializable d) {
        Intent intent = new Intent(mContext, cls).putExtra("data", d);
        mContext.startActivity(intent);
    }

    /**
     * Uses et's window token, so it hides the keyboard shown for that window, with no flags.
     */
    public static void hideSoftKeybord(InputMethodManager mInputMethodManager, EditText et) {
        mInputMethodManager.hideSoftInputFromWindow(et.getWindowToken(), 0);
    }

    /**
     * Returns this package's versionName, or "" if the package lookup fails.
     */
    public static String getNowVersion(Context mConext) {
        String version = "";
        try {

            version = mConext.getPackageManager().getPackageInfo(mConext.getPackageName(), PackageManager.GET_SIGNATURES).versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }

    public static String getOsVersion() {
        String osversion = Build.VERSION.RELEASE;
        return osversion;
    }


    /**
     * Groups digits with the default locale's number format, for example 1234567 as 1,234,567
     * where comma grouping applies. With won set, that text is the single argument to the str_won
     * format string. won is unboxed, so null throws.
     */
    public static String intToMoney(Context mContext, int mney, Boolean won) {
        if (won) {
            return String.format(mContext.getString(R.string.str_won), NumberFormat.getNumberInstance().format(mney));
        } else {
            return NumberFormat.getNumberInstance().format(mney);
        }

    }

    /**
     * Reads the "id" entry of the private "FCM" preference file that setFCMKey writes.
     */
    public static String getFCMKey(Context mContext) {
        // Returns "" when no id has been stored.
        SharedPreferences pref = mContext.getSharedPreferences("FCM", Context.MODE_PRIVATE);
        String id = pref.getString("id", "");

        return id;
    }

    /**
     * commit() writes synchronously on the calling thread, so the value is saved before this
     * returns; its boolean result is not checked.
     */
    public static void setFCMKey(Context mContext, String id) {
        SharedPreferences pref = mContext.getSharedPreferences("FCM", Context.MODE_PRIVATE);
        pref.edit().putString("id", id).commit();
    }

    /**
     * Counts installed packages whose name equals the fixed package id and returns true if any
     * match. GET_UNINSTALLED_PACKAGES also lists packages removed with their data kept.
     */
    public static Boolean daumMapAppCheck(Context mContext) {
        Boolean result = false;

        List<PackageInfo> pkgList = mContext.getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        String pkgNm = "net.daum.android.map";

        int cnt = 0;

        for (int j = 0; j < pkgList.size(); j++) {
            if (pkgList.get(j).packageName.equals(pkgNm)) {
                cnt++;
            }
        }

        if (cnt != 0) {
            result = true;
        }

        return result;
    }

    /**
     * Fills the road_view_url resource with the coordinates as Double.toString text in the order
     * lat1, lon1, lat2, lon2, and opens the result with ACTION_VIEW. Any failure, such as no app
     * able to handle the URL, is only printed.
     */
    public static void startDaumMapApp(Context mContext, double lat1, double lon1, double lat2, double lon2) {
        try {
            String url = String.format(mContext.getString(R.string.road_view_url), String.valueOf(lat1), String.valueOf(lon1), String.valueOf(lat2), String.valueOf(lon2));

            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Transverse Mercator projection of WGS84 degrees onto a grid centred on 127° E with origin
     * latitude 38° N, using series expansions in the longitude offset. Index 0 is baseX plus the
     * odd-power series, and index 1 is baseY plus the meridian arc difference and the even-power
     * series. Both are truncated toward zero to whole metres. Example: lat 38, lon 127 makes aa 0
     * and mm equal m0, so the result is {200000, 500000}.
     */
    public static long[] WGS2TM(double lat, double lon) {
        double unitRadian = Math.PI / 180.0; // 일도의 라디안(radian)
        double baseX = 200000.0; // 시작점의 X좌표(조정값)
        double baseY = 500000.0; // 시작점의 Y좌표(조정값)
        double scale = 1.0; // 축척계수(scale factor)
        double ba = 6378137.0; // 장반경(WGS84) (equatorial radius)
        double es = 0.0066943800230119255; // 제1이심률의 제곱
        double ed = 0.006739496775591599; // 제2이심률의 제곱

        // 자오선 호장(meridian arc) 계수
        double ap = 0.998324298444557;
        double bp = 0.0025146070728866367;
        double cp = 2.639046620318743e-06;
        double dp = 3.4180461369454494e-09;

        double latitude = lat * unitRadian;
        double longitude = lon * unitRadian;
        double cp0 = 127 * unitRadian; // 중앙자오선(central meridian)
        double lat0 = 38 * unitRadian; // 원점 위도

        // nn is the radius of curvature in the prime vertical at this latitude, tt is tan² of the
        // latitude, and cc is the second-eccentricity term the series use.
        double nn = ba / (Math.sqrt(1 - es * Math.sin(latitude) * Math.sin(latitude)));
        double tt = Math.tan(latitude) * Math.tan(latitude);
        double tt2 = tt * tt;

        double cc = ed * Math.cos(latitude) * Math.cos(latitude);

        Math.acos(Math.cos(longitude - cp0) * Math.cos(latitude));

        // aa is the longitude offset from the central meridian scaled by cos(latitude); its powers
        // drive both series.
        double aa = (longitude - cp0) * Math.cos(latitude);
        double aa2 = aa * aa;
        double aa3 = aa2 * aa;
        double aa4 = aa2 * aa2;
        double aa5 = aa3 * aa2;
        double aa6 = aa3 * aa3;

        // mm and m0 are the meridian arc lengths from the equator to the point and to the origin
        // latitude, and their difference is the northward distance.
        double mm = ba * (ap * latitude - bp * Math.sin(2 * latitude)
                + cp * Math.sin(4 * latitude)
                - dp * Math.sin(6 * latitude));

        double m0 = ba * (ap * lat0 - bp * Math.sin(2 * lat0)
                + cp * Math.sin(4 * lat0)
                - dp * Math.sin(6 * lat0));


        long tmx = (long) (baseX + scale * (nn * (aa + (1.0 - tt + cc) * aa3 / 6.0 + (5.0 - 18.0 * tt + tt2 + 72.0 * cc - 58.0 * ed) * aa5 / 120.0)));
        long tmy = (long) (baseY + scale * (mm - m0 + nn * Math.tan(latitude) * (aa2 / 2.0
                + (5.0 - tt + 9.0 * cc + 4.0 * cc * cc) * aa4 / 24.0
                + (61.0 - 58.0 * tt + tt2 + 600.0 * cc - 330.0 * ed) * aa6 / 720.0)));

        long[] tmResult = new long[2];
        tmResult[0] = tmx;
        tmResult[1] = tmy;

        return tmResult;
    }

}
