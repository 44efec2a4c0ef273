/*
 * Extends JSONObject with two static converters, Map to JSON text and flat JSON text to a
 * String-to-String map, and two reflection helpers that move a class's declared fields between
 * this object and a Java instance. obj2JosnStr writes the fields into this object itself, so keys
 * from earlier calls or from the constructor's JSON stay in the output. getBean only reads keys
 * this object already holds, so it needs an object built from JSON text or filled by put first.
 */
package rsdk.webgame.cachewebviewlib.utils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonWrapper extends JSONObject {

    public JsonWrapper() {
        super();
    }

    public JsonWrapper(String json) throws JSONException {
        super(json);
    }

    /**
     * map 转换为 json str
     *
     * @param map
     * @return
     */
    public static String map2Str(Map map) {
        JSONObject jsonObject = new JSONObject(map);
        return jsonObject.toString();
    }

    /**
     * json str 转 map
     *
     * @param Str
     * @return
     */
    public static HashMap<String, String> str2Map(String Str) {
        HashMap<String, String> map = new HashMap<String, String>();
        JSONObject inJson = null;
        try {
            inJson = new JSONObject(Str);
            Iterator<String> iterator = inJson.keys();
            while (iterator.hasNext()) {
                String next = iterator.next();
                try {
                    // A value that getString rejects is skipped and the rest of the keys are still
                    // copied.
                    map.put(next, inJson.getString(next));
                } catch (Exception e) {
                }
            }
        } catch (JSONException e) {
            // Malformed text fails in the constructor before any key is copied, so the caller gets
            // an empty map.
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 通过实体类获取json
     *
     * @param o
     * @param cla
     * @return
     * @throws Exception
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public String obj2JosnStr(Object o, Class cla) throws Exception {

        Field[] declaredFields = cla.getDeclaredFields();
        for (int index = 0; index < declaredFields.length; index++) {
            try {
                String fieldKey = declaredFields[index].getName();
                declaredFields[index].setAccessible(true);
                // Non-String fields fail this cast and are skipped. A null String makes put drop
                // the key, so a class with name="a" and int age=3 yields {"name":"a"}.
                String fieldValue = (String) declaredFields[index].get(o);
                this.put(fieldKey, fieldValue);
            } catch (Exception e) {
                //ignore
            }
        }
        return this.toString();
    }

    /**
     * 通过json获取实例
     *
     * @param cla
     * @return
     * @throws Exception
     */
    public <T> T getBean(Class<T> cla) throws Exception {

        // The class needs an accessible no-argument constructor, or the exception goes to the
        // caller.
        T ret = cla.newInstance();
        Field[] declaredFields = cla.getDeclaredFields();
        for (int index = 0; index < declaredFields.length; index++) {
            String fieldKey = declaredFields[index].getName();
            declaredFields[index].setAccessible(true);
            try {
                // A missing key throws and a value of the wrong type makes set throw, e.g. a JSON
                // number into a String field. Either way the field keeps its default value.
                Object fieldValue = this.get(fieldKey);
                if (fieldValue != null) {
                    declaredFields[index].set(ret, fieldValue);
                }
            } catch (Exception e) {
                //ignore
            }
        }
        return ret;
    }

}
