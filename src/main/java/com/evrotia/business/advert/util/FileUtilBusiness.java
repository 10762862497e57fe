/*
 * Reads a text file into one string with its line breaks removed, returning whatever was read
 * before an error.
 */
package com.evrotia.business.advert.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * 文件工具
 */
public class FileUtilBusiness {

	/**
	 * 读出文本文件的内容，读不到时返回""
	 */
	public static String ReadFile(String path) {
		StringBuilder sb = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new FileReader(path));
			String line;
			while ((line = reader.readLine()) != null) {
				// readLine drops the terminators, so lines are joined with nothing between them.
				sb.append(line);
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
}
