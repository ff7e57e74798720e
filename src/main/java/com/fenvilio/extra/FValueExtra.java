/*
 * Copies an object's public fields whose names start with F to and from ContentValues by
 * reflection, and wraps those values in an Intent extra. write(Intent) fills a ContentValues
 * through write(ContentValues), points the intent at packageName() and activityName() when the
 * latter is non-null, and stores the values under extraName(). fetch(Intent) reads that same extra
 * back and hands it to fetch(ContentValues). Subclasses only declare fields and the two names, and
 * optional write and fetch prefixes are prepended to every key.
 */
package com.fenvilio.extra;

import android.content.ContentValues;
import android.content.Intent;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract class FValueExtra {

    /**
     * Prepended to each key by fetch, where null or empty means no prefix. These state fields are
     * protected, not public, so getFields skips them and they are never written.
     */
    protected String mFetchPrefix;
    /**
     * Becomes true once any fetch finds a matching key, and is never reset to false.
     */
    protected boolean mFetched = false;
    /**
     * Prepended to each key by write, with the same rule that null or empty means no prefix.
     */
    protected String mWritePrefix;


    /**
     * fetch 시 사용하는 prefix 설정
     * @param prefix prefix
     */
    public void setFetchPrefix(String prefix) {
        this.mFetchPrefix = prefix;
    }


    public String getFetchPrefix() {
        return this.mFetchPrefix;
    }

    /**
     * @param prefix 설정
     */
    public void setWritePrefix(String prefix) {
        this.mWritePrefix = prefix;
    }

    /**
     * @return prefix
     */
    public String getWritePrefix() {
        return this.mWritePrefix;
    }

    /**
     * Package of the target activity, which write(Intent) combines with activityName() for the
     * explicit class name.
     */
    public String packageName() {
        return "devcrane.android.checkbill.activity";
    }

    /**
     * write extra to intent
     * @param intent intent
     * @return extra added intent
     */
    public Intent write(Intent intent) {
        ContentValues values = new ContentValues();
        write(values);
        // Result and option types return null here, so only the values are attached and the
        // intent's action and component are left as they were.
        if (activityName()!=null) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName(packageName(), activityName());
        }
        // The extra key is the subclass's simple name, so the reader needs a class with the same
        // simple name for fetch(Intent) to find it.
        intent.putExtra(extraName(), values);
        return intent;
    }

    /**
     * write extra to content values
     * @param values content values
     * @return wrote content values
     */
    @SuppressWarnings("WeakerAccess")
    public ContentValues write(ContentValues values) {
        // Date fields are written in this pattern with the default locale, and fetch parses the
        // same pattern.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            // getFields returns public fields including inherited ones, so for example
            // FCommonTransactionExtra's fields go out with every subclass's own fields.
            Field fs[] = this.getClass().getFields();
            for (Field field : fs) {
                String name = field.getName();
                // Only names of at least two characters that start with F are stored, and the F is
                // dropped from the key. For example, FregNum becomes regNum, or reqregNum with a
                // write prefix of req.
                if (name.charAt(0)!='F' || name.length()<2) continue;
                String key = mWritePrefix!=null && mWritePrefix.length()>0 ? (mWritePrefix + name.substring(1)) : name.substring(1);
                // A field whose type matches none of the branches below is skipped without any
                // error.
                if (field.getType().equals(String.class)) {
                    values.put(key, (String) field.get(this));
                } else if (field.getType().equals(boolean.class)) {
                    values.put(key, field.getBoolean(this));
                } else if (field.getType().equals(short.class)) {
                    values.put(key, field.getShort(this));
                } else if (field.getType().equals(int.class)) {
                    values.put(key, field.getInt(this));
                } else if (field.getType().equals(long.class)) {
                    values.put(key, field.getLong(this));
                } else if (field.getType().equals(float.class)) {
                    values.put(key, field.getFloat(this));
                } else if (field.getType().equals(double.class)) {
                    values.put(key, field.getDouble(this));
                } else if (field.getType().equals(byte[].class)) {
                    byte v[] = (byte[]) field.get(this);
                    // A null array or Date is stored as an explicit null under its key instead of
                    // being omitted.
                    if (v!=null) values.put(key, v);
                    else values.putNull(key);
                } else if (field.getType().equals(java.util.Date.class)) {
                    java.util.Date v = (java.util.Date) field.get(this);
                    if (v!=null) values.put(key, sdf.format(v));
                    else values.putNull(key);
                } else if (field.getType().equals(Boolean.class)) {
                    values.put(key, (Boolean) field.get(this));
                } else if (field.getType().equals(Short.class)) {
                    values.put(key, (Short) field.get(this));
                } else if (field.getType().equals(Integer.class)) {
                    values.put(key, (Integer) field.get(this));
                } else if (field.getType().equals(Long.class)) {
                    values.put(key, (Long) field.get(this));
                } else if (field.getType().equals(Float.class)) {
                    values.put(key, (Float) field.get(this));
                } else if (field.getType().equals(Double.class)) {
                    values.put(key, (Double) field.get(this));
                }
            }
        } catch (Exception e) {
            // Any reflection error ends the loop and is only printed, so the returned values hold
            // just the fields written before it.
            e.printStackTrace();
        }
        return values;
    }

    /**
     * fetch extra from content values
     * @param values content values
     */
    public void fetch(ContentValues values) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            Field fs[] = this.getClass().getFields();
            for (Field field : fs) {
                String name = field.getName();
                if (name.charAt(0)!='F' || name.length()<2) continue;
                String key = name.substring(1);
                // The key is built as in write, but with the fetch prefix, so reading what another
                // object wrote needs the same prefix on both sides.
                if (mFetchPrefix!=null && mFetchPrefix.length()>0) key = mFetchPrefix + key;
                // A missing key leaves the field at its current value, such as its declared
                // default.
                if (!values.containsKey(key)) continue;
                // This is set before the conversion, so it is true even if converting the value
                // then fails.
                mFetched = true;
                if (field.getType().equals(String.class)) {
                    field.set(this, values.getAsString(key));
                } else if (field.getType().equals(boolean.class)) {
                    field.set(this, values.getAsBoolean(key));
                } else if (field.getType().equals(short.class)) {
                    field.set(this, values.getAsShort(key));
                } else if (field.getType().equals(int.class)) {
                    field.set(this, values.getAsInteger(key));
                } else if (field.getType().equals(long.class)) {
                    field.set(this, values.getAsLong(key));
                } else if (field.getType().equals(float.class)) {
                    field.set(this, values.getAsFloat(key));
                } else if (field.getType().equals(double.class)) {
                    field.set(this, values.getAsDouble(key));
                } else if (field.getType().equals(byte[].class)) {
                    field.set(this, values.getAsByteArray(key));
                } else if (field.getType().equals(java.util.Date.class)) {
                    String dt = values.getAsString(key);
                    // A null or empty string sets the Date to null; any other string must match
                    // the write pattern, or parse throws and ends the loop.
                    if (dt!=null && dt.length()>0) field.set(this, sdf.parse(dt));
                    else field.set(this, null);
                } else if (field.getType().equals(Boolean.class)) {
                    field.set(this, values.getAsBoolean(key));
                } else if (field.getType().equals(Short.class)) {
                    field.set(this, values.getAsShort(key));
                } else if (field.getType().equals(Integer.class)) {
                    field.set(this, values.getAsInteger(key));
                } else if (field.getType().equals(Long.class)) {
                    field.set(this, values.getAsLong(key));
                } else if (field.getType().equals(Float.class)) {
                    field.set(this, values.getAsFloat(key));
                } else if (field.getType().equals(Double.class)) {
                    field.set(this, values.getAsDouble(key));
                }
            }
        } catch (Exception e) {
            // As in write, an exception stops the loop, so fields already set keep their new
            // values and the later fields stay unchanged.
            e.printStackTrace();
        }
    }


    /**
     * fetch extra from intent
     * @param intent intent
     */
    public void fetch(Intent intent) {
        // Reads the ContentValues that write(Intent) stored under extraName(). When that extra is
        // absent, nothing changes and isFetched keeps its value.
        ContentValues values = intent.getParcelableExtra(extraName());
        if (values!=null) fetch(values);
    }

    public abstract String extraName();

    public abstract String activityName();

    /**
     * Reports whether any fetch call so far found at least one key for this object.
     */
    public boolean isFetched() {
        return this.mFetched;
    }

}
