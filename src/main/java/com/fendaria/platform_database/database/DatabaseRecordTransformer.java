/*
 * Uses reflection to turn record objects into table definitions and ContentValues, and rows back
 * into objects. All three public methods walk the same list of annotated instance fields, so a
 * field's column name and storage type stay the same whether the table is created, a row is
 * written or a row is read. Reading needs a no-argument constructor on the record class.
 */
package com.fendaria.platform_database.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.fendaria.cgm.model.DatabaseColumn;
import com.fendaria.cgm.model.DatabasePrimaryKey;
import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.time.TransmitterTime;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Maps record classes to table rows through their @DatabaseColumn fields. Numbers, times and
 * booleans are INTEGER or REAL columns, text, enums (by name), transmitter IDs and UUIDs are TEXT.
 */
public final class DatabaseRecordTransformer
{
    private DatabaseRecordTransformer()
    {
    }

    /**
     * Only the class's own fields are seen, not inherited ones, and static fields are skipped even
     * when annotated. The fields are made accessible so that private ones can be read and set.
     */
    private static List<Field> getColumnFields(Class recordType)
    {
        List<Field> fields = new ArrayList<>();
        for (Field field : recordType.getDeclaredFields())
        {
            if (field.isAnnotationPresent(DatabaseColumn.class) && !Modifier.isStatic(field.getModifiers()))
            {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    /**
     * Any type not listed falls to TEXT, which matches how enums are stored by name and other
     * objects by toString. For example, a SystemTime field gets INTEGER and is stored as seconds.
     */
    private static String getColumnType(Class type)
    {
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == boolean.class || type == Boolean.class
                || type == SystemTime.class || type == TransmitterTime.class)
        { return "INTEGER"; }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class)
        { return "REAL"; }
        if (type == byte[].class)
        { return "BLOB"; }
        return "TEXT";
    }

    /**
     * For a class named Reading with an int key column id and a double column value, this builds
     * CREATE TABLE IF NOT EXISTS Reading (id INTEGER PRIMARY KEY, value REAL). The table takes the
     * class's simple name, and an existing table is left unchanged.
     */
    public static String getSetupStringForClassType(Class recordType)
    {
        StringBuilder setup = new StringBuilder("CREATE TABLE IF NOT EXISTS " + recordType.getSimpleName() + " (");
        // Empty before the first column so the list has no leading comma.
        String separator = "";
        for (Field field : getColumnFields(recordType))
        {
            setup.append(separator).append(field.getAnnotation(DatabaseColumn.class).value())
                 .append(' ').append(getColumnType(field.getType()));
            if (field.isAnnotationPresent(DatabasePrimaryKey.class))
            { setup.append(" PRIMARY KEY"); }
            separator = ", ";
        }
        return setup.append(")").toString();
    }

    /**
     * Every annotated field gets an entry, except a primary key whose value is null.
     */
    public static ContentValues contentValuesFromObject(Object object)
    {
        ContentValues values = new ContentValues();
        try
        {
            for (Field field : getColumnFields(object.getClass()))
            {
                String column = field.getAnnotation(DatabaseColumn.class).value();
                Object value = field.get(object);
                // Nulls become SQL NULL. Booleans are written as 1 or 0, times as seconds, enums
                // by name and any other type by toString.
                if (value == null)
                {
                    // A null key is left out, so the database assigns the row id.
                    if (!field.isAnnotationPresent(DatabasePrimaryKey.class)) { values.putNull(column); }
                }
                else if (value instanceof Integer) { values.put(column, (Integer) value); }
                else if (value instanceof Long) { values.put(column, (Long) value); }
                else if (value instanceof Short) { values.put(column, (Short) value); }
                else if (value instanceof Float) { values.put(column, (Float) value); }
                else if (value instanceof Double) { values.put(column, (Double) value); }
                else if (value instanceof Boolean) { values.put(column, ((Boolean) value) ? 1 : 0); }
                else if (value instanceof byte[]) { values.put(column, (byte[]) value); }
                else if (value instanceof SystemTime) { values.put(column, ((SystemTime) value).getTimeInSeconds()); }
                else if (value instanceof TransmitterTime) { values.put(column, ((TransmitterTime) value).getTimeInSeconds()); }
                else if (value instanceof Enum) { values.put(column, ((Enum) value).name()); }
                else { values.put(column, value.toString()); }
            }
        }
        catch (IllegalAccessException e)
        {
            // The checked reflective error is rethrown unchecked, so callers need no handling.
            throw new RuntimeException(e);
        }
        return values;
    }

    /**
     * Reads the row into a new instance made by the no-argument constructor, which may be private.
     */
    @SuppressWarnings("unchecked")
    public static Object objectFromCursor(Cursor cursor, Class recordType)
    {
        try
        {
            Constructor constructor = recordType.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object object = constructor.newInstance();
            for (Field field : getColumnFields(recordType))
            {
                int index = cursor.getColumnIndex(field.getAnnotation(DatabaseColumn.class).value());
                // A column missing from the cursor leaves the field at the value the constructor
                // gave it.
                if (index < 0) { continue; }

                // The branch is chosen by the field's declared type, mirroring getColumnType. For
                // example, a Boolean field reads 0 as false and any other integer as true, and an
                // enum field is looked up by its stored name.
                Class type = field.getType();
                Object value;
                if (cursor.isNull(index))
                {
                    // A NULL for a primitive field is also skipped, since null cannot be set
                    // there, so the field keeps its default.
                    if (type.isPrimitive()) { continue; }
                    value = null;
                }
                else if (type == int.class || type == Integer.class) { value = cursor.getInt(index); }
                else if (type == long.class || type == Long.class) { value = cursor.getLong(index); }
                else if (type == short.class || type == Short.class) { value = cursor.getShort(index); }
                else if (type == float.class || type == Float.class) { value = cursor.getFloat(index); }
                else if (type == double.class || type == Double.class) { value = cursor.getDouble(index); }
                else if (type == boolean.class || type == Boolean.class) { value = cursor.getInt(index) != 0; }
                else if (type == byte[].class) { value = cursor.getBlob(index); }
                else if (type == SystemTime.class) { value = new SystemTime(cursor.getLong(index)); }
                else if (type == TransmitterTime.class) { value = new TransmitterTime(cursor.getLong(index)); }
                else if (type == TransmitterId.class) { value = new TransmitterId(cursor.getString(index)); }
                else if (type == UUID.class) { value = UUID.fromString(cursor.getString(index)); }
                else if (type.isEnum()) { value = Enum.valueOf(type, cursor.getString(index)); }
                else { value = cursor.getString(index); }

                field.set(object, value);
            }
            return object;
        }
        catch (ReflectiveOperationException e)
        {
            // A missing constructor or a failed instantiation surfaces as an unchecked exception.
            throw new RuntimeException(e);
        }
    }
}
