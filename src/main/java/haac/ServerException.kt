package haac

/**
 * Server Exception
 *
 * @param domain Exception domain
 * @param code Exception code
 * @param message Exception message
 */
internal class ServerException internal constructor(

    domain: String, code: Int, message: String

) : IxrorioException(domain, code, message)
