package com.navercorp.nng.android.core.api.entity

/**
 * A request to open in a web view rather than execute.
 */
data class WebViewCall(val url: String, val headers: Map<String, String>)
