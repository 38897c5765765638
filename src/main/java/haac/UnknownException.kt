package haac

/**
 * Unknown Exception
 *
 * @param domain Exception domain
 * @param code Exception code
 * @param message Exception message
 */
internal class UnknownException : IxrorioException {

    internal constructor(domain: String, code: Int, message: String?) : super(domain, code, message)

    /**
     * Unknown Exception
     *
     * @param domain Exception domain
     * @param cause Exception cause
     */
    internal constructor(domain: String, cause: Throwable) : super(domain, 9999, cause)

}
