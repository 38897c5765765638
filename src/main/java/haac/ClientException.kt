package haac

/**
 * Client Exception
 *
 * @param domain Exception domain
 * @param code Exception code
 * @param message Exception message
 */
internal class ClientException internal constructor(

    domain: String, code: Int, message: String

) : IxrorioException(domain, code, message)
