/*
 * Subclassing TypeToken captures ExecutionThread as a reflected type for Kodein lookups.
 */
package nz.co.lanvivio.ui.fragments

import com.github.salomonbrys.kodein.TypeToken
import nz.co.lanvivio.infrastructure.executors.ExecutionThread

class GetDonationLocationByIdExecutionThreadToken : TypeToken<ExecutionThread>()
