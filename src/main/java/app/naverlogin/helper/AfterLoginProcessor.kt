/*
 * Hook for follow-up work after a successful login, and for logout cleanup.
 */
package app.naverlogin.helper

interface AfterLoginProcessor {
    fun process(callback: (Boolean) -> Unit)
    fun onLogout()
}
