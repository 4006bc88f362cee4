/*
 * MarkNotificationHistoryUseCaseProvider reads this token's type to find the ClientSession
 * binding.
 */
package nz.co.lanvivio.ui.fragments

import com.github.salomonbrys.kodein.TypeToken
import nz.co.lanvivio.infrastructure.network.session.ClientSession

class MarkNotificationHistoryClientSessionToken : TypeToken<ClientSession>()
