package haad

/**
 * This matches the prefix literal in Logger.withPrefix.
 */
private const val PREFIX = "[IxrorioID]"
