/*
 * Captures the generic type of a NetworkUseCase whose result is a List, not an ArrayList, of
 * MilestoneResponseModel.
 */
package nz.co.lanvivio.ui.fragments

import com.github.salomonbrys.kodein.TypeToken

import nz.co.lanvivio.infrastructure.data.network.MilestoneResponseModel
import nz.co.lanvivio.infrastructure.interactors.base.NetworkUseCase

class MilestonesUseCaseToken: TypeToken<NetworkUseCase<Void, List<MilestoneResponseModel>>>()
