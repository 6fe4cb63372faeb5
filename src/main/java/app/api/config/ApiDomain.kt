package app.api.config

/**
 * A server the API layer talks to.
 */
interface ApiDomain {
    /**
     * host, or host:port
     */
    fun host(): String

    fun settings(): ApiDomainSettings
}
