/*
 * Holds the process-wide API mode, which JackpotLogger reads to choose between storing events and
 * sending them directly.
 */
package app.api.config

/**
 * API 설정
 */
object ApiConfig {

    /**
     * API 접속 모드
     */
    enum class ApiMode {
        REAL, RC, STAGE, TEST, DEV;

        companion object ModeParser {
            /**
             * Matching ignores case, so "stage" gives STAGE, and any name that matches no constant
             * falls back to REAL.
             */
            fun fromName(apiModeStr: String): ApiMode {
                values().forEach {
                    if (it.name.equals(apiModeStr, true)) return it
                }
                return REAL
            }
        }
    }

    @JvmField
    var apiMode: ApiMode = ApiMode.fromName("real")
}
