package com.ralvodor.util;

import com.ralvodor.report.CookieManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * gson自动解析类
 */
public class GsonUtil {
	private static Gson gson = null;

	static {
		if (gson == null) {
			gson = new Gson();
		}
	}

	private GsonUtil() {
	}

	/**
	 * 获取gson.
	 */
	public static Gson getGson() {
		return gson;
	}

    /**
     * gson 自动反序列化对象。 注意修改混淆规则。
     *
     * @param json
     *            字符
     * @param tclass
     *            反射类型
     * @param <T>
     *            作用域类型
     * @return 可能为null
     */
    public static <T> T fromJson(String json, Class<T> tclass) {
        // Only this method catches parse errors. It logs the whole JSON, traces, reports and
        // returns null; the other parse methods let the exception reach the caller.
        try {
            return gson.fromJson(json, tclass);
        } catch (Exception e) {
            LogUtil.error("json解析错误==>" + json + ";e==>" + e.toString());
            CookieManager.write("GsonUtil", "Class=" + tclass.getName() + " Json解析错误=" + json);
            CookieManager.reportException(e);
            return null;
        }
    }

	/**
	 * gson 自动序列化，默认输出全部数据，若想带上默认值请查看gson相关说明。
	 *
	 * @param obj
	 *            类
	 * @return 非null
	 */
	public static String toJson(Object obj) {
		return gson.toJson(obj);
	}

	/**
	 * gson 自动序列化，默认输出全部数据，若想带上默认值请查看gson相关说明。
	 *
	 * @param obj
	 *            类
	 * @return 可能为null
	 */
	public static String toJsonSafe(Object obj) {
		if(gson != null) return gson.toJson(obj);
		return null;
	}

	/**
	 *  带上指定格式 输出
	 * @param obj
	 * @param pattern
	 */
	public static String toJsonWithDateFormat(final Object obj,final String pattern){
		// A local instance, so the shared gson field and later calls keep the default format.
		Gson gson = new GsonBuilder()
				.registerTypeAdapter(Date.class, new JsonSerializer<Date>() {
					@Override
					public JsonElement serialize(Date date, Type type, JsonSerializationContext context) {
						SimpleDateFormat sdf = new SimpleDateFormat(pattern);
						return new JsonPrimitive(sdf.format(date));
					}
				})// Date序列化
				.setDateFormat(pattern)
				.create();
		if(gson != null) return gson.toJson(obj);
		return null;
	}


	/**
	 * gson 自动反序列化，注意修改混淆规则
	 *
	 * @param json
	 *            字段
	 * @param tClass
	 *            反射类型
	 * @return 可能为null
	 */
	public static Object fromJsonWithType(String json, Type tClass) {
		return gson.fromJson(json, tClass);
	}

	/**
	 * gson 自动反序列化list，注意修改混淆规则
	 *
	 * @param strArray
	 *            字段
	 * @return list
	 */
	public static List<?> parseList(String strArray) {
		// Untyped elements come back as Gson's generic types: objects as maps, numbers as Double.
		Type listType = new TypeToken<List<?>>() {
		}.getType();
		List<?> listVal = null;
		if (gson != null) {
			listVal = gson.fromJson(strArray, listType);
		}
		return listVal;
	}

	
	/**
	 * gson 自动反序列化list，注意修改混淆规则
	 *
	 * @param json
	 *            字段
	 * @param tClass
	 *            反射类型
	 * @return 可能为null
	 */
	public static List<?> fromJsonList(String json, Type tClass) {
		List<?> mList = null;
		if(gson != null) mList = gson.fromJson(json, tClass);

		return mList;
	}

	/**
	 * gson 自动反序列化Map，注意修改混淆规则
	 *
	 * @param json
	 *            字段
	 * @return 可能为null
	 */
	public static Map<?, ?> parseMap(String json) {
		Map<?, ?> map = null;
		if (gson != null) {
			Type type = new TypeToken<Map<?, ?>>() {
			}.getType();
			map = gson.fromJson(json, type);
		}
		return map;
	}

	/**
	 *  gson 自动反序列化
	 */
	public static Object fromJsonSafe(String json, Class<?> tClass){
		Object obj = null;
		if(gson != null) obj = gson.fromJson(json, tClass);
		return obj;
	}

	/**
	 * json转对象,并带上指定格式
	 * @param json
	 * @param tclass 反射类型
	 * @param pattern "yyyy-MM-dd"
	 * @param <T>
	 * @return
	 */
	public static <T> T fromJsonWithDateFormat(String json, Class<T> tclass,final String pattern){
		// Also a local instance: the pattern applies to this call only.
		Gson gson = new GsonBuilder()
			.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
				@Override
				public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
					// 定制输出日期的格式
					SimpleDateFormat sdf = new SimpleDateFormat(pattern);
					String jsonStr = json.getAsString();
					Date date = null;
					try {
						// An unparseable date leaves the field null instead of failing the whole
						// parse.
						date = sdf.parse(jsonStr);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					return date;
				}
			})// Date反序列化
			.setDateFormat(pattern)
			.create();

		if(gson!=null)
			return gson.fromJson(json, tclass);
		else return null;
	}


	/**
	 * 获取MapValue.
	 *
	 * @param json
	 *            字段
	 * @param mapKey 获取数据中key
	 * @return Object  判断是否为<code>null</code>.
	 */
	public static Object getMapValue(String json, String mapKey) {
		Map<?, ?> mMap = parseMap(json);
		// A null or empty map returns null, the same as a missing key. Values are generic: {"n":1}
		// gives 1.0.
		if (mMap != null && mMap.size() > 0) {
			return mMap.get(mapKey);
		}
		return null;
	}

	public static List<String> jsonToList(String json) {
		return gson.fromJson(json, new TypeToken<java.util.ArrayList<String>>() {
		}.getType());
	}

	public static String listToJson(List<?> list) {
		return gson.toJson(list);
	}
}
