/*
 * Stores chat messages in a single chatinfo table and reads them back a page at a time. The name
 * given to the constructor selects the database file, and onCreate and onUpgrade keep the table
 * schema. The two static methods take the helper and open the database themselves, so callers need
 * no separate open step. writeChatInfo appends one row, and SelectChatList reads the rows where
 * the account is the sender or the receiver.
 */
package com.cyremex.weareouting.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyremex.weareouting.model.ChatInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Local chat history (one database per logged-in user).
 */
public class MySQLiteOpenHelper extends SQLiteOpenHelper {

    private static final String TABLE = "chatinfo";

    public MySQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id autoincrements, which gives rows with equal createtime a stable order in
        // SelectChatList.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, fromaccount TEXT, "
                + "toaccount TEXT, chattype INTEGER, msgtype INTEGER, status TEXT, content TEXT, createtime INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table with all stored messages and recreates it empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * Stores one message. chatType 1 group, 2 private; msgType 0 text, 1 image.
     */
    public static void writeChatInfo(MySQLiteOpenHelper helper, String from, String to, int chatType, int msgType,
                                     String status, String content, long createTime) {
        ContentValues values = new ContentValues();
        values.put("fromaccount", from);
        values.put("toaccount", to);
        values.put("chattype", chatType);
        values.put("msgtype", msgType);
        values.put("status", status);
        values.put("content", content);
        values.put("createtime", createTime);
        helper.getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * Page (0 = newest) of pageSize messages to or from the account, oldest first.
     */
    public static List<ChatInfo> SelectChatList(MySQLiteOpenHelper helper, String account, int pageSize, int page) {
        List<ChatInfo> list = new ArrayList<>();
        // Rows come newest first, so the offset counts back from the latest message: with pageSize
        // 20, page 1 skips the 20 newest messages and returns the next 20.
        Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT fromaccount, msgtype, content FROM " + TABLE
                        + " WHERE fromaccount = ? OR toaccount = ? ORDER BY createtime DESC, id DESC LIMIT ? OFFSET ?",
                new String[]{account, account, String.valueOf(pageSize), String.valueOf(page * pageSize)});
        try {
            while (cursor.moveToNext()) {
                ChatInfo info = new ChatInfo();
                info.setFrom(cursor.getString(0));
                info.setMsgtype(cursor.getInt(1));
                info.setContent(cursor.getString(2));
                list.add(info);
            }
        } finally {
            cursor.close();
        }
        // Each page is reversed into oldest-first order, while the pages themselves go further
        // back in time as page grows.
        Collections.reverse(list);
        return list;
    }
}
