package app.api.config

/**
 * The URL scheme of a service, lowercased by ServiceFactory.
 */
enum class ApiProtocol {
    HTTP, HTTPS
}
