/*
 * Type key through which UpdateNotificationHistoryProvider looks up its PrivateAdapter dependency.
 */
package nz.co.lanvivio.ui.fragments

import com.github.salomonbrys.kodein.TypeToken

import nz.co.lanvivio.infrastructure.network.PrivateAdapter

class UpdateNotificationPrivateAdapterToken: TypeToken<PrivateAdapter>()
