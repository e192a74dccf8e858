package com.renrador.db;

public class DataSaverFactory {
	
	private static DBDataSaver dataSaver = null;
	
	public static DBDataSaver getDataSaver()
	{
		if(dataSaver == null)
		{
			dataSaver = new DBDataSaver();
		}
		
		return dataSaver;
	}
}
