package nz.co.lanvivio.infrastructure.executors

/**
 * This class is responsible for defining execution threads for specific operations.
 */
abstract class PostExecutionThread
