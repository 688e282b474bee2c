/*
 * Recursively converts org.json objects and arrays into a LinkedHashMap and an ArrayList, keeping
 * keys in the order the JSONObject iterator gives them. Nested structures are converted the same
 * way. All other values pass through unchanged, including JSONObject.NULL. For example,
 * {"a":[1,{"b":2}]} becomes {a=[1, {b=2}]}.
 */
package app.stats.http

import org.json.JSONArray
import org.json.JSONObject

internal object JsonToMap {

    fun toMap(json: JSONObject): LinkedHashMap<String, Any> {
        val map = LinkedHashMap<String, Any>()
        val keys = json.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            val value = json[key]
            val mapped = when (value) {
                is JSONArray -> toList(value)
                is JSONObject -> toMap(value)
                else -> value
            }
            map[key] = mapped
        }
        return map
    }

    fun toList(array: JSONArray): ArrayList<Any> {
        val list = ArrayList<Any>()
        for (i in 0 until array.length()) {
            val value = array[i]
            val mapped = when (value) {
                is JSONArray -> toList(value)
                is JSONObject -> toMap(value)
                else -> value
            }
            list.add(mapped)
        }
        return list
    }
}
