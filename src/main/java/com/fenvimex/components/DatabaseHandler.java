package com.fenvimex.components;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps at most one user profile. Every method takes the database from its caller, so opening and
 * closing it is left to the caller.
 */
public class DatabaseHandler extends SQLiteOpenHelper  
{
    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;
    // Database Name
    private static final String DATABASE_NAME = "FenviMex.db";
 
    // Profile table name
    private static final String TABLE_PROFILE = "UserProfile";
 
    // Profile table column names
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_USERNAME = "user_name";
    private static final String KEY_IMAGE = "user_image";
    public DatabaseHandler(Context context) 
    {
        super(context, DATABASE_NAME,null, DATABASE_VERSION);
    }
    // Creating Tables on Database  
    @Override
    public void onCreate(SQLiteDatabase db) 
    {
    	// The same statement runs again before each insert. The "if not exists" clause makes that
    	// repeat harmless.
    	createTable(db);
    }
    private void createTable( SQLiteDatabase db )
    {
    	//Sql Query to Create "UserProfile Table"
        String CREATE_PROFILE_TABLE = "CREATE TABLE if not exists " + TABLE_PROFILE + "("+
                KEY_ID + " TEXT,"+
                KEY_NAME + " TEXT,"+
                KEY_USERNAME + " TEXT,"+
                KEY_IMAGE + " BLOB"+")";
        
        //Executing the Query To Create Table.
        db.execSQL(CREATE_PROFILE_TABLE);    	
    }
    // Upgrading database  
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)  
    {
	        // Drop older table if existed
	        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PROFILE);
	        // Create tables again
	        onCreate(db);
    }
    //Delete Profile
    public void deleteProfile( SQLiteDatabase db )
    {
    	// Errors, for example a missing table, are swallowed, so this method never fails.
    	try
    	{
    		db.execSQL("delete from "+TABLE_PROFILE);
    	}catch(Throwable e){}
    }    
    // Adding new Profile  
    public void addProfile(SQLiteDatabase db, UserProfile profile )  
    {
    	// The old row is removed first, so the table holds a single profile. If the insert then
    	// fails silently, no profile is left.
    	deleteProfile(db);
    	try
    	{
    		createTable(db);
    		ContentValues values = new ContentValues();  
	        values.put(KEY_ID, profile.getId()); // Profile ID
	        values.put(KEY_NAME, profile.getName()); // Profile Name
	        values.put(KEY_USERNAME, profile.getUserName()); // User Name
	        values.put(KEY_IMAGE, profile.getProfileImage()); 
	        // Inserting Profile Row
	        db.insert(TABLE_PROFILE, null, values);
    	}
	    catch(Throwable e){}
    }
    // Getting Profile
    public UserProfile getProfile(SQLiteDatabase db)  
    {
	        // The columns are read by position (0 to 3) further down, so this depends on the
	        // column order in createTable.
	        String selectQuery = "SELECT  * FROM " + TABLE_PROFILE;
	        Cursor cursor = db.rawQuery(selectQuery, null);
	        UserProfile profile=null;
	            	// When there are several rows, the last one wins. With no rows the method
	            	// returns null.
	            	if (cursor.moveToFirst()) 
	            	{
	            		do 
	            		{
	            			profile = new UserProfile();  
	                        profile.setId(cursor.getString(0)); 
	                        profile.setName(cursor.getString(1));  
	                        profile.setUserName(cursor.getString(2));   
	                        profile.setProfileImage(cursor.getBlob(3));                          
	                    } while (cursor.moveToNext());
	            	}	          
	        cursor.close();
	        return profile;  
    }  
    // Getting Profiles Count  
    public int getProfileCount( SQLiteDatabase db ) 
    {  
    	int count=0;
	    try
	    {
		        String countQuery = "SELECT  * FROM " + TABLE_PROFILE;
		        Cursor cursor = db.rawQuery(countQuery, null);
		        // The count is the number of rows; any failure gives 0.
		        count = cursor.getCount();
		        cursor.close();
	    }catch(Throwable e){}
        return count;
    }    
}
