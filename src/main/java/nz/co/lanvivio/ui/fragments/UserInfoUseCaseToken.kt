/*
 * Captures the generic type of a NetworkUseCase taking Void and returning a single UserInfoModel.
 */
package nz.co.lanvivio.ui.fragments

import com.github.salomonbrys.kodein.TypeToken

import nz.co.lanvivio.infrastructure.data.network.UserInfoModel
import nz.co.lanvivio.infrastructure.interactors.base.NetworkUseCase

class UserInfoUseCaseToken: TypeToken<NetworkUseCase<Void, UserInfoModel>>()
