package app.jackpot.db

import com.google.gson.reflect.TypeToken

/**
 * The type GsonProvider reads through MapDeserializer, for one stored event.
 */
class JackpotLogListType : TypeToken<Map<String, Any>>()
