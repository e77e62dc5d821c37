/*
 * Each public call opens the database, does its one insert or query, and closes it again through
 * use. Callers therefore just make a new helper whenever they need one.
 */
package com.torbenia.bagga.alarm.database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.torbenia.bagga.alarm.models.AlarmRvModel
import java.util.ArrayList

/** The saved alarms, one row each, in the order they were added. */
class AlarmDBHelper(context: Context) : SQLiteOpenHelper(context, "alarms.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        // AUTOINCREMENT ids only grow, and the id ordering in allListOfAlarm relies on that to
        // return rows in insertion order.
        db.execSQL("CREATE TABLE alarms (id INTEGER PRIMARY KEY AUTOINCREMENT, hour INTEGER NOT NULL, minute INTEGER NOT NULL, label TEXT NOT NULL)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun insertAlarm(hour: Int, minute: Int, label: String) {
        val values = ContentValues()
        values.put("hour", hour)
        values.put("minute", minute)
        values.put("label", label)
        writableDatabase.use { it.insert("alarms", null, values) }
    }

    fun allListOfAlarm(): ArrayList<AlarmRvModel> {
        val alarms = ArrayList<AlarmRvModel>()
        readableDatabase.use { db ->
            db.query("alarms", arrayOf("hour", "minute", "label"), null, null, null, null, "id").use { cursor ->
                while (cursor.moveToNext()) {
                    // Column indices follow the projection order above: 0 is hour, 1 is minute, 2
                    // is label. An empty table gives an empty list.
                    alarms.add(AlarmRvModel(cursor.getInt(0), cursor.getInt(1), cursor.getString(2)))
                }
            }
        }
        return alarms
    }
}
