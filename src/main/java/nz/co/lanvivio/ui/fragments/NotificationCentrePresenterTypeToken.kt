/*
 * Captures the full NotificationCentrePresenter type as a Kodein TypeToken for dependency lookup.
 */
package nz.co.lanvivio.ui.fragments

import com.github.salomonbrys.kodein.TypeToken
import nz.co.lanvivio.infrastructure.presenters.NotificationCentrePresenter

class NotificationCentrePresenterTypeToken : TypeToken<NotificationCentrePresenter>() {}
