/*
 * Captures NetworkUseCase<Void, ArrayList<OurBloodCentreResponseModel>> for Kodein, and the
 * concrete ArrayList argument counts toward type equality, so it differs from a List argument.
 */
package nz.co.lanvivio.ui.fragments

import com.github.salomonbrys.kodein.TypeToken

import java.util.ArrayList

import nz.co.lanvivio.infrastructure.data.network.OurBloodCentreResponseModel
import nz.co.lanvivio.infrastructure.interactors.base.NetworkUseCase

class OurBloodCentreNetworkUseCaseTypeToken : TypeToken<NetworkUseCase<Void,
        ArrayList<OurBloodCentreResponseModel>>>()
