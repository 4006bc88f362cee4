/*
 * Type token that records ExecutionThread as a runtime type key for resolving it through Kodein.
 */
package nz.co.lanvivio.ui.activities

import com.github.salomonbrys.kodein.TypeToken
import nz.co.lanvivio.infrastructure.executors.ExecutionThread

public class UpdateMilestonesExecutionThreadTypeToken : TypeToken<ExecutionThread>()
