package app.api.json

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/**
 * Reads a JSON object into a Map<String, Any>: integral numbers as Long, other numbers as Double,
 * objects as maps and arrays as lists.
 */
class MapDeserializer : JsonDeserializer<Map<String, Any>> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Map<String, Any> {
        @Suppress("UNCHECKED_CAST")
        return read(json) as Map<String, Any>
    }

    private fun read(json: JsonElement): Any? {
        return when {
            json.isJsonObject -> LinkedHashMap<String, Any?>().apply {
                json.asJsonObject.entrySet().forEach { this[it.key] = read(it.value) }
            }
            json.isJsonArray -> json.asJsonArray.map { read(it) }
            json.isJsonNull -> null
            json.asJsonPrimitive.isNumber ->
                if (json.asString.any { it == '.' || it == 'e' || it == 'E' }) json.asDouble else json.asLong
            json.asJsonPrimitive.isBoolean -> json.asBoolean
            else -> json.asString
        }
    }
}
