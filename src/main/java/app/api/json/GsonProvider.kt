/*
 * Shares one lenient Gson instance in which any value deserialized as Map<String, Any> goes
 * through MapDeserializer.
 */
package app.api.json

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

object GsonProvider {
    val gson: Gson = GsonBuilder()
            .setLenient()
            .registerTypeAdapter(object : TypeToken<Map<String, Any>>(){}.type, MapDeserializer())
            .create()
}
