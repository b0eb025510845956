/*
 * Keeps statistics settings and identifiers in the private "META" SharedPreferences file behind
 * one shared instance. Each setter writes a single key and commits at once. Each getter supplies a
 * fixed default when its key is absent.
 */
package cn.garrilix.lib.statistics;

import android.content.Context;
import android.content.SharedPreferences;

public class StatisticsPreference {
    public static final String META = "META";
    private static StatisticsPreference instance = null;
    public SharedPreferences metaPref;
    public Context context;

    private StatisticsPreference(Context context) {
        this.context = context;
        // Mode 0 is Context.MODE_PRIVATE.
        metaPref = context.getSharedPreferences(META, 0);
    }

    /**
     * Not synchronized. The first non-null context fixes the instance, and later contexts are
     * ignored. Until then, a null context returns null.
     */
    public static StatisticsPreference getInstance(Context context) {
        if (instance == null && context != null) {
            instance = new StatisticsPreference(context);
        }
        return instance;
    }

    public void setStatisticsSupport(String support) {
        // commit() writes synchronously; its boolean result is ignored here and in every setter.
        metaPref.edit().putString("statisticsSupport", support).commit();
    }

    public String getStatisticsSupport() {
        // Support mode is stored as a string; "2" is returned when it was never set.
        return metaPref.getString("statisticsSupport", "2");
    }

    public void setStatisticsDay(String support) {
        metaPref.edit().putString("statisticsDay", support).commit();
    }

    public String getStatisticsDay() {
        // Day count is stored as a string, defaulting to "0".
        return metaPref.getString("statisticsDay", "0");
    }

    public void setStatisticsControlFirst(boolean isFirst) {
        metaPref.edit().putBoolean("isFirst", isFirst).commit();
    }

    public boolean getStatisticsControlFirst() {
        // Reads true until it is explicitly set to false.
        return metaPref.getBoolean("isFirst", true);
    }

    public void setStatisticsControlTime(String time) {
        metaPref.edit().putString("ControlTime", time).commit();
    }

    public String getStatisticsControlTime() {
        return metaPref.getString("ControlTime", "");
    }

    public void setStatisticsGUID(String GUID) {
        metaPref.edit().putString("GUID", GUID).commit();
    }

    public String getStatisticsGUID() {
        return metaPref.getString("GUID", "");
    }

    public void setUip(String uip) {
        metaPref.edit().putString("uip", uip).commit();
    }

    public String getUip() {
        return metaPref.getString("uip", "");
    }

    public void setOsVersion(String osver) {
        metaPref.edit().putString("osver", osver).commit();
    }

    public String getOsVersion() {
        return metaPref.getString("osver", "");
    }
}
