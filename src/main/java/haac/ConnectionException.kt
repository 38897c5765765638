package haac

/**
 * Connection Exception
 *
 * @param domain Exception domain
 * @param cause Exception cause
 */
internal class ConnectionException internal constructor(

    domain: String, cause: Throwable

) : IxrorioException(domain, 102, cause)
