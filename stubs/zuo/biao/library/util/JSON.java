// Stand-in for ZBLibrary (not served by the registry), written from this app's calls.
package zuo.biao.library.util;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/** fastjson, under the name the app imports. */
public class JSON {
	public static JSONObject parseObject(String json) {
		return com.alibaba.fastjson.JSON.parseObject(json);
	}

	public static <T> T parseObject(String json, Class<T> clazz) {
		return com.alibaba.fastjson.JSON.parseObject(json, clazz);
	}

	public static <T> List<T> parseArray(String json, Class<T> clazz) {
		return com.alibaba.fastjson.JSON.parseArray(json, clazz);
	}

	public static String toJSONString(Object object) {
		return com.alibaba.fastjson.JSON.toJSONString(object);
	}
}
