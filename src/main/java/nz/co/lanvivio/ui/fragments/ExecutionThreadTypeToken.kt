/*
 * Declares a Kodein type token for ExecutionThread container lookups.
 */
package nz.co.lanvivio.ui.fragments

import com.github.salomonbrys.kodein.TypeToken
import nz.co.lanvivio.infrastructure.executors.ExecutionThread

class ExecutionThreadTypeToken : TypeToken<ExecutionThread>()
