package com.jalriren.hmaden.api;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.jalriren.hmaden.vo.Category;
import com.jalriren.hmaden.vo.Item;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {
	private String DB_PATH;
    static final String DATABASE_NAME = "hmaden.sqlite";
    private final Context myContext;
    SQLiteDatabase myDataBase;
	
	public DatabaseHelper(Context context){
        // The schema version is 2. onUpgrade does nothing, so raising this number does not change
        // any table.
        super(context, DATABASE_NAME, null, 2);
        this.myContext = context;
        // The folder where the helper opens its file, which differs per user and host.
        DB_PATH = context.getDatabasePath(DATABASE_NAME).getParent() + "/";
        myDataBase = null;
    }
	
	public int getNewsCount(int catId)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		// The count is the number of matching rows, so it is 0 for an unknown category.
		Cursor cur = db.rawQuery("Select * from Item WHERE catId = " + catId, null);
		int items = cur.getCount();
		cur.close();
		db.close();
		return items;
	}
	
	/* 
	 * Delete all favorite items
	 */
	public void removeAllFavorite()
	{
		SQLiteDatabase db = this.getWritableDatabase();
		// An empty where clause matches every row, so the whole table is cleared.
		db.delete("FavoriteItem", "", null);
		db.close();
	}
	
	/* 
	 * Get item record from database
	 * @param id item id
	 * @return the item record, or null if not found
	 */
	public Item getItem(int id) {
		// This returns null when no Item row has this Id, so callers must check for null.
		String selectQuery = "SELECT  * FROM  Item WHERE Id = " + id;
		Item item = null;
 
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
         
        if (cursor.moveToFirst()) {
        		item = new Item();
        		item.id = cursor.getInt(cursor.getColumnIndex("Id"));
        		item.catId = cursor.getInt(cursor.getColumnIndex("catId"));
        		// The catName column is loaded into the username field. The same mapping is used
        		// in getFavorite and the insert methods.
        		item.username = cursor.getString(cursor.getColumnIndex("catName"));
        		item.title = cursor.getString(cursor.getColumnIndex("Title"));
        		item.photo = cursor.getString(cursor.getColumnIndex("Photo"));
        		item.share = cursor.getString(cursor.getColumnIndex("Share"));
        		item.url = cursor.getString(cursor.getColumnIndex("Url"));
        		item.next = cursor.getString(cursor.getColumnIndex("next"));
        		item.prev = cursor.getString(cursor.getColumnIndex("prev"));
        		item.comments = cursor.getInt(cursor.getColumnIndex("Comments"));
        		item.content = cursor.getString(cursor.getColumnIndex("Content"));
        		item.userId = cursor.getInt(cursor.getColumnIndex("UserId"));
        		item.date = cursor.getString(cursor.getColumnIndex("Date"));
        		
        }
        cursor.close();
        db.close();
		return item;
	}
	
	public List<Item> getFavoriteUser() {
		List<Item> itemList = new ArrayList<Item>();
        String selectQuery = "SELECT  * FROM  FavUser";
 
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
         
        if (cursor.moveToFirst()) {
            do {

        		Item item = new Item();
            	// FavUser's Id column fills userId, not id, so these items are identified by user.
            	item.userId = cursor.getInt(cursor.getColumnIndex("Id"));
            	item.username = cursor.getString(cursor.getColumnIndex("name"));
        		item.photo = cursor.getString(cursor.getColumnIndex("img"));
            	itemList.add(item);
            	
            } while (cursor.moveToNext());
        }
		cursor.close();
		db.close();
        return itemList;
	}

	/* 
	 * Get all favorite records
	 * @return list of favorite records
	 */
	public List<Item> getFavorite() {
		List<Item> itemList = new ArrayList<Item>();
        String selectQuery = "SELECT  * FROM  FavoriteItem";
 
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
         
        if (cursor.moveToFirst()) {
            do {
        		Item item = new Item();
        		item.id = cursor.getInt(cursor.getColumnIndex("Id"));
        		item.catId = cursor.getInt(cursor.getColumnIndex("catId"));
        		item.username = cursor.getString(cursor.getColumnIndex("catName"));
        		item.title = cursor.getString(cursor.getColumnIndex("Title"));
        		item.photo = cursor.getString(cursor.getColumnIndex("Photo"));
        		item.share = cursor.getString(cursor.getColumnIndex("Share"));
        		item.url = cursor.getString(cursor.getColumnIndex("Url"));
        		item.next = cursor.getString(cursor.getColumnIndex("next"));
        		item.prev = cursor.getString(cursor.getColumnIndex("prev"));
        		item.comments = cursor.getInt(cursor.getColumnIndex("Comments"));
        		item.date = cursor.getString(cursor.getColumnIndex("Date"));
        		item.content = cursor.getString(cursor.getColumnIndex("Content"));
        		item.userId = cursor.getInt(cursor.getColumnIndex("UserId"));
        		itemList.add(item);
            } while (cursor.moveToNext());
        }
		cursor.close();
		db.close();
        return itemList;
	}
	
	/* 
	 * Get time record
	 * @return time
	 */
	public int getTimeUpdate() {
		// 10000 is returned when there is no 'duration' row. A non-numeric Value makes
		// Integer.parseInt throw NumberFormatException.
		int timer = 10000;
        String selectQuery = "SELECT  * FROM  Flag WHERE Key = 'duration'";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
         
        if (cursor.moveToFirst()) {
        	timer = Integer.parseInt(cursor.getString(cursor.getColumnIndex("Value")));
        }
        cursor.close();
        db.close();
		return timer;
	}
	
	/* 
	 * Get font size record
	 * @return font size
	 */
	public int getFontSize() {
		// 15 is returned when the Flag table has no 'size' row.
		int size = 15;
        String selectQuery = "SELECT  * FROM  Flag WHERE Key = 'size'";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
         
        if (cursor.moveToFirst()) {
        	size = Integer.parseInt(cursor.getString(cursor.getColumnIndex("Value")));
        }
        cursor.close();
        db.close();
		return size;
	}
	
	/* 
	 * Get number of category items
	 * @param id category id
	 * @return number of category items
	 */
	public int getCategoryItems(int id) {
		// -1 means no category row has this Id. A row found returns its stored Items count, which
		// may be 0.
		int items = -1;
        String selectQuery = "SELECT  * FROM  Category WHERE Id = " + id;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
         
        if (cursor.moveToFirst()) {
        	items = cursor.getInt(cursor.getColumnIndex("Items"));
        }
        cursor.close();
        db.close();
		return items;
	}
	
	/* 
	 * Get color record
	 * @return color
	 */
	public String getColor() {
		// "#000000" is returned when there is no 'color' row.
		String color = "#000000";
        String selectQuery = "SELECT  * FROM  Flag WHERE Key = 'color'";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
         
        if (cursor.moveToFirst()) {
        	color = cursor.getString(cursor.getColumnIndex("Value"));
        }
        cursor.close();
        db.close();
		return color;
	}
	
	/* 
	 * Get state record
	 * @return state
	 */
	public boolean getNotificationState() {
		boolean value = false;
        String selectQuery = "SELECT  * FROM  Flag WHERE Key = 'notification'";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
         
        if (cursor.moveToFirst()) {
        	// Only the exact string "true" counts; any other stored value reads as false.
        	if (cursor.getString(cursor.getColumnIndex("Value")).equals("true"))
        		value = true;
        }
        cursor.close();
        db.close();
		return value;
	}
	
	
	/* 
	 * Add one item record to database in case not found
	 * @param item the record to add
	 */
	public void insertOneItem(Item item) {
		SQLiteDatabase db = this.getWritableDatabase();
		String selectQuery = "SELECT  * FROM  Item WHERE Id = " + item.id;
		Cursor cursor = db.rawQuery(selectQuery, null);
		
		// A row is written only when no Item with this Id exists. An existing row is left as it
		// is; updateItem changes its Content.
		if (!cursor.moveToFirst()) {
			ContentValues values = new ContentValues();
			values.put("Id", item.id);
			values.put("catId", item.catId);
			values.put("catName", item.username);
			values.put("Title", item.title);
			values.put("Photo", item.photo);
			values.put("Share", item.share);
			values.put("Url", item.url);
			values.put("Views", item.views);
			values.put("Comments", item.comments);
			values.put("Date", item.date);
			values.put("isFavorite", item.favorite);
			values.put("Content", item.content);
			values.put("next", item.next);
			values.put("prev", item.prev);
			values.put("UserId", item.userId);
			
			Log.d("saving content", ".." + item.content);
			
			db.insert("Item", null, values);
		}
		cursor.close();
		db.close();
	}
	

	/* 
	 * Add one favorite item to database
	 * @param item the record to add
	 */
	public void insertFavorite(Item item) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		
		String selectQuery = "SELECT  * FROM  FavoriteItem WHERE Id = " + item.id;
		Cursor cursor = db.rawQuery(selectQuery, null);
		
		// Favorites are unique by Id. A second insert with the same Id is skipped.
		if (!cursor.moveToFirst()) {
			values.put("Id", item.id);
			values.put("catId", item.catId);
			values.put("catName", item.username);
			values.put("Title", item.title);
			values.put("Photo", item.photo);
			values.put("Share", item.share);
			values.put("Url", item.url);
			values.put("Comments", item.comments);
			values.put("Date", item.date);
			values.put("next", item.next);
			values.put("prev", item.prev);
			values.put("UserId", item.userId);
			// x is the new row id, or -1 if the insert failed.
			long x = db.insert("FavoriteItem", null, values);
			Log.d("inserted", x + " " + item.id + " " + item.catId);
		}
		cursor.close();
		db.close();
	}
	
	/* 
	 * Add one category to database
	 * @param item the record to add
	 */
	public void insertCategory(Category item) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		
		values.put("Id", item.id);
		values.put("Title", item.title);
		values.put("Url", item.url);
		values.put("Items", item.items);
		
		// There is no existence check here. An Id that is already present makes insert return -1
		// instead of throwing.
		db.insert("Category", null, values);
		db.close();
	}

	public void insertFavoriteUser(int id, String name, String img) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		String selectQuery = "SELECT  * FROM  FavUser WHERE Id = " + id;
		Cursor cursor = db.rawQuery(selectQuery, null);
		
		// Favorite users are unique by Id. A repeated call does not add or refresh the name or
		// img.
		if (!cursor.moveToFirst()) {
			values.put("Id", id);
			values.put("name", name);
			values.put("img", img);
			db.insert("FavUser", null, values);
		}
		cursor.close();
		db.close();
	}
	
	/* 
	 * Remove one favorite item from database
	 * @param itemId the record to delete
	 */
	public void removeFavorite(int itemId) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("FavoriteItem", "Id = " + itemId, null);
		db.close();
	}
	
	/* 
	 * Remove one favorite user from database
	 * @param itemId the record to delete
	 */
	public void removeFavoriteUser(int itemId) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("FavUser", "Id = " + itemId, null);
		db.close();
	}
	
	public boolean isFavoriteUser(int id) {
		SQLiteDatabase db = this.getWritableDatabase();
		String selectQuery = "SELECT  * FROM  FavUser WHERE Id = " + id;
		Cursor cursor = db.rawQuery(selectQuery, null);
		
		// This is true as soon as at least one FavUser row has this Id.
		if (cursor.moveToFirst()) {
			cursor.close();
			return true;
		}
		cursor.close();
		return false;
	}
	
	/* 
	 * Check if item is favorite
	 * @param id the record to check
	 * @return true if favorite, else return false
	 */
	public boolean isFavorite(int id) {
		SQLiteDatabase db = this.getWritableDatabase();
		String selectQuery = "SELECT  * FROM  FavoriteItem WHERE Id = " + id;
		Cursor cursor = db.rawQuery(selectQuery, null);
		
		// This is true as soon as at least one FavoriteItem row has this Id.
		if (cursor.moveToFirst()) {
			cursor.close();
			return true;
		}
		cursor.close();
		return false;
	}
	
	/* 
	 * Update the saved item record (Store content in database)
	 * @param id the id of item to update
	 * @param content the item content
	 * @return the number of affected rows
	 */
	public int updateItem(int id, String content) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("Content", content);
		// This returns 0 when no Item has this Id, and no row is added.
		int affectedRows = db.update("Item", values, "Id = " + id, null);
		db.close();
		return affectedRows;
	}
	
	/* 
	 * Update the saved category record
	 * @param id the id of item to update
	 * @param items the number of items now found under category
	 * @return the number of affected rows
	 */
	public int updateCategory(int id, int items) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("Items", items);
		// This returns 0 when the category does not exist, and no row is added.
		int affectedRows = db.update("Category", values, "Id = " + id, null);
		db.close();
		return affectedRows;
	}
	
	
	/* 
	 * Update the saved time flag
	 * @param value time value
	 */
	public void updateTime(int value) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		// The value is stored as text, e.g. 30 becomes "30", which is what getTimeUpdate parses
		// back.
		values.put("Value", "" + value);
		
		// update only changes an existing 'duration' row. If that row is absent, nothing is
		// written and getTimeUpdate keeps returning 10000.
		db.update("Flag", values, "Key = 'duration'", null);
		db.close();
	}
	
	/* 
	 * Update the saved state flag
	 * @param value state value
	 */
	public void updateNotification(String value) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("Value", value);
		
		// The caller passes the text itself, so it must be exactly "true" for getNotificationState
		// to return true.
		db.update("Flag", values, "Key = 'notification'", null);
		db.close();
	}
	
	/* 
	 * Update the saved color flag
	 * @param value color value
	 */
	public void updateColor(String value) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("Value", value);
		
		db.update("Flag", values, "Key = 'color'", null);
		db.close();
	}
	
	/* 
	 * Update the saved size flag
	 * @param value size value
	 */
	public void updateSize(int value) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		
		// An int is stored here, but getFontSize reads it back with getString and parses it. For
		// example, 18 is read as "18".
		values.put("Value", value);
		
		// If there is no 'size' row, nothing changes and getFontSize keeps returning 15.
		db.update("Flag", values, "Key = 'size'", null);
		db.close();
	}
	
	/**
	 * The tables come from the bundled asset copied by createDataBase, so nothing is created here.
	 * A database the helper creates on its own has no tables until the copy runs.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
			
		}
	
	/* 
	 * Copy the bundled database from assets if it does not exist yet
	 */
	public void createDataBase() throws IOException{
    	boolean dbExist = checkDataBase();
    	if(dbExist)	{} 
    	else {
    		// Opening through the helper first makes the databases directory and an empty file, so
    		// the FileOutputStream in copyDataBase can open its path. It is closed before the asset
    		// copy overwrites that file, so the next open reads the copied tables.
    		getWritableDatabase().close();
        	try {
    			copyDataBase();
    		} 
        	catch (IOException e){
        		e.printStackTrace();
        	}
        }
    }
     
    /**
     * This checks only that the file exists, not what is in it. Once any file is at this path,
     * createDataBase never copies the asset again.
     */
    private boolean checkDataBase(){
    	boolean checkDB = false;
    	try{
    		String myPath = DB_PATH + DATABASE_NAME;
    		File dbFile = new File(myPath);
    		checkDB = dbFile.exists();
    	}
    	catch(SQLiteException e) {
    		e.printStackTrace();
    		}
    	return checkDB;
    }
	
	private void copyDataBase() throws IOException{
    	InputStream myInput = myContext.getAssets().open(DATABASE_NAME);
    	String outFileName = DB_PATH + DATABASE_NAME;
    	OutputStream myOutput = new FileOutputStream(outFileName);
    	byte[] buffer = new byte[1024];
    	int length;
    	// read returns -1 at end of stream, so the loop ends there. A chunk may be shorter than
    	// 1024 bytes, so only length bytes are written.
    	while ((length = myInput.read(buffer))>0){
    		myOutput.write(buffer, 0, length);
    	}
    	myOutput.flush();
    	myOutput.close();
    	myInput.close();
    }
	/**
	 * The version stored in the file is raised, but no table is altered.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

	public void openDataBase() throws SQLException{
    	String myPath = DB_PATH + DATABASE_NAME;
    	// This only proves the copied file opens read/write. It is closed at once, so myDataBase
    	// is left holding a closed handle.
    	myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
    	myDataBase.close();
	}

	@Override
	public synchronized void close() {
    	    if(myDataBase != null)
    		    myDataBase.close();
    	    super.close();
	}
}
