package haac

/**
 * Network Exception: toErrorCode derives its code from the cause.
 */
internal class NetworkException internal constructor(

    domain: String, code: Int, message: String

) : IxrorioException(domain, code, message)
