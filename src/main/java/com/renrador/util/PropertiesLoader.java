package com.renrador.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

public class PropertiesLoader {
	
	/**
	 * 
	 * @param fileName 相对于classPath的相对路径
	 */
	public static Properties getProperties(String fileName) throws FileNotFoundException, IOException {
		Properties props = new Properties();
		props.load(ClassLoader.getSystemResourceAsStream(fileName));
		return props;
	}
}
