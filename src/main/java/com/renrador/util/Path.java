/*
 * Resolves classpath resources to URL-decoded file paths through the system class loader, and
 * reports the working directory captured once when the class loads.
 */
package com.renrador.util;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/*
 * 获取各种Path
 */
public class Path {
	/**
	 * 返回资源文件的绝对路径。file相对于classPath的相对路径。
	 * 即相对于classes这个目录，配置文件就是在classes目录下，page.properties就是classes/page.properties
	 * */
	public static String getResourcePath(String file) {
		try {
			// A null name becomes empty, which resolves to the classpath root.
			if(file == null)file = "";
			return URLDecoder.decode(ClassLoader.getSystemResource(file).getPath(),"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Reached only when decoding throws.
		return null;
	}
	
	/***
	 * 获取工程路径
	 */
	static String projPath = new File("").getAbsolutePath();
	public static String getProjectPath() {
		return projPath;
	}
}
