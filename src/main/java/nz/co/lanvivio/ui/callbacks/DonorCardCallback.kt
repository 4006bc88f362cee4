/*
 * Exposes only a nullable, read-only user to donor card code.
 */
package nz.co.lanvivio.ui.callbacks

import nz.co.lanvivio.infrastructure.data.network.UserInfoModel

interface DonorCardCallback {
    val user: UserInfoModel?
}
