package haad

/**
 * This matches the prefix literal in Logger2.withPrefix.
 */
private const val PREFIX = "[IxrorioID]"
