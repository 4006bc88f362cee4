/*
 * MarkNotificationHistoryUseCaseProvider reads this token's type to find the PrivateAdapter
 * binding.
 */
package nz.co.lanvivio.ui.fragments

import com.github.salomonbrys.kodein.TypeToken
import nz.co.lanvivio.infrastructure.network.PrivateAdapter

class MarkNotificationHistoryPrivateAdapterToken : TypeToken<PrivateAdapter>()
