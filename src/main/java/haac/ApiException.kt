package haac

/**
 * Api Exception
 *
 * @param domain Exception domain
 * @param code Exception code
 * @param message Exception message
 */
internal class ApiException internal constructor(

    domain: String, code: Int, message: String,

    ) : IxrorioException(domain, code, message)
