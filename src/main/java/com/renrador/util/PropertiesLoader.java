/*
 * Loads a classpath resource through the system class loader into a Properties object, throwing
 * FileNotFoundException with the name if it is absent.
 */
package com.renrador.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesLoader {
	
	/**
	 * 
	 * @param fileName 相对于classPath的相对路径
	 */
	public static Properties getProperties(String fileName) throws FileNotFoundException, IOException {
		Properties props = new Properties();
		// The stream closes even when loading fails.
		try (InputStream in = ClassLoader.getSystemResourceAsStream(fileName)) {
			if (in == null)
				throw new FileNotFoundException(fileName);
			props.load(in);
		}
		return props;
	}
}
