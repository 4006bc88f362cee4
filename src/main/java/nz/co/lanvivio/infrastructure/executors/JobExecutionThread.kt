package nz.co.lanvivio.infrastructure.executors

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Executor the use cases' background work runs on (through Schedulers.from). Idle threads end
 * after a minute, so dropped instances leave no threads behind.
 */
class JobExecutionThread : Executor by Executors.newCachedThreadPool()
