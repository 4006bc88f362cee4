/*
 * Declares a Kodein type token for BookAppointmentPresenter, used for typed container lookups.
 */
package nz.co.lanvivio.ui.fragments

import com.github.salomonbrys.kodein.TypeToken
import nz.co.lanvivio.infrastructure.presenters.BookAppointmentPresenter

class BookAppointmentPresenterTypeToken : TypeToken<BookAppointmentPresenter>()
