/*
 * Wraps the TaskList SQLite table created by TaskDbHelper and exchanges ad task rows as AdSpec
 * values. Each method opens a database from the helper, runs its queries or updates with bound
 * parameters, closes the database in finally and catches exceptions from its statements.
 * findNextTask cycles through rows in adID order. The increment methods bump the play and click
 * counters, and cleanupTasks prunes rows against a supplied id list and play limit.
 */
package com.privino;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/*后台数据库操作*/
public class TaskDatabase{
	private TaskDbHelper dbHelper=null;
	
    /**
     * The helper is closed at once, and each method reopens a database on demand; if construction
     * throws, dbHelper stays null.
     */
    public TaskDatabase(Context context){
    	try{
    		dbHelper = new TaskDbHelper(context);
    		dbHelper.close();
    	}
    	catch(Exception ex){
    		
    	}
    }
	
    //总行数
    public int getTaskCount(){
    	SQLiteDatabase db=dbHelper.getReadableDatabase();
    	Cursor cursor=null;
    	int count=0;
	    try{
	        cursor = db.rawQuery("select count(*) from TaskList",null);
	        cursor.moveToFirst();
	        // count(*) comes back as a long and is converted through its decimal string.
	        count=Integer.parseInt(String.valueOf(cursor.getLong(0)));
    	}catch(Exception ex){}
        finally{
        	cursor.close();
        	db.close();
        }
        return count;
    }
    
    //获取后台任务
    public AdSpec findNextTask(String cursorIndex){
    	// A found row fills this AdSpec; if the query throws, the blank AdSpec is returned.
    	AdSpec result=new AdSpec();
    	String SQL;
		SQLiteDatabase db=dbHelper.getReadableDatabase();
		Cursor cursor=null;
		try{
    		// Picks the row with the smallest adID above cursorIndex, so passing the last returned
    		// adID walks the table in adID order.
    		SQL="select * from tasklist where adID>? order by adID limit 1";
    		cursor = db.rawQuery(SQL, new String[]{cursorIndex});
			if(cursor.moveToNext()){
				result.setAdId( cursor.getInt(cursor.getColumnIndex("_id")));
				// Columns map onto AdSpec setters as paired here; adID, for instance, holds the
				// value insertTask took from getWidth.
				result.setWidth( cursor.getInt(cursor.getColumnIndex("adID")));
				result.setHeight( cursor.getInt(cursor.getColumnIndex("adType")));
				result.setAdTitle( cursor.getString(cursor.getColumnIndex("adAppKey")));
				result.setAdImageUrl( cursor.getString(cursor.getColumnIndex("adSession")));
				result.setAdText( cursor.getString(cursor.getColumnIndex("adContent")));
				result.setAdLinkUrl( cursor.getString(cursor.getColumnIndex("adImgePath")));
				result.setAdTag( cursor.getString(cursor.getColumnIndex("adUrl")));
				result.setDuration( cursor.getInt(cursor.getColumnIndex("charge_type")));
				result.setPosX( cursor.getInt(cursor.getColumnIndex("play_num")));
				result.setPosY(cursor.getInt(cursor.getColumnIndex("click_num")));
				result.setAdFlag(cursor.getInt(cursor.getColumnIndex("local_play_num")));
			} else if(!cursorIndex.equals("0")) {
				result=findNextTask("0");
			} else {
				result = null;
			}
		}catch(Exception e){
			
		}finally{
			cursor.close();
			db.close();
		}
		return result;
    }
    
    public String getAdIdsJoined() {
    	List<Integer> adIds=new ArrayList<Integer>();
    	SQLiteDatabase db=dbHelper.getReadableDatabase();
    	Cursor cursor=null;
    	String adIdsJoined="";
    	try{
			cursor = db.rawQuery("SELECT adId FROM tasklist",null);
			while(cursor.moveToNext()){
				adIds.add(cursor.getInt(cursor.getColumnIndex("adID")));
			}
    	}catch (Exception ex) {
			
		} finally {
			cursor.close();
			db.close();
		}
		// Joins the ids with '^' and drops the trailing separator, e.g. 3 and 7 give "3^7"; no
		// rows give an empty string.
		if (adIds.size() > 0) {
			for (int i = 0; i < adIds.size(); i++) {
				adIdsJoined = adIdsJoined + adIds.get(i).toString()
						+ "^";
			}
			if (adIdsJoined.length() > 1) {
				adIdsJoined = adIdsJoined.substring(0,
						adIdsJoined.length() - 1);
			}
		}
		return adIdsJoined;
    }
    
    public List getTaskSummaries(){
    	List<AdSpec> result=new ArrayList<AdSpec>();
    	SQLiteDatabase db=dbHelper.getReadableDatabase();
    	Cursor cursor=null;
    	AdSpec spec;
    	int adID,adType,chargeType,playCount,clickCount;
        try{
            // Reads only the id, type, charge type and counters of each row, in table order, into
            // AdSpec's five-argument constructor.
            cursor = db.rawQuery("select adID,adType,charge_type,play_num,click_num from tasklist",null);
            while(cursor.moveToNext()){
            	adID=cursor.getInt(cursor.getColumnIndex("adID"));
            	adType=cursor.getInt(cursor.getColumnIndex("adType"));
            	chargeType=cursor.getInt(cursor.getColumnIndex("charge_type"));
            	playCount=cursor.getInt(cursor.getColumnIndex("play_num"));
            	clickCount=cursor.getInt(cursor.getColumnIndex("click_num"));
            	spec=new AdSpec(adID,adType,playCount,clickCount,chargeType);
            	result.add(spec);
            }
        }catch(Exception e){
        	
        }
        finally{
        	cursor.close();
        	db.close();
        }
        return result;
    }
    
