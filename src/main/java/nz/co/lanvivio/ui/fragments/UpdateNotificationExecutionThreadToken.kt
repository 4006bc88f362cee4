/*
 * Type key through which UpdateNotificationHistoryProvider looks up its ExecutionThread
 * dependency.
 */
package nz.co.lanvivio.ui.fragments

import com.github.salomonbrys.kodein.TypeToken

import nz.co.lanvivio.infrastructure.executors.ExecutionThread

class UpdateNotificationExecutionThreadToken: TypeToken<ExecutionThread>()
