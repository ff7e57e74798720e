/*
 * Lists, for each settings table, its column names. The Type array of the same pair gives each
 * column's DatabaseHelper type at the same index, so the two arrays of a pair must keep the same
 * length and order.
 */
package am2.driverapp.util;

import com.midadex.database.DatabaseHelper;

/**
 * Column names and types of the settings tables (Font, CallTime, CallRadius, Map, SoundType) that
 * MainActivity2 creates and SettingActivity writes.
 */
public interface Define {
    String[] FontColumn = {"size", "color"};
    String[] FontColumnType = {DatabaseHelper.COLUMNTYPE_INTEGER, DatabaseHelper.COLUMNTYPE_TEXT};

    String[] CallTimeColumn = {"time"};
    String[] CallTimeColumnType = {DatabaseHelper.COLUMNTYPE_INTEGER};

    String[] CallRadiusColumn = {"radius"};
    String[] CallRadiusColumnType = {DatabaseHelper.COLUMNTYPE_INTEGER};

    String[] MapTypeColumn = {"type"};
    String[] MapTypeColumnType = {DatabaseHelper.COLUMNTYPE_INTEGER};

    String[] SoundTypeColumn = {"type"};
    String[] SoundTypeColumnType = {DatabaseHelper.COLUMNTYPE_INTEGER};
}
