/*
 * Captures the full generic type of a NetworkUseCase taking Void and returning an ArrayList of
 * NotificationHistoryModel.
 */
package nz.co.lanvivio.ui.fragments

import com.github.salomonbrys.kodein.TypeToken

import java.util.ArrayList

import nz.co.lanvivio.infrastructure.data.network.NotificationHistoryModel
import nz.co.lanvivio.infrastructure.interactors.base.NetworkUseCase

class NotificationHistoryUseCaseToken: TypeToken<NetworkUseCase<Void, ArrayList<NotificationHistoryModel>>>()