    public List getTaskIdsExcluding(String idsJoined){
    	List<Integer> result=new ArrayList<Integer>();
    	SQLiteDatabase db=dbHelper.getReadableDatabase();
    	Cursor cursor=null;
        try{
             // Ids are split on commas and trimmed, with one bound placeholder each, e.g. "3, 7"
             // binds "3" and "7" to not in(?,?). An empty string still binds one empty id.
             String[] ids=splitIds(idsJoined);
             cursor = db.rawQuery("select adID from tasklist where adID not in("+placeholders(ids.length)
             		+")",ids);
            while(cursor.moveToNext()){
            	result.add(cursor.getInt(cursor.getColumnIndex("adID")));
            }
        }catch(Exception ex){
        	
        }finally{
        	cursor.close();
        	db.close();
        }
        return result;
    }
    
    protected void incrementPlayCount(int adId){
    	SQLiteDatabase db=dbHelper.getWritableDatabase();
    	try{
    		// A play counts toward both the total and the local counter.
    		String SQL = "update TaskList set play_num=play_num+1,local_play_num=local_play_num+1 where adID=?";
    		db.execSQL(SQL,new Object[] { Integer.valueOf(adId) });
    	}catch(Exception ex){
    	}finally{
    		db.close();
    	}
    }
    
    public void insertTask(AdSpec spec){
        SQLiteDatabase db=dbHelper.getWritableDatabase();
        try{
            String SQL= "insert into TaskList(adID,adType,adAppKey,adSession,adContent,adImgePath,adUrl,charge_type,play_num,click_num,local_play_num) values(?,?,?,?,?,?,?,?,?,?,?)";
               // A null getAdDesc is stored as the text "pic is null"; local_play_num starts at 0.
               db.execSQL(SQL,
            		   new Object[]{
            		   spec.getWidth(), 
            		   spec.getHeight(),
            		   spec.getAdTitle(),
            		   spec.getAdImageUrl(),
            		   spec.getAdText(),
            		   (spec.getAdDesc()==null?"pic is null":spec.getAdDesc()),
            		   spec.getAdTag(),
            		   spec.getDuration(),
            		   spec.getPosX(),
            		   spec.getPosY(), 
            		   Integer.valueOf(0)});
        }
    	catch(Exception e){
    		
    	}finally{
    		db.close();
        }
    }
    
    protected void incrementLocalPlayCount(String adId){
    	String SQL;
    	SQLiteDatabase db=dbHelper.getWritableDatabase();
    	try{
	        SQL = "update TaskList set local_play_num=local_play_num+1 where adID=?";
	        // A non-numeric adId makes parseInt throw; the exception is caught and no row changes.
	        db.execSQL(SQL,new Object[]{Integer.parseInt(adId)});
        }catch(Exception e){
        }
        finally{
        	db.close();
            }
    }
    
    public void cleanupTasks(String adIds, String maxPlaybacks){
    	String SQL;
    	SQLiteDatabase db=dbHelper.getWritableDatabase();
    	try{
    		// Runs only for a non-empty id list, in this order: delete rows not listed, delete
    		// rows whose local_play_num reached maxPlaybacks, then zero the play and click counts
    		// of the rows left. Each statement runs separately, so a failure skips the later ones
    		// but keeps the earlier ones.
    		if (adIds.length() > 0) {
				String[] ids = splitIds(adIds);
				SQL = "delete from TaskList where adID not in(" + placeholders(ids.length)
						+ ")";
				db.execSQL(SQL, ids);
				SQL = "delete from TaskList where local_play_num >=?";
				db.execSQL(SQL, new Object[] { maxPlaybacks.trim() });
				SQL = "update TaskList set play_num=0,click_num=0";
				db.execSQL(SQL);
			}
    	}catch(Exception e){
    		
    	}finally{
    		db.close();
    	}
    }
    
    private static String[] splitIds(String joined) {
    	// The -1 limit keeps trailing empty parts, so "3," gives "3" and "".
    	String[] parts = joined.split(",", -1);
    	for (int i = 0; i < parts.length; i++) {
    		parts[i] = parts[i].trim();
    	}
    	return parts;
    }
    
    private static String placeholders(int count) {
    	StringBuilder sb = new StringBuilder();
    	// E.g. count 3 gives "?,?,?", and count 0 gives an empty string.
    	for (int i = 0; i < count; i++) {
    		if (i > 0) {
    			sb.append(',');
    		}
    		sb.append('?');
    	}
    	return sb.toString();
    }
    
    protected void incrementClickCount(int adId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			String SQL = "update TaskList set click_num=click_num+1 where adID=?";
			db.execSQL(SQL, new Object[] { Integer.valueOf(adId) });
		} catch (Exception ex) {
		} finally {
			db.close();
		}
	}
}
