/*
 * A Kodein TypeToken subclass that captures the ExecutionThread type for lookups.
 */
package nz.co.lanvivio.ui.activities

import com.github.salomonbrys.kodein.TypeToken

import nz.co.lanvivio.infrastructure.executors.ExecutionThread

internal class LocationsExecutionThreadToken : TypeToken<ExecutionThread>()
