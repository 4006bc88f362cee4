/*
 * Declares a Kodein type token for the UseCase from String to LocationViewModel, the type bound
 * under the GetDonationLocationByIdUseCase tag.
 */
package nz.co.lanvivio.ui.fragments

import com.github.salomonbrys.kodein.TypeToken
import nz.co.lanvivio.infrastructure.data.view.LocationViewModel
import nz.co.lanvivio.infrastructure.interactors.base.UseCase

class GetDonationLocationByIdUseCaseTypeToken : TypeToken<UseCase<String, LocationViewModel>>()
