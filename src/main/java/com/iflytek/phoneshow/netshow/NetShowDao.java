package com.iflytek.phoneshow.netshow;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The net shows of the user's contacts, one per phone number, in the phone-show database.
 */
public class NetShowDao {
    private static final String DB_NAME = "phoneshow.db";
    private static final int DB_VERSION = 1;
    static final String TABLE_NETSHOW = "netshow";
    static final String TABLE_STRANGER = "stranger_netshow";

    private final DbHelper mHelper;
    private final String mTable;

    public NetShowDao(Context context) {
        this(context, TABLE_NETSHOW);
    }

    protected NetShowDao(Context context, String table) {
        mHelper = new DbHelper(context);
        mTable = table;
    }

    /**
     * The show stored for the number, or null.
     */
    public NetShowBean queryByPhoneNumber(String phone) {
        if (phone == null) {
            return null;
        }
        Cursor cursor = mHelper.getReadableDatabase().query(mTable,
                new String[] {"name", "poster", "filename"}, "phone = ?", new String[] {phone},
                null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            NetShowBean bean = new NetShowBean();
            bean.name = cursor.getString(0);
            bean.poster = cursor.getString(1);
            bean.fileName = cursor.getString(2);
            return bean;
        } finally {
            cursor.close();
            mHelper.close();
        }
    }

    /**
     * Stores the show for the number, replacing the one stored before.
     */
    public void save(String phone, NetShowBean bean) {
        ContentValues values = new ContentValues();
        values.put("phone", phone);
        values.put("name", bean.name);
        values.put("poster", bean.poster);
        values.put("filename", bean.fileName);
        mHelper.getWritableDatabase().replace(mTable, null, values);
        mHelper.close();
    }

    public void delete(String phone) {
        mHelper.getWritableDatabase().delete(mTable, "phone = ?", new String[] {phone});
        mHelper.close();
    }

    private static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (String table : new String[] {TABLE_NETSHOW, TABLE_STRANGER}) {
                db.execSQL("CREATE TABLE " + table
                        + " (phone TEXT PRIMARY KEY, name TEXT, poster TEXT, filename TEXT)");
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
