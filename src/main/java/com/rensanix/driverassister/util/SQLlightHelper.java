/*
 * Manages one SQLite database file under DB_PATH and keeps the open handle in database. The
 * two-argument openDatabase copies a raw resource into place when no file exists yet, then opens
 * it through the one-argument form, which records the handle. closeDatabase and delete both act on
 * that recorded handle. delete also removes the file, so a later open with a resource id copies a
 * fresh one.
 */
package com.rensanix.driverassister.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 
 * 管理数据库，从raw资源中获取到数据库，并建立相关的连接
 *
 */
public class SQLlightHelper
{
	public static final String PACKAGE_NAME = "com.rensanix.driverassister";
	/**
	 * With the usual "/data" data directory this gives "/data/data/com.rensanix.driverassister".
	 */
	public static final String DB_PATH = "/data"
	+ Environment.getDataDirectory().getAbsolutePath() + "/" + PACKAGE_NAME; 
	/**
	 * The copy buffer is 100 × 1024 bytes, so a 256000-byte resource needs at least three reads:
	 * 102400, 102400 and 51200.
	 */
	private final int BUFFER_SIZE = 102400;
	private Context context;
	private SQLiteDatabase database;
	
	public SQLlightHelper(Context context)
	{
		this.context = context;
	}
	
	public SQLiteDatabase openDatabase(String dbfile)
	{
		// openOrCreateDatabase creates an empty database when the file is missing, so this form
		// never copies a resource.
		database =  SQLiteDatabase.openOrCreateDatabase(DB_PATH + "/"  + dbfile, null);
		return database;
	}
	
	public boolean delete(String dbfile)
	{
		// The handle is closed before the file is removed so no open connection points at a
		// deleted file.
		closeDatabase();
		boolean ret = false;
		File f = new File(DB_PATH + "/" + dbfile);
		if( f.exists() )
		{
			// The result is false both when no file exists and when File.delete fails.
			ret = f.delete(); 
		}
		return ret;
	}
	
	// 数据库文件不存在时从raw资源复制，然后打开
	public SQLiteDatabase openDatabase(String dbfile, int sourceId)
	{
		try
		{
			String dbNameTmp = DB_PATH + "/" + dbfile;
			
			File dbf = new File(dbNameTmp);
			// 判断文件是否存在，不存在则创建文件
			if (!dbf.exists())
			{
				// 打开文件
				InputStream is = this.context.getResources().openRawResource(sourceId); 
				FileOutputStream fos = new FileOutputStream(dbNameTmp);
				byte[] buffer = new byte[this.BUFFER_SIZE]; 
				int count = 0; 
				// 开始复制
				try
				{
					// read returns -1 at the end of the stream, which ends the loop. Each write
					// uses count, so a short final read writes only the bytes actually read.
					while ((count = is.read(buffer)) > 0)
					{
						fos.write(buffer, 0, count); 
					}
				}
				finally
				{
					fos.close(); 
					is.close(); 
				}
			}
			
			return this.openDatabase(dbfile); 
		}
		catch (FileNotFoundException e)
		{ 
			// FileNotFoundException is caught ahead of the general IOException, so this path only
			// logs and deletes nothing.
			Log.e("openDatabase()", "File not found"); 
			e.printStackTrace(); 
		}
		catch (IOException e)
		{ 
			// A copy cut short leaves no partial file behind, so the next open copies again.
			delete(dbfile);
			Log.e("openDatabase()", "IO exception"); 
			e.printStackTrace(); 
		}
		
		// Callers get null after either caught exception and must check for it.
		return null; 
	} 

	public void closeDatabase()
	{
		if (this.database != null)
		{ 
			this.database.close();
			// Clearing the field makes a second closeDatabase, or a delete after a close, do
			// nothing.
			this.database = null;
		}
	}
}
