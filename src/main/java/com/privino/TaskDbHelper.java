/*
 * Creates and upgrades the privino.db SQLite database, version 1, whose single TaskList table
 * holds the ad task rows that TaskDatabase reads and writes. An upgrade drops the table and
 * recreates it, losing every stored row.
 */
package com.privino;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TaskDbHelper extends SQLiteOpenHelper{
	
	public TaskDbHelper(Context context){
		//第一个参数是应上下文，表示Activity或一个表示程序的类
		//第二个参数是要创建的数据库名称
		//第三个参数允许我们在查询数据的时候返回一个自定义的Cursor
		//第四个参数表示目前库的版本，用于库的升级操作
		super(context, "privino.db" , null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db){
		// _id is the autoincrement key; adID has no unique constraint, so the table can hold
		// several rows with the same adID.
		db.execSQL("create table TaskList(_id integer primary key " +
					"autoincrement," +
					"adID integer(11)," +
					"adType integer," +
					"adAppKey varchar(100)," +
					"adSession varchar(255)," +
					"adContent memo," +
					"adImgePath varchar(1024)," +
					"adUrl varchar(1024)," +
					"charge_type integer," +
					"play_num integer," +
					"click_num integer," +
					"local_play_num integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
		db.execSQL("DROP TABLE IF EXISTS TaskList");
		onCreate(db);
	}
	
}
