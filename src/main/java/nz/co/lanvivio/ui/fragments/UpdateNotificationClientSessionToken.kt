/*
 * Type key through which UpdateNotificationHistoryProvider looks up its ClientSession dependency.
 */
package nz.co.lanvivio.ui.fragments

import com.github.salomonbrys.kodein.TypeToken

import nz.co.lanvivio.infrastructure.network.session.ClientSession

class UpdateNotificationClientSessionToken: TypeToken<ClientSession>()
