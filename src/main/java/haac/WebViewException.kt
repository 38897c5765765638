package haac

/**
 * WebView Exception: a page that failed to load (code 401 on the way back).
 */
internal class WebViewException internal constructor(

    domain: String, code: Int, message: String

) : IxrorioException(domain, code, message)
