/*
 * Exposes only a nullable, read-only user to notification settings code.
 */
package nz.co.lanvivio.ui.callbacks

import nz.co.lanvivio.infrastructure.data.network.UserInfoModel

interface NotificationSettingsCallback {
    val user: UserInfoModel?
}
