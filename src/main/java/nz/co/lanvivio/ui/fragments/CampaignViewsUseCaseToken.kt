/*
 * Subclassing TypeToken captures the full generic type of a UseCase yielding an ArrayList of
 * CampaignViewModel.
 */
package nz.co.lanvivio.ui.fragments

import com.github.salomonbrys.kodein.TypeToken

import java.util.ArrayList

import nz.co.lanvivio.infrastructure.data.view.CampaignViewModel
import nz.co.lanvivio.infrastructure.interactors.base.UseCase

class CampaignViewsUseCaseToken: TypeToken<UseCase<Void, ArrayList<CampaignViewModel>>>()
