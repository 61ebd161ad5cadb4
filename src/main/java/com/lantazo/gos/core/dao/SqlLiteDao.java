/*
 * Maps annotated model classes to SQLite rows through reflection and string conversion.
 * processColumns fills a caller-owned map with the public getter and setter behind each lowercased
 * column name of a type. Reads fetch the mapped columns as strings, and singleObject and allRows
 * then build instances whose setters receive converted values. Writes go the other way:
 * getContentValues turns getter results into text for insertRow. Every operation uses the database
 * shared through SqlLiteHelper, and txStart, txSuccess and txFinish group several operations into
 * one transaction.
 */
package com.lantazo.gos.core.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lantazo.gos.SqliteColumn;
import com.lantazo.gos.SqliteIgnore;
import com.lantazo.gos.core.dao.converters.DoubleConverter;
import com.lantazo.gos.core.dao.converters.FloatConverter;
import com.lantazo.gos.core.dao.converters.IStringConverter;
import com.lantazo.gos.core.dao.converters.IntegerConverter;
import com.lantazo.gos.core.dao.converters.LongConverter;
import com.lantazo.gos.core.dao.converters.StringConverter;
import com.lantazo.gos.core.dao.converters.UUIDConverter;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public abstract class SqlLiteDao {
    /**
     * Keyed by exact Class, including the int, double and long primitives, so a setter's parameter
     * type must match one of these keys or conversion fails.
     */
    protected static Map<Class<?>, IStringConverter<?>> stringConverters = new HashMap<Class<?>, IStringConverter<?>>();

    protected SqlLiteHelper sqlHelper;

    static {
        stringConverters.put(Long.class, new LongConverter());
        stringConverters.put(Double.class, new DoubleConverter());
        stringConverters.put(Integer.class, new IntegerConverter());
        stringConverters.put(Float.class, new FloatConverter());
        stringConverters.put(String.class, new StringConverter());
        stringConverters.put(UUID.class, new UUIDConverter());

        stringConverters.put(int.class, new IntegerConverter());
        stringConverters.put(double.class, new DoubleConverter());
        stringConverters.put(long.class, new LongConverter());
    }

    public SqlLiteDao(Context ctx)
    {
        // All DAO instances share the single helper instance and the database it opens.
        sqlHelper = SqlLiteHelper.getInstance(ctx);
    }

    /**
     * Called by every operation; the helper returns its already open database after the first
     * call, and reopens it after onDestroy has closed it.
     */
    protected SQLiteDatabase getDatabase()
    {
        return sqlHelper.getWritableDatabase();
    }


    /**
     * Returns the string at position index of the first matching row, or null when nothing
     * matches; query errors are printed and also yield null.
     */
    protected String singleValue(String tableName, String[] cols, String whereStatement, String[] whereArgs, Integer index) {
        String column = null;
        SQLiteDatabase database = getDatabase();
        Cursor cursor = null;
        try {
            cursor = database.query(tableName, cols,whereStatement, whereArgs , null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                column = cursor.getString(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        tryClose(cursor);
    }
        return column;
    }

    protected String[] singleRow(String tableName, String[] cols, String whereStatement, String[] whereArgs) {
        String[] row = null;
        SQLiteDatabase database = getDatabase();
        Cursor cursor = null;
        try {
            cursor = database.query(tableName, cols,whereStatement, whereArgs , null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Values are read by position, so row[i] belongs to cols[i], and callers rely on
                // this order.
                row = new String[cols.length];
                for(int i=0; i<cols.length; i++)
                {
                    row[i] = cursor.getString(i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        tryClose(cursor);
    }
        return row;
    }

    protected <T> T singleObject(Map<String, FieldMethods> fieldMappings, Class<T> type, String tableName, String whereClause) throws Exception
    {
        // The null becomes a null whereArgs array, so the where clause has no bound arguments.
        return singleObject(fieldMappings, type, tableName, whereClause, null);
    }

    protected <T> T singleObject(Map<String, FieldMethods> fieldMappings, Class<T> type, String tableName, String whereClause, String... whereArgs) throws Exception
    {
        T obj;
        // The key order of this array fixes the column order in the query, which is how each value
        // below is paired with its setter through cols[idx].
        String[] cols = fieldMappings.keySet().toArray(new String[0]);
        String[] values = singleRow(tableName, cols, whereClause, whereArgs);

        if (values != null) {
            // Requires an accessible no-argument constructor on type.
            obj = type.newInstance();
            int idx = 0;
            for (String value : values) {
                FieldMethods fieldMethods = fieldMappings.get(cols[idx]);
                Method setter = fieldMethods.setter;
                Class<?> setterType = setter.getParameterTypes()[0];
                // For example, a setter taking long receives the column text converted by the
                // LongConverter registered for long.class.
                Object converted = convertStringValue(setterType, value);
                setter.invoke(obj, converted);
                ++idx;
            }
        }
        else
        {
            // A missing row, or a query error swallowed in singleRow, yields null rather than an
            // exception.
            obj = null;
        }
        return obj;
    }

    protected <T> List<T> allRows(Map<String, FieldMethods> fieldMappings, Class<T> type, String tableName) throws Exception
    {
        // A null where clause and null arguments select every row of the table.
        return allRows(fieldMappings, type, tableName, null, null);
    }

    protected <T> List<T> allRows(Map<String, FieldMethods> fieldMappings, Class<T> type, String tableName, String whereClause, String... whereArgs) throws Exception
    {
        List<T> allRows = new ArrayList<T>();
        T obj;
        String[] cols = fieldMappings.keySet().toArray(new String[0]);
        // Unlike singleObject, a failing query surfaces here as the RuntimeException thrown by
        // multipleRows.
        for (String[] values : allRows(tableName, cols, whereClause, whereArgs)) {
            obj = type.newInstance();
            int idx = 0;
            for (String value : values) {
                FieldMethods fieldMethods = fieldMappings.get(cols[idx]);
                Method setter = fieldMethods.setter;
                Class<?> setterType = setter.getParameterTypes()[0];
                Object converted = convertStringValue(setterType, value);
                setter.invoke(obj, converted);
                ++idx;
            }
            // One new instance is added per result row, in cursor order.
            allRows.add(obj);
        }
        return allRows;
    }

    private Object convertStringValue(Class<?> type, String value) {
        // A raw type lets any registered converter be called with the string; a null value is
        // passed to the converter unchanged.
        IStringConverter converter = stringConverters.get(type);
        if (converter == null) {
            throw new IllegalArgumentException("Unable to convert Strint to " + (type != null ? type.toString() : "null"));
        }
        return converter.convertString(value);
    }

    protected List<String[]> allRows(String tableName, String[] columns , String whereStatement, String[] whereArgs) {
        return multipleRows(tableName, columns, whereStatement, whereArgs);
    }

    protected List<String[]> multipleRows(String tableName, String[] columns, String whereStatement, String[] whereArgs) {
        return multipleRows(tableName, columns, whereStatement, whereArgs, null);
    }

    protected List<String[]> multipleRows(String tableName, String[] columns, String whereStatement, String[] whereArgs, String orderBy) {
        List<String[]> records = null;
        SQLiteDatabase database = getDatabase();
        Cursor cursor = null;
        try {
            // A null orderBy leaves the result order up to SQLite.
            cursor = database.query(tableName, columns, whereStatement, whereArgs,null, null, orderBy);
            if (cursor != null) {
                // No matching rows give an empty list, not null.
                records = new ArrayList<String[]>();
                while (cursor.moveToNext()) {
                    String[] r = new String[columns.length];
                    for (int i = 0; i < columns.length; ++i) {
                        r[i] = cursor.getString(i);
                    }
                    records.add(r);
                }
            }
        } catch (Exception e) {
            // Errors are rethrown with the table name, and the finally block still closes the
            // cursor.
            throw new RuntimeException("Query on " + tableName + " failed", e);
        } finally {
        tryClose(cursor);
    }
        return records;
    }

    protected void deleteRow(String tableName, String whereClause)
    {
        deleteRow(tableName, whereClause, null);
    }

    protected void deleteRow(String tableName, String whereClause, String... whereArgs)
    {
        SQLiteDatabase database = getDatabase();
        // A null whereClause deletes every row; the count of deleted rows is discarded.
        database.delete(tableName, whereClause, whereArgs);
    }

    protected void deleteAll(String tableName)
    {
        SQLiteDatabase database = getDatabase();
        database.delete(tableName, null, null);
    }

    protected void insertRow(String tableName, ContentValues values)
    {
        SQLiteDatabase database = getDatabase();
        // The returned row id, or -1 when the insert fails, is ignored.
        database.insert(tableName, null, values);
    }

    public void onDestroy()
    {
        // Closes the database that every DAO shares through the singleton helper, not only this
        // instance's.
        getDatabase().close();
    }

    private void tryClose(Cursor cursor)
    {
        if (cursor != null)
        {
            cursor.close();;
        }
    }

    protected ContentValues getContentValues(Map<Class<?>, Map<String, FieldMethods>> map, Object obj) throws Exception {
        ContentValues cv = new ContentValues();
        // Looks up the mapping by the object's exact runtime class, so that class must have been
        // passed to processColumns with the same map.
        Map<String, FieldMethods> fieldToColumnMapping = map.get(obj.getClass());
        for (Map.Entry<String, FieldMethods> entry : fieldToColumnMapping.entrySet()) {
            Object value = entry.getValue().getter.invoke(obj);
            // Every value is stored as text, for example a Long 42 becomes "42"; a null getter
            // result stays a null column value.
            String strValue = value != null ? String.valueOf(value) : null;
            cv.put(entry.getKey(), strValue);
        }
        return cv;
    }

    protected void txStart()
    {
        // Pair this with txSuccess after the work and txFinish in a finally block; finishing
        // without txSuccess rolls the transaction back.
        getDatabase().beginTransaction();
    }

    protected void txSuccess()
    {
        getDatabase().setTransactionSuccessful();
    }

    protected void txFinish()
    {
        getDatabase().endTransaction();
    }

    protected static void processColumns(Map<Class<?>, Map<String, FieldMethods>> columnInfoMap, Class<?>... objTypes) {
        for(Class<?> type : objTypes) {
            Map<String, FieldMethods> fieldsToColumnsMap = new HashMap<String, FieldMethods>();
            // The map is registered before the scan, so a reflection failure below leaves a
            // partial mapping for this type while later types are still processed.
            columnInfoMap.put(type, fieldsToColumnsMap);

            Set<String> ignoredFields = new HashSet<String>();
            SqliteIgnore sqliteIgnore = type.getAnnotation(SqliteIgnore.class);
            if (sqliteIgnore != null) {
                for(String f : sqliteIgnore.value()) {
                    // Ignored names are lowercased to match the lowercased column names they are
                    // compared with, not the field names.
                    ignoredFields.add(f.toLowerCase());
                }
            }

            try {
                // getFields returns only public fields, including inherited ones.
                for (Field field : type.getFields()) {
                    SqliteColumn dbColumn = field.getAnnotation(SqliteColumn.class);
                    if (dbColumn != null) {
                        // For example, a field userId with no annotation name maps to column
                        // userid, and an @SqliteIgnore that lists UserId skips it.
                        String columnName = (dbColumn.name().isEmpty() ? field.getName() : dbColumn.name()).toLowerCase();
                        if (!ignoredFields.contains(columnName)) {
                            fieldsToColumnsMap.put(columnName,
                                    new FieldMethods(getFieldGetter(type, field, dbColumn.getter()),
                                            getFieldSetter(type, field, dbColumn.setter(), dbColumn.setterArgClass())));
                        }
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private static Method getFieldGetter(Class<?> type, Field field, String getterMethodName) throws Exception {
        String funcName = getterMethodName.length() == 0 ? fieldToGetter(field.getName()) : getterMethodName;
        // getMethod finds only public methods; this one must take no arguments.
        return type.getMethod(funcName);
    }

    private static Method getFieldSetter(Class<?> type, Field field, String setterMethodName, String setterArg) throws Exception {
        String funcName = setterMethodName.length() == 0 ? fieldToSetter(field.getName()) : setterMethodName;
        // A non-empty setterArgClass names the parameter class to load; otherwise the field's
        // declared type is used, for example setCount(int) for an int field count.
        return type.getMethod(funcName, setterArg.length() > 0 ?  Class.forName(setterArg) : field.getType());
    }
    private static String fieldToGetter(String name)
    {
        // For example, the field amount gives getAmount; only the first character is uppercased.
        return "get" + name.substring(0, 1).toUpperCase() + name.substring(1);
    }

    private static String fieldToSetter(String name)
    {
        return "set" + name.substring(0, 1).toUpperCase() + name.substring(1);
    }

}
