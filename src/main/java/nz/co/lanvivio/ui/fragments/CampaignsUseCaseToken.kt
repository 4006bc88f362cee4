/*
 * Captures the generic type of a NetworkUseCase taking Void and returning an ArrayList of
 * CampaignModel.
 */
package nz.co.lanvivio.ui.fragments

import com.github.salomonbrys.kodein.TypeToken

import java.util.ArrayList

import nz.co.lanvivio.infrastructure.data.network.CampaignModel
import nz.co.lanvivio.infrastructure.interactors.base.NetworkUseCase

class CampaignsUseCaseToken: TypeToken<NetworkUseCase<Void, ArrayList<CampaignModel>>>()
