/*
 * Hands out one lazily built DBDataSaver; synchronization stops concurrent first calls from
 * building two.
 */
package com.renrador.db;

public class DataSaverFactory {
	
	private static DBDataSaver dataSaver = null;
	
	public static synchronized DBDataSaver getDataSaver()
	{
		if(dataSaver == null)
		{
			dataSaver = new DBDataSaver();
		}
		
		return dataSaver;
	}
}
