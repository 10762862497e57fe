/*
 * Scans an xml resource for the first <app> tag whose name attribute equals app and returns its
 * key attribute; an exception is printed and gives null.
 */
package com.sytadex.go.weatherex.common;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

/**
 * 解析res/xml下的配置
 */
public class XMLParser {

	/**
	 * 取配置里name为app的&lt;app&gt;的key属性，没有时返回null
	 */
	public static String parseAppConfig(Context context, int xmlId, String app, String key) {
		XmlResourceParser parser = context.getResources().getXml(xmlId);
		try {
			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				if (parser.getEventType() == XmlPullParser.START_TAG && "app".equals(parser.getName())
						&& app.equals(parser.getAttributeValue(null, "name"))) {
					// Returning from inside try still runs finally, so the parser is closed on a
					// match too; a match without the key attribute gives null.
					return parser.getAttributeValue(null, key);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			parser.close();
		}
		return null;
	}
}
