package nz.co.lanvivio.infrastructure.executors

import rx.Scheduler

/**
 * This class is responsible for defining execution threads for specific operations.
 */
abstract class ExecutionThread {

    /**
     * Scheduler the use case's work runs on; results arrive on observerThread.
     */
    abstract val subscribeThread: Scheduler

    abstract val observerThread: Scheduler
}
