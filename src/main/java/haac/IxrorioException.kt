/*
 * Sealed base for the module's ID exceptions. Its two protected constructors pass a domain and
 * code, with either a message or a cause, to IxrorioIDException.
 */
package haac

import com.pridalio.android.hangameid.IxrorioIDException

/**
 * Ixrorio ID Exception
 */
internal sealed class IxrorioException : IxrorioIDException {
    protected constructor(domain: String, code: Int, message: String?) : super(
        domain, code, message
    )

    protected constructor(domain: String, code: Int, cause: Throwable) : super(
        domain, code, cause
    )

}
